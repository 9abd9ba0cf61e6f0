// Stand-in for Baidu's auto-update SDK (com.baidu.autoupdatesdk), a service that
// can't be had: there is never an update.
package com.baidu.autoupdatesdk;

import android.content.Context;

public final class BDAutoUpdateSDK {

  private BDAutoUpdateSDK() { }

  // 立即在调用线程回调：无更新
  public static void cpUpdateCheck(Context context, CPCheckUpdateCallback callback) {
    if (callback != null) callback.onCheckUpdateCallback(null, null);
  }

  // 无更新可提示，什么也不做
  public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) { }
}
