// Stand-in for Baidu's auto-update SDK (com.baidu.autoupdatesdk), a service that
// can't be had: result of cpUpdateCheck (both null = no update).
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {

  void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
