// Stand-in for cpdetector (cpdetector.io), which no registry serves: hands the
// bytes on to jchardet (org.mozilla.intl.chardet).
package cpdetector.io;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;
import org.mozilla.intl.chardet.nsPSMDetector;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class JChardetFacade implements ICodepageDetector {

  private static final JChardetFacade INSTANCE = new JChardetFacade();

  private JChardetFacade() { }

  public static JChardetFacade getInstance() {
    return INSTANCE;
  }

  @Override
  public Charset detectCodepage(InputStream in, int length) throws IOException {
    byte[] data = CodepageDetectorProxy.read(in, length);
    nsDetector det = new nsDetector(nsPSMDetector.CHINESE);
    // 纯 ASCII 交给 ASCIIDetector
    if (det.isAscii(data, data.length)) return null;
    // 有 BOM 的交给 UnicodeDetector
    if (hasBom(data)) return null;

    final String[] found = new String[1];
    det.Init(new nsICharsetDetectionObserver() {
      @Override
      public void Notify(String charset) {
        found[0] = charset;
      }
    });
    det.DoIt(data, data.length, false);
    det.Done();

    if (found[0] != null) return pick(found[0]);
    // 未确定时取第一个可用的候选；无 BOM 时的 UTF-16 和 windows-1252 只是猜测，跳过
    for (String name : det.getProbableCharsets()) {
      if ("nomatch".equals(name) || name.startsWith("UTF-16") || "windows-1252".equals(name)) {
        continue;
      }
      Charset c = pick(name);
      if (c != null) return c;
    }
    return null;
  }

  private static boolean hasBom(byte[] b) {
    int b0 = b.length > 0 ? b[0] & 0xff : -1;
    int b1 = b.length > 1 ? b[1] & 0xff : -1;
    return (b0 == 0xFE && b1 == 0xFF) || (b0 == 0xFF && b1 == 0xFE)
        || (b0 == 0xEF && b1 == 0xBB && b.length > 2 && (b[2] & 0xff) == 0xBF);
  }

  // GB2312 文本按其超集 GB18030 读取，GBK 扩展字也不会乱码
  private static Charset pick(String name) {
    if ("GB2312".equalsIgnoreCase(name)) name = "GB18030";
    return CodepageDetectorProxy.forName(name);
  }
}
