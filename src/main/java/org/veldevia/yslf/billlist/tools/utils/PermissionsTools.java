/*
 * Checks both storage permissions and requests them together when either is missing; the answer
 * arrives later in the activity's permission callback under request code 1, which
 * isStoragePermissions recognises.
 */
package org.veldevia.yslf.billlist.tools.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

//运行时权限申请
public class PermissionsTools {

  private static final int REQUEST_EXTERNAL_STORAGE = 1;
  private static final String[] PERMISSIONS_STORAGE = {
    Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  // 已有存储读写权限返回true; 否则发起申请并返回false, 结果见onRequestPermissionsResult
  public static boolean verifyStoragePermissions(Activity activity) {
    boolean granted = true;
    for (String permission : PERMISSIONS_STORAGE) {
      // Stops at the first missing permission; one missing permission is enough to request the
      // whole pair again.
      if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
        granted = false;
        break;
      }
    }
    if (!granted) {
      ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
    }
    return granted;
  }

  // 是否为存储权限申请的回调
  public static boolean isStoragePermissions(int requestCode) {
    return requestCode == REQUEST_EXTERNAL_STORAGE;
  }
}
