// Stand-in for Baidu's auto-update SDK (com.baidu.autoupdatesdk), a service that
// can't be had: empty info of a downloaded update.
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
}
