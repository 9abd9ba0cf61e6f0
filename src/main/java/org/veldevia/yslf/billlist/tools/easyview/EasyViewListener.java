/*
 * Declares a typed view lookup by resource id, as EasyView implements it.
 */
package org.veldevia.yslf.billlist.tools.easyview;

import android.view.View;

// 基本监听器，用于让监听器可以处理View的绑定
public interface EasyViewListener {
  public <T extends View> T bind(final int id);
}
