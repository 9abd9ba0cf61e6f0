/*
 * Window tweaks, partly done through reflection: one method switches status bar modes by code, and
 * the other pulls down the notification panel. Both swallow every exception, so an unsupported
 * call reports nothing to the caller.
 */
package org.veldevia.yslf.billlist.tools.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TopbarTool {

  // 上状态栏
  @SuppressLint("InlinedApi")
  public static void setStatusBarTextColor(Activity activity, int Coloring) {
    Window window = activity.getWindow();
    Class<? extends Window> clazz = window.getClass();
    int transparentCode = 0;
    int darkModeFlag = 0;
    Method extraFlagField = null;
    // The flag values and setExtraFlags are looked up first. Where they do not exist,
    // extraFlagField stays null, and cases 0 to 2 end in the second catch without changing
    // anything.
    try {
      Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
      Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
      transparentCode = field.getInt(layoutParams);
      field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
      darkModeFlag = field.getInt(layoutParams);
      extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
    } catch (Exception e) {
    }
    try {
      // Codes 0 to 2 set the looked-up status bar flags, -1 and -2 add or clear translucent
      // status, and -3 and -4 turn full screen on or off. Any other value does nothing.
      switch (Coloring) {
        case 0:
          //透明:0
          extraFlagField.invoke(window, transparentCode, transparentCode);
          break;
        case 1:
          //黑字:1
          extraFlagField.invoke(window, transparentCode | darkModeFlag, transparentCode | darkModeFlag);
          break;
        case 2:
          //白字:2
          extraFlagField.invoke(window, 0, darkModeFlag);
          break;
        case -1:
          activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
          break;
        case -2:
          activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
          break;
        case -3:
          // FLAG_FORCE_NOT_FULLSCREEN is cleared first because it overrides FLAG_FULLSCREEN; -4
          // does the reverse.
          activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
          activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
          break;
        case -4:
          activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
          activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
          break;
        default:
          break;
      }
    } catch (Exception e) {
    }
  }

  // 展开通知
  public static void expandNotify(Context context) {
    int version = Build.VERSION.SDK_INT;
    try {
      Object service = context.getSystemService("statusbar");
      Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
      Method expand;
      if (service == null) {
        return;
      }
      // The panel method is chosen by API level: expand up to Jelly Bean, expandNotificationsPanel
      // after it. Both are looked up on StatusBarManager by reflection.
      if (version <= Build.VERSION_CODES.JELLY_BEAN) {
        expand = statusBarManager.getMethod("expand");
        expand.setAccessible(true);
        expand.invoke(service);
      } else {
        expand = statusBarManager.getMethod("expandNotificationsPanel");
      }
      expand.setAccessible(true);
      expand.invoke(service);
    } catch (Exception e) {
    }

  }

}
