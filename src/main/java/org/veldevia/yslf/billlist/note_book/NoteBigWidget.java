/*
 * Redraws the big note widget when the system asks, building one RemoteViews for the widget's
 * instances from the same two helpers NoteBigService uses.
 */
package org.veldevia.yslf.billlist.note_book;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.allmain.MainMain;
import org.veldevia.yslf.billlist.todo_list.TodoDialog;

/**
 * Provider for the big note widget. addListener wires the button clicks, for NoteBigService too,
 * and NoteBigService.loadData the three note texts.
 */
public class NoteBigWidget extends AppWidgetProvider {

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    RemoteViews remote = new RemoteViews(context.getPackageName(), R.layout.notewid_big);
    ComponentName componentName = new ComponentName(context, getClass());
    addListener(context, remote);
    NoteBigService.loadData(context, remote);
    appWidgetManager.updateAppWidget(componentName, remote);
  }

  /**
   * Wires six buttons: the main screen with index 0, another app's home activity by class name,
   * the to-do dialog, the hide toggle that restarts NoteBigService with alert_state, an external
   * quick-note action, and a new blank note. Several use request code 0, but their intents differ
   * in component or action, so the system keeps them as separate PendingIntents.
   */
  static void addListener(Context context, RemoteViews remote) {
    Intent mainIntent = new Intent(context, MainMain.class);
    mainIntent.putExtra("index", 0);
    remote.setOnClickPendingIntent(R.id.note_big_iv_main, PendingIntent.getActivity(context, 100, mainIntent, 0));
    Intent everIntent = new Intent();
    everIntent.setClassName("com.evernote", "com.evernote.ui.HomeActivity");
    remote.setOnClickPendingIntent(R.id.note_big_iv_ever, PendingIntent.getActivity(context, 0, everIntent, 0));
    remote.setOnClickPendingIntent(R.id.note_big_iv_todo, PendingIntent.getActivity(context, 0, new Intent(context, TodoDialog.class), 0));
    Intent serviceIntent = new Intent(context, NoteBigService.class);
    serviceIntent.putExtra("alert_state", true);
    remote.setOnClickPendingIntent(R.id.note_big_iv_hide, PendingIntent.getService(context, 0, serviceIntent, 0));
    remote.setOnClickPendingIntent(R.id.note_big_iv_quick, PendingIntent.getActivity(context, 0, new Intent("com.evernote.widget.action.CREATE_QUICK_NOTE"), 0));
    Intent addIntent = new Intent(context, NoteWriteActivity.class);
    addIntent.putExtra("title", "新建记事");
    remote.setOnClickPendingIntent(R.id.note_big_iv_add, PendingIntent.getActivity(context, 0, addIntent, 0));
  }

}
