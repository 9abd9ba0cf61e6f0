package org.veldevia.yslf.billlist.todo_list;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class TodoNewWidget extends AppWidgetProvider {
    public TodoNewWidget() {
        super();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        Intent update_intent = new Intent(context, TodoNewService.class);
        update_intent.putExtra("id", TodoNewService.ID_ONLY_UPDATE);
        context.startService(update_intent);
    }
}
