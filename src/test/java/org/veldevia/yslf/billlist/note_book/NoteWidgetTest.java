/*
 * Places the small and the big note widget through Robolectric's AppWidgetManager shadow, with
 * TestSupport.WidgetHost registered as an extra shadow. It then clicks the widget views and checks
 * the activity or service each click starts. The big widget reads the notes in the desk folder
 * under the note tree and shows the first three in its text views. Its hide icon starts
 * NoteBigService, which is run by hand, and the widget view is fetched again to see how the
 * service redrew it. The last test points external storage at a plain file so no folder can be
 * made or listed, and the widget must still open its screens.
 */
package org.veldevia.yslf.billlist.note_book;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.TestSupport;
import org.veldevia.yslf.billlist.allmain.MainMain;
import org.veldevia.yslf.billlist.todo_list.TodoDialog;

/** The small and the big note widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.WidgetHost.class)
public class NoteWidgetTest {
    /**
     * Started activities and services are read from this application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** Places the widget as the launcher would; every later update redraws it whole from its layout. */
    private static int place(Class<? extends AppWidgetProvider> provider, int layout) {
        widgets().setAlwaysRecreateViewsDuringUpdate(true);
        return widgets().createWidget(provider, layout);
    }

    /**
     * Idling the main looper lets the click's pending intent run before the launched activity is
     * read; null comes back if nothing started.
     */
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
        // The small widget's whole layout is one target that opens a new, empty note.
        Intent i = click(widgets().getViewFor(place(NoteWidget.class, R.layout.notewid)), R.id.note_wid_layout);
        assertEquals(NoteWriteActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("新建记事", i.getStringExtra("title"));
    }

    @Test
    public void bigWidgetShowsThreeDeskNotesHidesTextAndOpensScreens() throws Exception {
        // Notes shown on the big widget are read from this folder.
        File desk = new File(Environment.getExternalStorageDirectory(), "TrueSelf/BillList/note_book/note/桌面显示");
        String[] notes = {"第一篇", "第二篇", "第三篇", "第四篇"};
        for (int i = 0; i < notes.length; i++) {
            // The same GBK writer as the note browser, so the widget decodes these notes as the
            // app would.
            NoteFragmentTest.write(new File(desk, (i + 1) + ".note"), notes[i]);
        }
        int id = place(NoteBigWidget.class, R.layout.notewid_big);
        View w = widgets().getViewFor(id);
        int[] tv = {R.id.note_big_tv_1, R.id.note_big_tv_2, R.id.note_big_tv_3};
        // Only three text views exist, so the fourth note is not shown.
        for (int i = 0; i < 3; i++) {
            assertEquals(notes[i], text(w, tv[i]));
        }
        // Tapping a note's text opens that note's own file, here the second one.
        assertEquals(new File(desk, "2.note").getPath(), click(w, tv[1]).getStringExtra("path"));

        // The first hide press blanks the text and the second brings the first note back.
        for (String expected : new String[]{"", "第一篇"}) {
            w.findViewById(R.id.note_big_iv_hide).performClick();
            // The hide icon starts a service instead of an activity, with alert_state set.
            Intent hide = shadowOf(app).getNextStartedService();
            assertTrue(hide.getBooleanExtra("alert_state", false));
            // The service is created and run once by the test, since nothing else runs started
            // services here.
            Robolectric.buildService(NoteBigService.class, hide).create().startCommand(0, 1);
            // Every update recreates the views, so the old view would still show the earlier text.
            w = widgets().getViewFor(id); // as the service left it
            assertEquals(expected, text(w, tv[0]));
        }

        Intent main = click(w, R.id.note_big_iv_main);
        assertEquals(MainMain.class.getName(), main.getComponent().getClassName());
        // Index 0 opens MainMain on the notes tab.
        assertEquals(0, main.getIntExtra("index", -1));
        assertEquals(TodoDialog.class.getName(), click(w, R.id.note_big_iv_todo).getComponent().getClassName());
        Intent add = click(w, R.id.note_big_iv_add);
        assertEquals(NoteWriteActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("新建记事", add.getStringExtra("title"));
    }

    @Test
    public void bigWidgetWithoutStorageStillOpensItsScreens() throws Exception {
        // a file where the storage folder should be: no note folder can be made or listed
        ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("storage", null).toPath());
        View w = widgets().getViewFor(place(NoteBigWidget.class, R.layout.notewid_big));
        // With no notes listed, the first text view still opens the note writer.
        assertEquals(NoteWriteActivity.class.getName(), click(w, R.id.note_big_tv_1).getComponent().getClassName());
        assertEquals(MainMain.class.getName(), click(w, R.id.note_big_iv_main).getComponent().getClassName());
    }
}
