// Stand-in for Baidu's auto-update SDK (com.baidu.autoupdatesdk), a service that
// can't be had: callback of uiUpdateAction, never called.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {

  void onCheckComplete();
}
