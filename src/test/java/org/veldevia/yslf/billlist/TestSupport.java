package org.veldevia.yslf.billlist;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.RemoteViews;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import billlistserver.BillListServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import org.veldevia.yslf.billlist.todo_list.TodoDb;
import org.veldevia.yslf.billlist.tomato_timer.TomatoDb;

/** What the tests share: a fresh database per test, the server stand-in, waiting for the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Stands in for the system's widget service: a provider-wide update reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** The app keeps its databases in singletons; each Robolectric test has its own files. */
    public static void resetDatabases() throws Exception {
        TodoDb.destroy();
        Field f = TomatoDb.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Starts the server stand-in once per JVM at the loopback address that the pom's argLine gives
     * the app in billlist.server, so no test ever reaches the fixed address in ServerURL.
     */
    public static synchronized void startServer() throws Exception {
        if (System.getProperty("billlist.server.started") == null) {
            String url = System.getProperty("billlist.server");
            BillListServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
            System.setProperty("billlist.server.started", "true");
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive from a worker thread). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps entry `which` of the newest list dialog. */
    public static void pick(int which) {
        dialog().getListView().performItemClick(null, which, which);
        idle();
    }

    public static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }
}
