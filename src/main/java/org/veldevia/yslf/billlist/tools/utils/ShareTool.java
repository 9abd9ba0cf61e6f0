/*
 * Thin wrappers over private SharedPreferences files named by the caller. saveText and getText
 * keep one string under the key "text" in that file.
 */
package org.veldevia.yslf.billlist.tools.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

//用于数据持久化
public class ShareTool {

  @SuppressLint("CommitPrefEdits")
  public static SharedPreferences.Editor getEditor(Context context, String path) {
    return getShared(context, path).edit();
  }

  public static SharedPreferences getShared(Context context, String path) {
    return context.getSharedPreferences(path, Context.MODE_PRIVATE);
  }

  @SuppressLint("CommitPrefEdits")
  public static void saveText(Context context, String path, String text) {
    SharedPreferences.Editor et = getEditor(context, path);
    et.putString("text", text);
    // commit writes before returning.
    et.commit();
  }

  public static String getText(Context context, String path) {
    SharedPreferences sp = getShared(context, path);
    // Null when nothing was saved in that file.
    return sp.getString("text", null);
  }

}
