package org.veldevia.yslf.billlist.todo_list;

import static org.junit.Assert.assertEquals;
import static org.veldevia.yslf.billlist.TestSupport.dialog;
import static org.veldevia.yslf.billlist.TestSupport.idle;
import static org.veldevia.yslf.billlist.TestSupport.pick;
import static org.veldevia.yslf.billlist.TestSupport.press;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.TestSupport;
import org.veldevia.yslf.billlist.allmain.MainMain;

/** The todo tab of MainMain: add, state and item menu, tab menu, reorder. */
@RunWith(RobolectricTestRunner.class)
public class TodoFragmentTest {
    /**
     * Used for intents, the clipboard and the shadow's queue of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fetched again after every database reset in setUp.
     */
    private TodoDb db;
    private MainMain main;
    /**
     * frag and list stay null until open() runs.
     */
    private TodoFragment frag;
    private TodoDragList list;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabases();
        db = TodoDb.getInstance();
    }

    private void open() {
        main = Robolectric.buildActivity(MainMain.class, new Intent(app, MainMain.class).putExtra("index", 1))
                .setup().get();
        // The fragment is found by type. If none is present, frag stays null and the next line
        // throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TodoFragment) frag = (TodoFragment) f;
        }
        list = frag.getView().findViewById(R.id.tab_left_list);
        // Discards the activities started while opening, so later next-started-activity checks see
        // only what the test triggered.
        shadowOf(app).clearNextStartedActivities();
    }

    /** The rows as the user sees them: mark + text, joined by |. */
    private String shown() {
        // Called before reading the children, so the rows reflect updates queued by the clicks.
        idle();
        StringBuilder sb = new StringBuilder();
        // Only attached child views are read, so rows scrolled out of view would be missing from
        // the string.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The first row gets no separator. Rows "√a b" and "▪c" give "√a b|▪c".
            sb.append(i == 0 ? "" : "|").append(((TextView) row.findViewById(R.id.todo_item_tv_start)).getText())
                    .append(((TextView) row.findViewById(R.id.todo_item_tv_show)).getText());
        }
        return sb.toString();
    }

    private void tap(int pos) {
        // The position is passed both as the position and as the row id.
        list.performItemClick(list.getChildAt(pos), pos, pos);
    }

    private void longPress(int pos, int which) {
        // Calls the long-click listener directly instead of going through touch, then pick chooses
        // entry which of the menu it shows.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pos), pos, pos);
        pick(which);
    }

    private void menu(int which) {
        // The bar menu button lives on the activity, not inside the fragment.
        main.findViewById(R.id.bar_menu).performClick();
        pick(which);
    }

    private String clip() {
        // Throws if nothing has been copied yet, because getText() would be null.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    @Test
    public void addStoresTrimmedTextAndBlankOnlyToasts() {
        open();
        EditText edit = frag.getView().findViewById(R.id.todo_act_edit);
        View sure = frag.getView().findViewById(R.id.todo_act_sure);
        // A whitespace-only entry must toast and store nothing.
        edit.setText("   ");
        sure.performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getTodoCount());
        // Surrounding spaces are trimmed before storing, and the box is emptied afterwards.
        edit.setText("  buy milk ");
        sure.performClick();
        assertEquals("buy milk", db.getTodoList().get(0).getText());
        assertEquals(1, db.getTodoCount());
        assertEquals("▪buy milk", shown());
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void tapCyclesStateAndLongPressMenuCopiesSearchesEditsDeletes() {
        // The second argument is the item's index. "a b" gets 2 and "c" gets 1, so "a b" is shown
        // first.
        db.addTodoItem("a b", 2);
        db.addTodoItem("c", 1);
        open();
        String[] marks = {"√", "×", "▪"};
        // Each tap advances the state by one, wrapping 2 back to 0: state 1 shows √, 2 shows ×,
        // and 0 shows ▪ again.
        for (int i = 0; i < 3; i++) {
            tap(0);
            assertEquals(marks[i] + "a b|▪c", shown());
            assertEquals((i + 1) % 3, db.getTodoList().get(0).getState());
        }
        // Menu entries 0 to 3 are copy, web search, edit and delete.
        longPress(0, 0);
        assertEquals("a b", clip());
        longPress(0, 1);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The row text is URL-encoded into the query, so the space becomes "+".
        assertEquals("http://m.baidu.com/pu=sz%401321_1003/s?word=a+b", search.getDataString());
        longPress(0, 2);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(TodoDialog.class.getName(), edit.getComponent().getClassName());
        // The edit dialog receives the row's id and text as extras.
        assertEquals(db.getTodoList().get(0).getId(), edit.getIntExtra("id", -1));
        assertEquals("a b", edit.getStringExtra("text"));
        // Deleting row 1 ("c") removes it from the list and moves its text to the head of history
        // page 0.
        longPress(1, 3);
        assertEquals("▪a b", shown());
        assertEquals(1, db.getTodoCount());
        assertEquals("c", db.getTodoHistoryStringList(0, 10).get(0));
    }

    @Test
    public void tabMenuCopiesDeletesAndPagesHistory() {
        // These nine items are deleted at once, so they sit in history as h1 to h9 behind the
        // later deletions.
        for (int i = 1; i <= 9; i++) db.addTodoItem("h" + i, i);
        db.delTodoItemFromStateAll();
        db.addTodoItem("a", 1);
        db.addTodoItem("b", 2);
        db.addTodoItem("c", 3);
        open();
        // With every row at ▪, entry 0 copies all texts in shown order joined by newlines.
        menu(0);
        assertEquals("c\nb\na", clip());
        // Once row 1 is √, entry 0 copies only that row's text.
        tap(1);
        menu(0);
        assertEquals("b", clip());
        // Two taps move "a" to state 2 (×).
        tap(2);
        tap(2);
        menu(1); // a × row: deleted at once
        assertEquals("▪c|√b", shown());
        // With no × row left, entry 1 asks before deleting the √ rows, and the next press asks
        // before deleting everything.
        menu(1);
        assertEquals("删除完成项目？", shadowOf(dialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("▪c", shown());
        menu(1);
        assertEquals("删除全部项目？", shadowOf(dialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", shown());
        assertEquals(0, db.getTodoCount());

        menu(2); // 12 deleted rows: c b a h9..h3 | h2 h1
        assertEquals("历史记录-1", shadowOf(dialog()).getTitle());
        // History pages hold 10 rows, newest first. Page 1 hides the back button and the positive
        // button moves forward.
        assertEquals(10, dialog().getListView().getAdapter().getCount());
        assertEquals("c", dialog().getListView().getAdapter().getItem(0));
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("历史记录-2", shadowOf(dialog()).getTitle());
        assertEquals("h2", dialog().getListView().getAdapter().getItem(0));
        // The last page has the remaining 2 rows and hides the forward button.
        assertEquals(2, dialog().getListView().getAdapter().getCount());
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals("上一页", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("历史记录-1", shadowOf(dialog()).getTitle());
    }

    /** Drags row from's handle to row to's top with many small moves, as a finger does. */
    private void drag(int from, int to) {
        // The drag must start on the handle view of the row.
        View handle = list.getChildAt(from).findViewById(R.id.todo_item_tv_end);
        // x is the handle's horizontal centre, and y is 10 px below each row's top, inside the
        // row.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        int y0 = list.getChildAt(from).getTop() + 10;
        int y1 = list.getChildAt(to).getTop() + 10;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y0, 0));
        // Steps of at most 5 px toward y1, with a shorter final step. From 10 to 22 it sends MOVE
        // at 10, 15 and 20, then the UP carries 22.
        for (int y = y0; y != y1; y += Integer.signum(y1 - y) * Math.min(5, Math.abs(y1 - y))) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y1, 0));
    }

    private String stored() {
        StringBuilder sb = new StringBuilder();
        for (TodoItem item : db.getTodoList()) {
            // Prefixes ▪ to every item whatever its state, so it matches shown() only while all
            // rows are in state 0.
            sb.append(sb.length() == 0 ? "" : "|").append("▪").append(item.getText());
        }
        return sb.toString();
    }

    @Test
    public void dragByHandleAcrossRowsStoresTheShownOrder() {
        long t0 = System.currentTimeMillis(); // as addTodoItem stores it
        for (String text : new String[]{"a", "b", "c", "d"}) {
            // Consecutive indices t0 to t0+3 make "d" the highest, so it is shown first.
            db.addTodoItem(text, t0++);
        }
        open();
        assertEquals("▪d|▪c|▪b|▪a", shown());
        // Row 0 ("d") is dropped at row 2's place, below "b": c b d a.
        drag(0, 2);
        assertEquals("▪c|▪b|▪d|▪a", shown());
        assertEquals(shown(), stored());
        drag(3, 1);
        assertEquals("▪c|▪a|▪b|▪d", shown());
        assertEquals(shown(), stored());
        // t0 ended 4 past its first value, so t0 - 4 is the lowest seeded index, and it is now
        // held by the bottom row "d".
        assertEquals(t0 - 4, db.getTodoList().get(3).getIndex()); // the range's own values
    }
}
