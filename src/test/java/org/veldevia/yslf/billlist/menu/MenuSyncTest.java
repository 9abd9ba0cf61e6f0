package org.veldevia.yslf.billlist.menu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.TestSupport;
import org.veldevia.yslf.billlist.allmain.MainMain;
import org.veldevia.yslf.billlist.todo_list.TodoDb;
import org.veldevia.yslf.billlist.todo_list.TodoItem;
import org.veldevia.yslf.billlist.tomato_timer.TomatoDb;
import org.veldevia.yslf.billlist.tomato_timer.TomatoItem;

/** Cloud backup and restore through menu.MenuSync and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MenuSyncTest {
    /**
     * Fetched after the reset, so these are this test's instances.
     */
    private TodoDb todo;
    private TomatoDb tomato;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabases();
        // Starts only once per JVM; later calls reuse the running server.
        TestSupport.startServer();
        // The name carries up to six digits from nanoTime, so repeated runs register different
        // users.
        assertEquals("注册成功", UserAccountTest.register("u" + System.nanoTime() % 1000000, "p1", "小明"));
        todo = TodoDb.getInstance();
        tomato = TomatoDb.getInstance();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the screen's button (备份 or 恢复), confirms the dialog and waits for the toast. */
    private static String confirm(MenuSync sync, String label) throws Exception {
        ArrayList<View> views = new ArrayList<>();
        sync.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : views) {
            // Only Buttons are clicked; labels that carry the same text are skipped.
            if (v instanceof Button) v.performClick();
        }
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Forgetting earlier toasts means the wait ends only on this action's answer.
        ShadowToast.reset();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> {
            // Each round also advances the looper by two seconds, so delayed posts run as well.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            return ShadowToast.getTextOfLatestToast() != null;
        });
        return ShadowToast.getTextOfLatestToast();
    }

    private List<String> todoRows() {
        List<String> rows = new ArrayList<>();
        // Each row is the text followed by the state, in list order, for example 甲1.
        for (TodoItem t : todo.getTodoList()) rows.add(t.getText() + t.getState());
        return rows;
    }

    private Set<String> tomatoRows() {
        // A set, so the order of the tomatoes is not compared.
        Set<String> rows = new HashSet<>();
        for (TomatoItem t : tomato.getTomatoList()) {
            rows.add(t.getType() + " " + t.getInterval() + " " + t.getInfo() + " " + t.getTime());
        }
        return rows;
    }

    @Test
    public void backupThenRestoreIntoEmptiedAppReloadsMainLists() throws Exception {
        todo.addTodoItem("甲", 30);
        todo.addTodoItem("乙", 20);
        todo.addTodoItem("丙", 10);
        List<TodoItem> made = todo.getTodoList();
        // States 1 and 2 go to the first and third rows, which gives [甲1, 乙0, 丙2].
        todo.updateTodoState(made.get(0).getId(), 1);
        todo.updateTodoState(made.get(2).getId(), 2);
        tomato.addTomatoItem(0, 25);
        tomato.addTomatoItem("读书", 40);
        List<String> saved = todoRows();
        Set<String> savedTomatoes = tomatoRows();
        assertEquals("[甲1, 乙0, 丙2]", saved.toString());

        MenuSync sync = Robolectric.buildActivity(MenuSync.class).setup().get();
        assertEquals("本地0条", text(sync, R.id.sync_tv_note));
        assertEquals("本地3条", text(sync, R.id.sync_tv_todo));
        assertEquals("本地2条", text(sync, R.id.sync_tv_tomato));
        assertEquals("暂无备份", text(sync, R.id.sync_tv_time));
        assertEquals("备份成功", confirm(sync, "备份"));
        // A successful backup replaces 暂无备份 with the backup time.
        assertTrue(text(sync, R.id.sync_tv_time).startsWith("上次备份\n"));

        // The user deletes everything, then restores from the drawer's 同步.
        todo.delTodoItemFromStateAll();
        tomato.delTomatoItemFromStateAll();
        MainMain main = Robolectric.buildActivity(MainMain.class).setup().get();
        ListView todoList = main.findViewById(R.id.tab_left_list);
        ListView tomatoList = main.findViewById(R.id.tomato_list);
        // A new MainMain shows both lists empty.
        assertEquals(0, todoList.getAdapter().getCount());
        assertEquals(0, tomatoList.getAdapter().getCount());
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_sync, 0);
        // The drawer's sync item starts MenuSync. Its intent is reused below so that the result
        // returns to this MainMain.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuSync.class.getName(), started.getComponent().getClassName());

        MenuSync restore = Robolectric.buildActivity(MenuSync.class, started).setup().get();
        assertTrue(text(restore, R.id.sync_tv_time).startsWith("上次备份\n"));
        assertEquals("本地0条", text(restore, R.id.sync_tv_todo));
        assertEquals("恢复成功：待办更新3条，番茄更新2条", confirm(restore, "恢复"));
        assertEquals("本地3条", text(restore, R.id.sync_tv_todo));
        assertEquals("本地2条", text(restore, R.id.sync_tv_tomato));
        // RESULT_OK is what the caller's reload depends on.
        assertEquals(Activity.RESULT_OK, shadowOf(restore).getResultCode());
        // text, state and order of each restored todo as they were backed up
        assertEquals(saved, todoRows());
        assertEquals(savedTomatoes, tomatoRows());

        // Delivering the result makes MainMain reload both lists from the restored data.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(3, todoList.getAdapter().getCount());
        assertEquals(2, tomatoList.getAdapter().getCount());
    }

    @Test
    public void restoreWithoutBackupThenCountsOnlyRowsMissingLocally() throws Exception {
        todo.addTodoItem("甲", 20);
        todo.addTodoItem("乙", 10);
        tomato.addTomatoItem(1, 25);
        MenuSync sync = Robolectric.buildActivity(MenuSync.class).setup().get();
        // Restoring before any backup reports that the cloud holds nothing.
        assertEquals("云端暂无数据", confirm(sync, "恢复"));
        assertEquals("备份成功", confirm(sync, "备份"));

        List<TodoItem> rows = todo.getTodoList();
        todo.updateTodoText(rows.get(0).getId(), "改");
        todo.delTodoItem(rows.get(1).getId());
        // 甲 (same id, edited) is written back without counting; 乙 (deleted) is added again.
        assertEquals("恢复成功：待办更新1条，番茄更新0条", confirm(sync, "恢复"));
        // Compared as a set, so the position of the re-added row does not matter.
        assertEquals(new HashSet<>(Arrays.asList("甲0", "乙0")), new HashSet<>(todoRows()));
        // The tomato present both locally and in the backup is not duplicated.
        assertEquals(1, tomato.getTomatoCount());
    }
}
