// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat), a service that can't
// be had: statistics are dropped, nothing is recorded or sent.
package com.baidu.mobstat;

import android.content.Context;

public final class StatService {

  private StatService() { }

  public static void onPause(Context context) { }

  public static void onResume(Context context) { }

  public static void onPageStart(Context context, String pageName) { }

  public static void onPageEnd(Context context, String pageName) { }
}
