// Stand-in for cpdetector (cpdetector.io), which no registry serves: asks the
// added detectors in turn, the first non-null charset wins.
package cpdetector.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class CodepageDetectorProxy implements ICodepageDetector {

  // 最多读取的字节数
  private static final int MAX_LENGTH = 64 * 1024;

  private final List<ICodepageDetector> detectors = new ArrayList<>();

  private CodepageDetectorProxy() { }

  // 每次返回新实例，调用方每次都会重新 add
  public static CodepageDetectorProxy getInstance() {
    return new CodepageDetectorProxy();
  }

  public boolean add(ICodepageDetector detector) {
    return detector != null && detectors.add(detector);
  }

  public Charset detectCodepage(URL url) throws IOException {
    InputStream in = url.openStream();
    try {
      return detectCodepage(in, MAX_LENGTH);
    } finally {
      in.close();
    }
  }

  @Override
  public Charset detectCodepage(InputStream in, int length) throws IOException {
    byte[] data = read(in, length);
    for (ICodepageDetector d : detectors) {
      Charset c = d.detectCodepage(new ByteArrayInputStream(data), data.length);
      if (c != null) return c;
    }
    return null;
  }

  // 读取前 length 个字节（供各检测器共用）
  static byte[] read(InputStream in, int length) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    int n;
    while (bos.size() < length
        && (n = in.read(buf, 0, Math.min(buf.length, length - bos.size()))) != -1) {
      bos.write(buf, 0, n);
    }
    return bos.toByteArray();
  }

  // 名称可用时返回 Charset，否则 null
  static Charset forName(String name) {
    try {
      return name != null && Charset.isSupported(name) ? Charset.forName(name) : null;
    } catch (Exception e) {
      return null;
    }
  }
}
