package org.veldevia.yslf.billlist.tools.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.lang.reflect.Field;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.todo_list.TodoDialog;
import org.veldevia.yslf.billlist.tools.all.StaticMethod;

//用于显示通知
public class NoteTool {

  private static final String NOTE_CHANNEL_ID = "YES清单";
  /**
   * Derived from the channel id string, so show and hide always target the same notification.
   */
  private static final int NOTE_ID = NOTE_CHANNEL_ID.hashCode();

  public static void noteShow(Context context) {

    NotificationManager mNM = (NotificationManager)
      context.getSystemService(Context.NOTIFICATION_SERVICE);

    if (mNM == null) return;

    // 适配 8.0 , 需要先注册 channel
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The channel id also serves as the channel's visible name.
      NotificationChannel channel = new NotificationChannel(NOTE_CHANNEL_ID, NOTE_CHANNEL_ID,
        NotificationManager.IMPORTANCE_DEFAULT);
      mNM.createNotificationChannel(channel);
    }

    RemoteViews noteLoc = new RemoteViews(context.getPackageName(), R.layout.other_note_show_view);

    Intent nIntent = new Intent(context, TodoDialog.class);
    // Request codes 0 and 1 keep the two PendingIntents apart. With equal codes both intents would
    // match, since extras are ignored in the comparison, and FLAG_UPDATE_CURRENT would give the
    // body tap the tomato extra too.
    PendingIntent nIntsent = PendingIntent.getActivity(context, 0,
      nIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    Intent tIntent = new Intent(context, TodoDialog.class);
    tIntent.putExtra("tomato", true);
    // 通知中的番茄按钮: 快速番茄钟
    noteLoc.setOnClickPendingIntent(R.id.note_show_tomato, PendingIntent.getActivity(context, 1,
      tIntent, PendingIntent.FLAG_UPDATE_CURRENT));

    NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context, NOTE_CHANNEL_ID);
    nBuilder.setSmallIcon(R.drawable.shape_null);
    nBuilder.setWhen(System.currentTimeMillis());
    nBuilder.setContent(noteLoc);
    nBuilder.setContentIntent(nIntsent);
    // The notification is ongoing and not auto-cancelled, so a tap leaves it in place; noteHide is
    // what removes it.
    nBuilder.setAutoCancel(false);
    nBuilder.setOngoing(true);
    nBuilder.setPriority(Notification.PRIORITY_MIN);

    Notification notification = nBuilder.build();

    // 兼容小米系统
    if (StaticMethod.isMIUI()) {
      // When StaticMethod.isMIUI() is true, reflection sets a customizedIcon flag on a
      // platform-specific object and attaches that object to the notification. Any failure is
      // ignored, and the notification is posted as built.
      try {
        Class<?> miuiNotificationClass = Class.forName("android.app.MiuiNotification");
        Object miuiNotification = miuiNotificationClass.newInstance();
        Field field = miuiNotification.getClass().getDeclaredField("customizedIcon");
        field.setAccessible(true);
        field.set(miuiNotification, true);
        field = notification.getClass().getField("extraNotification");
        field.setAccessible(true);
        field.set(notification, miuiNotification);
      } catch (Exception e) {
      }
    }

    mNM.notify(NOTE_ID, notification);
  }

  public static void noteHide(Context context) {
    NotificationManager mNM = (NotificationManager)
      context.getSystemService(Context.NOTIFICATION_SERVICE);

    if (mNM == null) return;

    mNM.cancel(NOTE_ID);
  }

  public static String getNewNoteName() {
    return StaticMethod.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH_mm_ss") + ".note";
  }

}
