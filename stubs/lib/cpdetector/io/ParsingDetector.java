// Stand-in for cpdetector (cpdetector.io), which no registry serves: finds a
// charset declared in the text (<?xml encoding="..."?> or <meta charset=...>).
package cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParsingDetector implements ICodepageDetector {

  private static final Pattern XML = Pattern.compile(
      "<\\?xml[^>]*?encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']");
  private static final Pattern META = Pattern.compile(
      "<meta[^>]*?charset\\s*=\\s*[\"']?([A-Za-z0-9._:-]+)", Pattern.CASE_INSENSITIVE);

  private final boolean verbose;

  public ParsingDetector(boolean verbose) {
    this.verbose = verbose;
  }

  @Override
  public Charset detectCodepage(InputStream in, int length) throws IOException {
    // ISO-8859-1 逐字节对应，足以读出 ASCII 写的声明
    String text = new String(CodepageDetectorProxy.read(in, length), "ISO-8859-1");
    Matcher m = XML.matcher(text);
    if (!m.find()) {
      m = META.matcher(text);
      if (!m.find()) return null;
    }
    Charset c = CodepageDetectorProxy.forName(m.group(1));
    if (verbose) System.out.println("ParsingDetector: " + m.group(1) + " -> " + c);
    return c;
  }
}
