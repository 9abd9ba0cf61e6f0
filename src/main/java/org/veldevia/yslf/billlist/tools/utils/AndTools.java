/*
 * Converts dp to whole pixels with the device density.
 */
package org.veldevia.yslf.billlist.tools.utils;

import android.content.Context;

//安卓常用小工具
public class AndTools {

  // dp转px(四舍五入)
  public static int dp2px(Context context, float dp) {
    float density = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the int cast rounds: 1.5 dp at density 3 gives 4.5 + 0.5 = 5 px.
    return (int) (dp * density + 0.5f);
  }
}
