package org.veldevia.yslf.billlist.todo_list;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.allmain.MainMain;

/**
 * Widget updater driven by the "id" extra. A value of 0 or more advances that item's state.
 * ID_DELETE_STATE deletes state-2 items. ID_ONLY_UPDATE, also used when the intent or extra is
 * missing, changes nothing. Every start then rebuilds the whole widget.
 */
public class TodoNewService extends Service {

    public static final int ID_DELETE_STATE = -1;
    public static final int ID_ONLY_UPDATE = -2;

    public TodoNewService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ComponentName componentName = new ComponentName(this, TodoNewWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.todo_wid);

        // A null intent, as on a service restart, is treated as a redraw only.
        int id = ID_ONLY_UPDATE;
        if (intent != null) {
            id = intent.getIntExtra("id", ID_ONLY_UPDATE);
        }

        // Negative values other than ID_DELETE_STATE also fall through with no change.
        if (id >= 0) {
            TodoDb.getInstance().updateTodoStateNext(id);
        } else if (id == ID_DELETE_STATE) {
            TodoDb.getInstance().delTodoItemFromStateDel();
        }

        Context context = getApplicationContext();
        updateBaseView(context, remoteViews);
        updateListView(context, remoteViews);

        appWidgetManager.notifyAppWidgetViewDataChanged(
                appWidgetManager.getAppWidgetIds(componentName),
                R.id.todo_wid_list);
        appWidgetManager.updateAppWidget(componentName, remoteViews);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void updateBaseView(Context context, RemoteViews remoteViews) {
        int count = TodoDb.getInstance().getTodoCount();
        // A count of 0 shows the bare title; otherwise "-count" is appended, so 3 items gives the
        // title with "-3".
        remoteViews.setTextViewText(R.id.todo_wid_name, count == 0 ? "待办事项" : "待办事项-" + count);

        Intent main = new Intent(context, MainMain.class);
        main.putExtra("index", 1);
        PendingIntent main_pend = PendingIntent.getActivity(context, 0, main, 0);
        remoteViews.setOnClickPendingIntent(R.id.todo_wid_icon, main_pend);

        Intent dialog = new Intent(context, TodoDialog.class);
        PendingIntent dialog_pend = PendingIntent.getActivity(context, 0, dialog, 0);
        remoteViews.setOnClickPendingIntent(R.id.todo_wid_add, dialog_pend);
        remoteViews.setOnClickPendingIntent(R.id.todo_wid_name, dialog_pend);

        Intent del = new Intent(context, TodoNewService.class);
        del.putExtra("id", ID_DELETE_STATE);
        // del and the list template both target this service and differ only in their extras,
        // which PendingIntent matching ignores; request codes 0 and 1 keep the template from
        // reusing del's ID_DELETE_STATE extra.
        PendingIntent del_pend = PendingIntent.getService(context, 0, del, 0);
        remoteViews.setOnClickPendingIntent(R.id.todo_wid_del, del_pend);
    }

    private void updateListView(Context context, RemoteViews remoteViews) {
        Intent adapter = new Intent(context, TodoNewSetService.class);
        remoteViews.setRemoteAdapter(R.id.todo_wid_list, adapter);

        Intent template = new Intent(context, TodoNewService.class);
        PendingIntent template_pend = PendingIntent.getService(context, 1, template,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setPendingIntentTemplate(R.id.todo_wid_list, template_pend);
    }
}
