// Stand-in for cpdetector (cpdetector.io), which no registry serves: US-ASCII
// when every byte is below 0x80.
package cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class ASCIIDetector implements ICodepageDetector {

  private static final ASCIIDetector INSTANCE = new ASCIIDetector();

  private ASCIIDetector() { }

  public static ASCIIDetector getInstance() {
    return INSTANCE;
  }

  @Override
  public Charset detectCodepage(InputStream in, int length) throws IOException {
    for (byte b : CodepageDetectorProxy.read(in, length)) {
      if ((b & 0x80) != 0) return null;
    }
    return Charset.forName("US-ASCII");
  }
}
