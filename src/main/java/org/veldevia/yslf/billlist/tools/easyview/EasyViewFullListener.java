package org.veldevia.yslf.billlist.tools.easyview;

import android.view.View;
import android.widget.AdapterView;

// 完全监听器，用于让监听器可以处理View的监听
public interface EasyViewFullListener extends
  EasyViewListener,
  View.OnClickListener,
  View.OnLongClickListener,
  AdapterView.OnItemClickListener,
  AdapterView.OnItemLongClickListener {
}
