// Stand-in for cpdetector (cpdetector.io), which no registry serves: what each
// detector answers; null when it can't tell.
package cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public interface ICodepageDetector {

  // 读取 in 的前 length 个字节来判断编码
  Charset detectCodepage(InputStream in, int length) throws IOException;
}
