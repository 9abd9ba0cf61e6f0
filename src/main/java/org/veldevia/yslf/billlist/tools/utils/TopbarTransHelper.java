/*
 * Pushes the activity's root content view down by the status bar height so its content sits below
 * a translucent status bar.
 */
package org.veldevia.yslf.billlist.tools.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

//透明状态栏下, 让内容避开状态栏
public class TopbarTransHelper {

  public static void assistActivity(Activity activity) {
    ViewGroup content = activity.findViewById(android.R.id.content);
    // With no content child yet, nothing happens; each call adds the height again, so calling
    // twice doubles the padding.
    if (content == null || content.getChildCount() == 0) return;
    View child = content.getChildAt(0);
    // 顶部留出状态栏高度, 背景仍延伸到状态栏下
    child.setPadding(child.getPaddingLeft(), child.getPaddingTop() + getStatusBarHeight(activity),
      child.getPaddingRight(), child.getPaddingBottom());
  }

  private static int getStatusBarHeight(Activity activity) {
    int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
    // Looks up the platform dimen by name; when it is missing, id 0 leads to no added padding.
    return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
  }
}
