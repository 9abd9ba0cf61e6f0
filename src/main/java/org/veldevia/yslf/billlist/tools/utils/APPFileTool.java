/*
 * Stores a package/activity pair and four on-off flags, each in its own private SharedPreferences
 * file. Saves use commit(), which writes before returning. Every getter falls back to a default
 * when nothing was saved: false for the flags and empty strings for the pair.
 */
package org.veldevia.yslf.billlist.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class APPFileTool {


  /**
   * File names, one per setting. A save and its getter must use the same file and key, or reads
   * fall back to the default.
   */
  private static final String PACKAGE_SAVE_PATH = "package";
  private static final String STATE_SAVE_PATH = "state";
  private static final String RUNNING_SAVE_PATH = "run";
  private static final String LAUNCH_SAVE_PATH = "launch";
  private static final String LIGHT_SAVE_PATH = "light";

  /**
   * 包名存储操作
   */

  public static void savePackage(Context context, String packages, String activity) {
    SharedPreferences.Editor tmp = context.getSharedPreferences(PACKAGE_SAVE_PATH, Context.MODE_PRIVATE).edit();
    // Both keys go into one commit, so pkg and act are written together.
    tmp.putString("pkg", packages);
    tmp.putString("act", activity);
    tmp.commit();
  }

  // 包名返回数组 0:pkg 1:act
  public static String[] getPackage(Context context) {
    SharedPreferences tmp = context.getSharedPreferences(PACKAGE_SAVE_PATH, Context.MODE_PRIVATE);
    // The array always has two entries, neither of them null, since each key has a default.
    return new String[]{tmp.getString("pkg", ""),
      tmp.getString("act", "")};
  }

  // 存储状态
  public static void saveState(Context context, boolean state) {
    SharedPreferences.Editor tmp = context.getSharedPreferences(STATE_SAVE_PATH, Context.MODE_PRIVATE).edit();
    tmp.putBoolean("state", state);
    tmp.commit();
  }

  // 读取状态
  public static boolean getState(Context context) {
    SharedPreferences tmp = context.getSharedPreferences(STATE_SAVE_PATH, Context.MODE_PRIVATE);
    // A fresh install reads false here until saveState runs.
    return tmp.getBoolean("state", false);
  }

  // 存储运行
  public static void saveRunning(Context context, boolean state) {
    SharedPreferences.Editor tmp = context.getSharedPreferences(RUNNING_SAVE_PATH, Context.MODE_PRIVATE).edit();
    tmp.putBoolean("run", state);
    tmp.commit();
  }

  // 读取运行
  public static boolean getRunning(Context context) {
    SharedPreferences tmp = context.getSharedPreferences(RUNNING_SAVE_PATH, Context.MODE_PRIVATE);
    return tmp.getBoolean("run", false);
  }

  // 存储with:是否启动过
  public static void saveLaunch(Context context, boolean tag) {
    SharedPreferences.Editor et = context.getSharedPreferences(LAUNCH_SAVE_PATH, Context.MODE_PRIVATE).edit();
    et.putBoolean("launch", tag);
    et.commit();
  }

  // 读取with:是否启动过
  public static boolean getLaunch(Context context) {
    SharedPreferences tmp = context.getSharedPreferences(LAUNCH_SAVE_PATH, Context.MODE_PRIVATE);
    // Until saveLaunch(context, true) runs, this reports false, meaning not launched before.
    return tmp.getBoolean("launch", false);
  }

  // 存储暗模式
  public static void saveDarkMode(Context context, boolean tag) {
    // The dark flag is kept in the file named by LIGHT_SAVE_PATH under the key "dark"; getDarkMode
    // reads that same pair.
    SharedPreferences.Editor et = context.getSharedPreferences(LIGHT_SAVE_PATH, Context.MODE_PRIVATE).edit();
    et.putBoolean("dark", tag);
    et.commit();
  }

  // 读取暗模式
  public static boolean getDarkMode(Context context) {
    return context.getSharedPreferences(LIGHT_SAVE_PATH, Context.MODE_PRIVATE).getBoolean("dark", false);
  }

}
