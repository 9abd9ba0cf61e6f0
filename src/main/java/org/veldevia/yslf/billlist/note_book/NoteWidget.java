/*
 * Home-screen widget provider whose update makes a tap on the widget open NoteWriteActivity with a
 * new-note title and no path, so the activity generates a fresh note file path.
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

public class NoteWidget extends AppWidgetProvider{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		RemoteViews views=new RemoteViews(context.getPackageName(), R.layout.notewid);
		// Updating by ComponentName applies the views to every instance of this widget, not only
		// to the ids passed in.
		ComponentName my_name=new ComponentName(context, NoteWidget.class);
		Intent click_intent=new Intent(context, NoteWriteActivity.class);
		click_intent.putExtra("title", "新建记事");
		// Request code 0 and no flags, so repeated updates keep returning a matching
		// PendingIntent.
		PendingIntent pintent=PendingIntent.getActivity(context, 0, click_intent, 0);
		views.setOnClickPendingIntent(R.id.note_wid_layout, pintent);
		appWidgetManager.updateAppWidget(my_name, views);
	}

}
