/*
 * An Activity that calls finish() as soon as the base onCreate has run.
 */
package org.veldevia.yslf.billlist.tools.utils;

import android.app.Activity;
import android.os.Bundle;

// 启动后立即结束，不显示窗口
public class NoActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    finish();
  }

}
