/*
 * A BaseFragment that supplies nav_header_main as its layout id and does no work in afterCreate.
 */
package org.veldevia.yslf.billlist.tools.utils;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.tools.base.BaseFragment;

public class TestFragment extends BaseFragment {
  @Override
  protected int getLayoutId() {
    return R.layout.nav_header_main;
  }

  @Override
  protected void afterCreate() {
  }

}
