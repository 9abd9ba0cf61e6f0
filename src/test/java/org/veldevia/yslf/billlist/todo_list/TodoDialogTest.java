package org.veldevia.yslf.billlist.todo_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.TestSupport;
import org.veldevia.yslf.billlist.allmain.MainMain;
import org.veldevia.yslf.billlist.tomato_timer.TomatoLocker;
import org.veldevia.yslf.billlist.tools.view.SpringScrollView;

/** The todo dialog, started as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class TodoDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TodoDb db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabases();
        db = TodoDb.getInstance();
        forgetLastGesture();
    }

    /** The double-action window is a static of the dialog; each test starts outside it. */
    private static void forgetLastGesture() throws Exception {
        // Zero puts the last gesture far in the past, so the first double newline or pull only
        // warns.
        Field f = TodoDialog.class.getDeclaredField("last_page_time");
        f.setAccessible(true);
        f.setLong(null, 0);
    }

    private ActivityController<TodoDialog> start(Intent intent) {
        return Robolectric.buildActivity(TodoDialog.class, intent).setup();
    }

    private TodoDialog open(Intent intent) {
        return start(intent).get();
    }

    private Intent dialog() {
        return new Intent(app, TodoDialog.class);
    }

    private static EditText text(TodoDialog d) {
        return d.findViewById(R.id.todo_dia_text);
    }

    private static void sure(TodoDialog d) {
        d.findViewById(R.id.todo_dia_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service started last, or null; drains the queue. */
    private Intent lastService() {
        Intent last = null;
        // Drains every started service and keeps the last one, so calling it first discards
        // services started during setup.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) last = i;
        return last;
    }

    @Test
    public void addSavesRefreshesRunningListAndStartsWidgetService() {
        MainMain main = Robolectric.buildActivity(MainMain.class, new Intent(app, MainMain.class).putExtra("index", 1))
                .setup().get();
        TodoFragment frag = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TodoFragment) frag = (TodoFragment) f;
        }
        // Clears the services MainMain started, so the check below sees only the dialog's.
        lastService();
        TodoDialog d = open(dialog());
        text(d).setText("walk");
        sure(d);
        assertTrue(d.isFinishing());
        assertEquals("walk", db.getTodoList().get(0).getText());
        Intent service = lastService();
        assertEquals(TodoNewService.class.getName(), service.getComponent().getClassName());
        // The widget service is asked only to update.
        assertEquals(TodoNewService.ID_ONLY_UPDATE, service.getIntExtra("id", 0));
        // The fragment's list already shows the new item without reopening the tab.
        TextView row = ((android.widget.ListView) frag.getView().findViewById(R.id.tab_left_list))
                .getChildAt(0).findViewById(R.id.todo_item_tv_show);
        assertEquals("walk", row.getText().toString());
    }

    @Test
    public void editWritesChangedTextAndUnchangedEditClosesWithoutWriting() {
        db.addTodoItem("old", 1);
        int id = db.getTodoList().get(0).getId();
        Intent edit = dialog().putExtra("id", id).putExtra("text", "old");
        TodoDialog d = open(edit);
        assertEquals("修改事项", ((TextView) d.findViewById(R.id.todo_dia_title)).getText().toString());
        assertEquals("old", text(d).getText().toString());
        // The item is changed behind the dialog; confirming an unchanged text must not overwrite
        // it or start the service.
        db.updateTodoText(id, "behind");
        sure(d);
        assertTrue(d.isFinishing());
        assertEquals("behind", db.getTodoList().get(0).getText());
        assertNull(lastService());

        d = open(edit);
        text(d).setText("new");
        sure(d);
        assertEquals("new", db.getTodoList().get(0).getText());
        // Editing updates the item in place; the count stays 1.
        assertEquals(1, db.getTodoCount());
        assertEquals(TodoNewService.class.getName(), lastService().getComponent().getClassName());
    }

    @Test
    public void quickDoubleNewlineSaves() {
        TodoDialog d = open(dialog());
        text(d).append("milk");
        // The first quick double newline only warns and saves nothing.
        text(d).append("\n\n");
        assertEquals("快速回车保存数据", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getTodoCount());
        text(d).append("\n\n");
        // The second one inside the window saves; trim drops newlines that may stay in the text.
        assertEquals("milk", db.getTodoList().get(0).getText().trim());
        assertTrue(d.isFinishing());
    }

    @Test
    public void emptyFieldAndSurePastesClipboard() {
        TodoDialog d = open(dialog());
        // With an empty field, sure reads the clipboard, and an empty clipboard gives a toast.
        sure(d);
        assertEquals("剪切板为空", ShadowToast.getTextOfLatestToast());
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setText("  from clip ");
        // Clipboard text is pasted trimmed into the field; nothing is saved and the dialog stays
        // open.
        sure(d);
        assertEquals("from clip", text(d).getText().toString());
        assertEquals(0, db.getTodoCount());
        assertFalse(d.isFinishing());
    }

    @Test
    public void unsavedTextRestoredAfterAbnormalExitOnly() {
        ActivityController<TodoDialog> c = start(dialog());
        text(c.get()).setText("draft");
        // Destroying after saveInstanceState counts as an abnormal exit, so the draft is kept for
        // the next new dialog.
        c.pause().saveInstanceState(new Bundle()).stop().destroy();
        db.addTodoItem("old", 1);
        Intent edit = dialog().putExtra("id", db.getTodoList().get(0).getId()).putExtra("text", "old");
        // An item opened for editing shows its own text, not the draft.
        assertEquals("old", text(open(edit)).getText().toString()); // an item opened for editing keeps its text
        c = start(dialog());
        assertEquals("draft", text(c.get()).getText().toString());
        // Cancel followed by a plain destroy clears the draft, so the next new dialog is empty.
        c.get().findViewById(R.id.todo_dia_cancel).performClick();
        c.pause().stop().destroy();
        assertEquals("", text(open(dialog())).getText().toString());
        // Only the "old" item exists; the draft was never saved.
        assertEquals(1, db.getTodoCount());
    }

    @Test
    public void tomatoExtraPicksTypeThenStandardTomato() {
        // The tomato extra opens the type list straight away.
        TodoDialog d = open(dialog().putExtra("tomato", true));
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("番茄类型", shadowOf(types).getTitle());
        // After the type at position 1, the picker's negative button holds the standard choice.
        types.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("标准", picker.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tomato = shadowOf(d).getNextStartedActivity();
        assertEquals(TomatoLocker.class.getName(), tomato.getComponent().getClassName());
        // The locker receives time 1500 and type 1, the position picked in the type list; the
        // dialog then closes.
        assertEquals(1500, tomato.getIntExtra("time", 0));
        assertEquals(1, tomato.getIntExtra("type", -1));
        assertTrue(d.isFinishing());
    }

    private static void pullUp(TodoDialog d) throws Exception {
        // The scroll view's listener is private, so it is read by reflection and given the calls
        // an upward overscroll and release would make.
        Field f = SpringScrollView.class.getDeclaredField("listener");
        f.setAccessible(true);
        SpringScrollView.OverScrollTinyListener l =
                (SpringScrollView.OverScrollTinyListener) f.get(d.findViewById(R.id.todo_dia_scroll));
        l.scrollDistance(0, -60);
        l.scrollLoosen();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoPullsUpOpenCommandsWhenEmptyAndSaveOtherwise() throws Exception {
        TodoDialog d = open(dialog());
        text(d).setText("pulled");
        pullUp(d);
        // With text present, the first pull warns and the second saves and closes.
        assertEquals("再次滑动保存数据", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getTodoCount());
        pullUp(d);
        assertEquals("pulled", db.getTodoList().get(0).getText());
        assertTrue(d.isFinishing());

        // Reset the window so the empty dialog's first pull counts as a first gesture.
        forgetLastGesture();
        d = open(dialog());
        pullUp(d);
        // In an empty dialog the first pull opens no alert dialog, and the second opens the
        // command console; the count stays at the one item saved above.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        pullUp(d);
        assertEquals("控制台", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        assertEquals(1, db.getTodoCount());
    }

    @Test
    public void commandExtraOpensCommandsWithoutSaving() {
        // The show_command extra opens the console at once, saves nothing and keeps the dialog
        // open.
        TodoDialog d = open(dialog().putExtra("show_command", true));
        assertEquals("控制台", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        assertEquals(0, db.getTodoCount());
        assertFalse(d.isFinishing());
    }
}
