/*
 * Looks up views by id in either a root View or an Activity, whichever the constructor was given.
 * It can also attach listeners chosen by the type of the view it finds.
 */
package org.veldevia.yslf.billlist.tools.easyview;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

// 绑定类，用于View的绑定与设置监听器
public class EasyView implements EasyViewListener {

  private View view = null;
  private Activity activity = null;

  public EasyView(Activity activity) {
    this.activity = activity;
  }

  public EasyView(View view) {
    this.view = view;
  }

  @Override
  public <T extends View> T bind(int id) {
    // The View constructor leaves activity null and the Activity constructor leaves view null, so
    // exactly one source is used.
    if (view != null) {
      return view.findViewById(id);
    } else {
      return activity.findViewById(id);
    }
  }

  public <T extends View> T bind(int id, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, AdapterView.OnItemClickListener itemClickListener, AdapterView.OnItemLongClickListener itemLongClickListener) {

    View temp = bind(id);

    // ImageButton is listed separately because it is not a Button subclass. Any other type, or a
    // missing view, is returned with no listener set.
    if (temp instanceof Button || temp instanceof ImageButton) {
      temp.setOnClickListener(clickListener);
      temp.setOnLongClickListener(longClickListener);

    } else if (temp instanceof ListView || temp instanceof GridView) {
      ((AbsListView) temp).setOnItemClickListener(itemClickListener);
      ((AbsListView) temp).setOnItemLongClickListener(itemLongClickListener);
    }

    return (T) temp;
  }

}
