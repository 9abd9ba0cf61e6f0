package org.veldevia.yslf.billlist.todo_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.veldevia.yslf.billlist.TestSupport;

/** The rules under the todo list, its menu and the widget: state cycle, history pages, partial writes. */
@RunWith(RobolectricTestRunner.class)
public class TodoDbTest {
    private TodoDb db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabases();
        // A shared instance; resetting the databases first gives every test an empty list.
        db = TodoDb.getInstance();
    }

    @Test
    public void stateNextCyclesThroughThreeStates() {
        // The second argument is the item's index.
        db.addTodoItem("a", 1);
        int id = db.getTodoList().get(0).getId();
        // Each call moves the state one step: 0 to 1, 1 to 2, then 2 back to 0.
        for (int expected : new int[]{1, 2, 0}) {
            db.updateTodoStateNext(id);
            assertEquals(expected, db.getTodoList().get(0).getState());
        }
    }

    @Test
    public void historyPagesNewestFirstWithFullLastPageThenEmpty() {
        for (int i = 1; i <= 10; i++) db.addTodoItem("h" + i, i);
        // Moves all ten items into history; the live item added after it stays out of history.
        db.delTodoItemFromStateAll();
        db.addTodoItem("live", 11);
        // A page size of 10 holds all ten, so page 1 is empty rather than repeating items.
        assertEquals(10, db.getTodoHistoryStringList(0, 10).size());
        assertEquals("h10", db.getTodoHistoryStringList(0, 10).get(0));
        assertTrue(db.getTodoHistoryStringList(1, 10).isEmpty());
        // With page size 4, page 0 is h10 to h7, page 1 is h6 to h3 and page 2 holds the last two;
        // a negative page gives nothing.
        assertEquals(Arrays.asList("h10", "h9", "h8", "h7"), db.getTodoHistoryStringList(0, 4));
        assertEquals(Arrays.asList("h6", "h5", "h4", "h3"), db.getTodoHistoryStringList(1, 4));
        assertEquals(Arrays.asList("h2", "h1"), db.getTodoHistoryStringList(2, 4));
        assertTrue(db.getTodoHistoryStringList(-1, 4).isEmpty());
    }

    @Test
    public void updateTodoItemWritesOnlyChangedFieldsAndNeverNullText() {
        db.addTodoItem("a", 2);
        db.addTodoItem("b", 1);
        // The list comes back by index, highest first, so items 0 and 1 are "a" (index 2) and "b"
        // (index 1).
        List<TodoItem> items = db.getTodoList();
        db.updateTodoText(items.get(0).getId(), "changed elsewhere");
        items.get(0).setState(1);
        items.get(1).setText(null);
        items.get(1).setIndex(5);
        // Only changed fields are written: "a" keeps the text set elsewhere but takes state 1, "b"
        // keeps its text because null is never written, and takes index 5, which moves it to the
        // top.
        db.updateTodoItem(items);
        // A null list is accepted without error or change.
        db.updateTodoItem(null);
        List<TodoItem> stored = db.getTodoList();
        assertEquals("b", stored.get(0).getText());
        assertEquals(5, stored.get(0).getIndex());
        assertEquals("changed elsewhere", stored.get(1).getText());
        assertEquals(1, stored.get(1).getState());
    }

    @Test
    public void defaultMillisecondIndexReadsBackWholeInListAndHistory() {
        long before = System.currentTimeMillis();
        // Without an index argument, the current time in milliseconds is used as the index.
        db.addTodoItem("now");
        long index = db.getTodoList().get(0).getIndex();
        assertTrue(index >= before);
        db.delTodoItemFromStateAll();
        // The same long comes back from history, so nothing is cut to an int on the way.
        assertEquals(index, db.getTodoHistoryList(0, 1).get(0).getIndex());
    }
}
