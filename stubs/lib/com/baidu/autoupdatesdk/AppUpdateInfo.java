// Stand-in for Baidu's auto-update SDK (com.baidu.autoupdatesdk), a service that
// can't be had: empty update info.
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
}
