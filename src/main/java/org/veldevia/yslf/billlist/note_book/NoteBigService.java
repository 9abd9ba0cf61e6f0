/*
 * Refreshes the big note home-screen widget as a one-shot service. Each start may flip a saved
 * show/hide flag, then rebuilds the widget's RemoteViews: button wiring comes from
 * NoteBigWidget.addListener and three note previews from loadData. It pushes the result to the
 * widget's instances and stops itself. NoteBigWidget.onUpdate also calls loadData, which sets the
 * static show_state that loadText reads, so it must be set before any loadText call.
 */
package org.veldevia.yslf.billlist.note_book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.tools.all.StaticMethod;
import org.veldevia.yslf.billlist.tools.utils.NoteTool;

public class NoteBigService extends Service {

  private final static String SHOW_STATE_SAVE_PATH = "note_book_show_state";// 隐藏状态保存路径
  /**
   * Cache of the saved flag, refreshed on each loadData call; when false, loadText writes empty
   * texts instead of note lines.
   */
  private static boolean show_state = true;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onStart(Intent intent, int startId) {
    initMessage(intent);
    ComponentName componentName = new ComponentName(this, NoteBigWidget.class);
    AppWidgetManager manager = AppWidgetManager.getInstance(this);
    RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notewid_big);
    NoteBigWidget.addListener(this, rv);
    loadData(this, rv);
    manager.updateAppWidget(componentName, rv);
    stopSelf();
  }

  private void initMessage(Intent intent) {
    if (intent == null) {
      return;
    }
    // The widget's hide button sends alert_state true; other starts redraw without flipping, and
    // commit() saves the flag before loadData reads it back.
    if (intent.getBooleanExtra("alert_state", false)) {
      setShowState(!getShowState(this));
    }
  }

  public static void loadData(Context context, RemoteViews remote) {
    String str = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TrueSelf/BillList/note_book/note/桌面显示";
    File file = new File(str);
    if (!file.exists()) {
      file.mkdirs();
    }
    File[] tempList = new File(str).listFiles();
    if (tempList == null) {// 存储不可用时没有可列的记事
      tempList = new File[0];
    }
    List<File> fileList = new ArrayList<>();
    for (File temp : tempList) {
      if (temp.isFile() && temp.getName().endsWith(".note")) {
        fileList.add(temp);
      }
    }
    // Sorted by path ascending, so the first three names in that order fill slots 1 to 3.
    Collections.sort(fileList);
    // Pads to three entries with File objects for new names that are not created on disk here, so
    // every slot still gets a click target that opens NoteWriteActivity on a path.
    if (fileList.size() < 3) {
      for (int i = fileList.size(); i < 3; i++) {
        fileList.add(new File(file, NoteTool.getNewNoteName()));
      }
    }
    show_state = getShowState(context);
    // The cases fall through: the default branch fills slot 3, then slot 2, then slot 1, and after
    // the padding above the list has at least three entries.
    switch (fileList.size()) {
      case 0:
        break;
      default:
        loadText(context, remote, R.id.note_big_tv_3, fileList.get(2).getAbsolutePath());
      case 2:
        loadText(context, remote, R.id.note_big_tv_2, fileList.get(1).getAbsolutePath());
      case 1:
        loadText(context, remote, R.id.note_big_tv_1, fileList.get(0).getAbsolutePath());
        break;
    }
  }

  private static void loadText(Context context, RemoteViews remote, int id, String path) {
    // Each preview's PendingIntent uses the view id as request code, so the three slots stay
    // distinct, and FLAG_UPDATE_CURRENT replaces the old path extra on each refresh.
    remote.setTextViewText(id, show_state ? StaticMethod.readOneLine(path, 100) : "");
    Intent intent = new Intent(context, NoteWriteActivity.class);
    intent.putExtra("path", path);
    intent.putExtra("widget", true);
    remote.setOnClickPendingIntent(id, PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
  }

  @SuppressLint("CommitPrefEdits")
  private void setShowState(boolean flag) {
    SharedPreferences pref = getSharedPreferences(SHOW_STATE_SAVE_PATH, Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("state", flag);
    editor.commit();
  }

  private static boolean getShowState(Context context) {
    return context.getSharedPreferences(SHOW_STATE_SAVE_PATH, Activity.MODE_PRIVATE).getBoolean("state", true);
  }
}
