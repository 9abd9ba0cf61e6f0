/*
 * Sends a POST request with string and file parameters through one shared NoHttp queue, created on
 * first use. The caller's listener fills the parameters in setParam for the given what id.
 * ConnectEasyListener later hands that listener the decoded body, or null, under the same id.
 */
package org.veldevia.yslf.billlist.tools.connect;

import android.text.TextUtils;

import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import java.util.Map;

// 用于快速连接服务器
public class ConnectEasy {

  private static RequestQueue requestQueue = null;

  // 用于连接（线程）,url显式指定,what为连接id,listener自动调用
  public static void POST(String url, int what, ConnectListener listener) {

    // An empty url or a null listener returns without sending anything, so no callback ever fires.
    if (TextUtils.isEmpty(url) || listener == null) { return; }
    if (requestQueue == null) {
      requestQueue = NoHttp.newRequestQueue();
    }

    Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);

    ConnectList list = listener.setParam(new ConnectList(), what);
    if (list == null) list = new ConnectList();

    // 放入String参数
    if (list.getMap().size() > 0)
      request.add(list.getMap());

    // 放入文件参数
    if (list.getFileMap().size() > 0) {
      Map<String, FileBinary> map = list.getFileMap();
      for (String key : map.keySet()) {
        request.add(key, map.get(key));
      }
    }

    requestQueue.add(what, request, new ConnectEasyListener(listener));
  }
}
