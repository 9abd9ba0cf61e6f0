/*
 * Forwards NoHttp results to a ConnectListener. On success the body is URL-decoded as UTF-8 and
 * passed on, while a null response or a failure passes null with the same what id. Logging runs
 * only when ServerURL.isTest() is true.
 */
package org.veldevia.yslf.billlist.tools.connect;

import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.net.URLDecoder;

import org.veldevia.yslf.billlist.tools.all.StaticMethod;

// 用于接受后台传回的数据
public class ConnectEasyListener implements OnResponseListener<String> {

  private ConnectListener listener = null;

  public ConnectEasyListener(ConnectListener listener) {
    this.listener = listener;
  }

  @Override
  public void onStart(int what) { }

  @Override
  public void onSucceed(int what, Response<String> response) {
    if (response != null) {
      String res = response.get();
      try{
        // For example, "a%20b+c" becomes "a b c". If decoding throws, res keeps the raw body.
        res = URLDecoder.decode(res, "utf-8");
      } catch (Exception e) { }
      if (ServerURL.isTest()) {
        StaticMethod.showLog("url:" + response.url());
        StaticMethod.showLog("res-raw:" + response.get());
        StaticMethod.showLog("res:" + res);
      }
      // 调用监听器
      listener.onResponse(res, what);
    } else {
      if (ServerURL.isTest()) StaticMethod.showLog("url-res:null");
      listener.onResponse(null, what);
    }
  }

  @Override
  public void onFailed(int what, String url, Object tag,
                       Exception exception, int responseCode, long networkMillis) {
    if (ServerURL.isTest()) StaticMethod.showLog("url--res:null");
    // The response code and exception are dropped; the listener only sees null.
    listener.onResponse(null, what);
  }

  @Override
  public void onFinish(int what) { }

}
