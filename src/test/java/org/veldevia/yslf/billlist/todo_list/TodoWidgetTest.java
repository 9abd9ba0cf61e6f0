package org.veldevia.yslf.billlist.todo_list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.TestSupport;

/** The todo widget as the launcher drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.WidgetHost.class)
public class TodoWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TodoDb db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabases();
        db = TodoDb.getInstance();
    }

    /** Runs the service that was started last, as Android would. */
    private void runStartedService() {
        // Returns null if nothing was started, so the next line would fail.
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(TodoNewService.class.getName(), i.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(TodoNewService.class, i).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetShowsCountAndRowsTapAdvancesDeleteDropsAddOpensDialog() {
        db.addTodoItem("one", 1);
        db.addTodoItem("two", 2);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.setAlwaysRecreateViewsDuringUpdate(true); // each update is the whole widget
        // Creating the widget runs its onUpdate, which starts the service run next.
        int id = widgets.createWidget(TodoNewWidget.class, R.layout.todo_wid);
        runStartedService(); // started by onUpdate
        // The title carries the count of stored items, here 2.
        assertEquals("待办事项-2", text(widgets.getViewFor(id), R.id.todo_wid_name));

        // The factory is built from an empty Intent.
        RemoteViewsService.RemoteViewsFactory rows =
                Robolectric.buildService(TodoNewSetService.class).create().get().onGetViewFactory(new Intent());
        rows.onCreate();
        assertEquals(2, rows.getCount());
        RemoteViews first = rows.getViewAt(0);
        // Without this flag the row keeps no fill-in response on its views, and the tag read below
        // would be null.
        first.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View row = first.apply(app, new FrameLayout(app));
        assertEquals("two", text(row, R.id.todo_wid_item_text));
        assertEquals("▪", text(row, R.id.todo_wid_item_img));
        View layout = row.findViewById(R.id.todo_wid_item_layout);
        Intent fill = ((RemoteViews.RemoteResponse) layout.getTag(com.android.internal.R.id.fillInIntent))
                .getLaunchOptions(layout).first;
        // Two taps move the top row ("two") from state 0 to 2.
        for (int i = 0; i < 2; i++) {
            app.startService(new Intent(app, TodoNewService.class).putExtras(fill));
            runStartedService();
        }
        // Changing a row's state keeps the count unchanged.
        assertEquals("待办事项-2", text(widgets.getViewFor(id), R.id.todo_wid_name));
        // The factory must reload before the × mark can be read.
        rows.onDataSetChanged();
        assertEquals("×", text(rows.getViewAt(0).apply(app, new FrameLayout(app)), R.id.todo_wid_item_img));

        // The delete button removes the × row, leaving only "one".
        widgets.getViewFor(id).findViewById(R.id.todo_wid_del).performClick();
        runStartedService();
        assertEquals("待办事项-1", text(widgets.getViewFor(id), R.id.todo_wid_name));
        assertEquals("one", db.getTodoList().get(0).getText());

        widgets.getViewFor(id).findViewById(R.id.todo_wid_add).performClick();
        assertEquals(TodoDialog.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
