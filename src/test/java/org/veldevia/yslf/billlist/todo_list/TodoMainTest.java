package org.veldevia.yslf.billlist.todo_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.TestSupport;

/** The standalone todo screen hosts the todo list on a sliding screen. */
@RunWith(RobolectricTestRunner.class)
public class TodoMainTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabases();
    }

    @Test
    public void showsStoredTodosAndStoresANewOne() {
        // The one-argument addTodoItem is used here. The test relies only on the row being stored.
        TodoDb.getInstance().addTodoItem("call mum");
        TodoMain main = Robolectric.buildActivity(TodoMain.class).setup().get();
        TodoFragment frag = (TodoFragment) main.getSupportFragmentManager().findFragmentById(R.id.todo_main_frag);
        // The fragment's own view must be the sliding menu's content, not a copy of it.
        assertSame(main.getSlidingMenu().getContent(), frag.getView());
        ListView list = main.findViewById(R.id.tab_left_list);
        assertEquals(1, list.getAdapter().getCount());

        ((EditText) main.findViewById(R.id.todo_act_edit)).setText("  buy milk ");
        main.findViewById(R.id.todo_act_sure).performClick();
        // Runs the queued main-looper work so both the database write and the adapter refresh
        // finish before the asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<TodoItem> stored = TodoDb.getInstance().getTodoList();
        assertEquals(2, stored.size());
        // The trimmed new item is stored first, ahead of "call mum".
        assertEquals("buy milk", stored.get(0).getText());
        assertEquals(2, list.getAdapter().getCount());
    }
}
