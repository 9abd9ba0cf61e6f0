package org.veldevia.yslf.billlist.note_book;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.allmain.MainMain;
import org.veldevia.yslf.billlist.todo_list.TodoDialog;

/** Job 15: the small and the big note widget. */
@RunWith(RobolectricTestRunner.class)
public class NoteWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RemoteViews shown;

    /** Runs the provider as the launcher would and applies what it hands to the widget manager. */
    private View update(AppWidgetProvider provider) {
        AppWidgetManager manager = new AppWidgetManager(app, null) {
            @Override
            public void updateAppWidget(ComponentName name, RemoteViews views) {
                shown = views;
            }
        };
        provider.onUpdate(app, manager, new int[]{1});
        return shown.apply(app, new FrameLayout(app));
    }

    private Intent click(View widget, int id) {
        widget.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void smallWidgetOpensANewNote() {
        Intent i = click(update(new NoteWidget()), R.id.note_wid_layout);
        assertEquals(NoteWriteActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("新建记事", i.getStringExtra("title"));
    }

    @Test
    public void bigWidgetShowsThreeDeskNotesHidesTextAndOpensScreens() throws Exception {
        File desk = new File(Environment.getExternalStorageDirectory(), "TrueSelf/BillList/note_book/note/桌面显示");
        String[] notes = {"第一篇", "第二篇", "第三篇", "第四篇"};
        for (int i = 0; i < notes.length; i++) {
            NoteFragmentTest.write(new File(desk, (i + 1) + ".note"), notes[i]);
        }
        View w = update(new NoteBigWidget());
        int[] tv = {R.id.note_big_tv_1, R.id.note_big_tv_2, R.id.note_big_tv_3};
        for (int i = 0; i < 3; i++) {
            assertEquals(notes[i], text(w, tv[i]));
        }
        assertEquals(new File(desk, "2.note").getPath(), click(w, tv[1]).getStringExtra("path"));

        for (String expected : new String[]{"", "第一篇"}) {
            w.findViewById(R.id.note_big_iv_hide).performClick();
            Intent hide = shadowOf(app).getNextStartedService();
            assertTrue(hide.getBooleanExtra("alert_state", false));
            Robolectric.buildService(NoteBigService.class, hide).create().startCommand(0, 1);
            w = update(new NoteBigWidget());
            assertEquals(expected, text(w, tv[0]));
        }

        Intent main = click(w, R.id.note_big_iv_main);
        assertEquals(MainMain.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("index", -1));
        assertEquals(TodoDialog.class.getName(), click(w, R.id.note_big_iv_todo).getComponent().getClassName());
        Intent add = click(w, R.id.note_big_iv_add);
        assertEquals(NoteWriteActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("新建记事", add.getStringExtra("title"));
    }
}
