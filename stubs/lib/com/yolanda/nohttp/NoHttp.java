// Stand-in for NoHttp (com.yolanda.nohttp), which no registry serves: only the
// members the app calls, done with java.net.HttpURLConnection.
package com.yolanda.nohttp;

import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import java.net.CookieManager;
import java.net.CookiePolicy;

public final class NoHttp {

  // 进程内共享的 Cookie（登录会话），显式使用，不安装全局 CookieHandler
  private static final CookieManager COOKIES =
      new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);

  private NoHttp() { }

  public static RequestQueue newRequestQueue() {
    return new RequestQueue();
  }

  public static Request<String> createStringRequest(String url, RequestMethod method) {
    return new Request<>(url, method);
  }

  public static CookieManager getCookieManager() {
    return COOKIES;
  }
}
