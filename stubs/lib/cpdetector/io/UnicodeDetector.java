// Stand-in for cpdetector (cpdetector.io), which no registry serves: reads a
// byte-order mark (UTF-8, UTF-16BE, UTF-16LE).
package cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class UnicodeDetector implements ICodepageDetector {

  private static final UnicodeDetector INSTANCE = new UnicodeDetector();

  private UnicodeDetector() { }

  public static UnicodeDetector getInstance() {
    return INSTANCE;
  }

  @Override
  public Charset detectCodepage(InputStream in, int length) throws IOException {
    byte[] b = CodepageDetectorProxy.read(in, Math.min(length, 3));
    if (b.length >= 3 && (b[0] & 0xff) == 0xEF && (b[1] & 0xff) == 0xBB && (b[2] & 0xff) == 0xBF) {
      return Charset.forName("UTF-8");
    }
    if (b.length >= 2 && (b[0] & 0xff) == 0xFE && (b[1] & 0xff) == 0xFF) {
      return Charset.forName("UTF-16BE");
    }
    if (b.length >= 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xFE) {
      return Charset.forName("UTF-16LE");
    }
    return null;
  }
}
