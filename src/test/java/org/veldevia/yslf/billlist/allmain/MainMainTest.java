/*
 * Tests MainMain's three tabs, its options menu, the navigation drawer, the quick entry
 * notification and the back key. The helpers open the activity with an optional start index and
 * read the selected tab from both the top buttons and the pager. They also run a drawer item and
 * return the activity it started, and take the first entry of the newest menu dialog. Static state
 * is cleared before and after each test, so no result leaks into another.
 */
package org.veldevia.yslf.billlist.allmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Spinner;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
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
import org.veldevia.yslf.billlist.menu.MenuSet;
import org.veldevia.yslf.billlist.menu.MenuSync;
import org.veldevia.yslf.billlist.menu.UserInfo;
import org.veldevia.yslf.billlist.menu.UserLogin;
import org.veldevia.yslf.billlist.menu.UserTool;
import org.veldevia.yslf.billlist.todo_list.TodoDialog;

/** The main screen and the quick entry notification. */
@RunWith(RobolectricTestRunner.class)
public class MainMainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** UserTool caches the user name in a static field that outlives a test. */
    @Before
    @After
    public void reset() throws Exception {
        TestSupport.resetDatabases();
        // Clearing the cached name makes every test start logged out, which the drawer test
        // depends on.
        Field f = UserTool.class.getDeclaredField("username");
        f.setAccessible(true);
        f.set(null, null);
    }

    private MainMain open(Integer index) {
        Intent i = new Intent(app, MainMain.class);
        // Without the extra, MainMain picks its start tab by itself; a null index covers that
        // case.
        if (index != null) {
            i.putExtra("index", index);
        }
        MainMain main = Robolectric.buildActivity(MainMain.class, i).setup().get();
        shadowOf(main).clearNextStartedActivities(); // the first-run guide
        return main;
    }

    /**
     * The selected tab is the one whose top button is disabled. At most one may be disabled, and
     * the pager must show the same page.
     */
    private static int selectedTab(MainMain main) {
        int[] ids = {R.id.main_top_note, R.id.main_top_todo, R.id.main_top_tomato};
        int selected = -1;
        for (int i = 0; i < 3; i++) {
            if (!main.findViewById(ids[i]).isEnabled()) {
                assertEquals(-1, selected);
                selected = i;
            }
        }
        assertEquals(selected, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        return selected;
    }

    private static String nav(MainMain main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Idling runs any work the drawer action posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Null when the item starts no activity, as with exit.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String firstMenuItem() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.dismiss();
        // Dismissing first clears the screen for the next menu; the adapter still yields the
        // entries afterwards.
        return (String) ((AlertDialog) d).getListView().getAdapter().getItem(0);
    }

    /** The device's menu key, sent as Android does: down, then up. */
    private static void menuKey(MainMain main) {
        // Forgetting earlier dialogs lets the count below see only this key press.
        ShadowDialog.reset();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // Down and up together must open exactly one menu, not one per event.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tabsSwitchByButtonsAndSwipeAndMenuFollowsTab() {
        MainMain main = open(null);
        assertEquals(1, selectedTab(main));
        main.findViewById(R.id.bar_menu).performClick();
        assertEquals("复制", firstMenuItem());
        menuKey(main);
        assertEquals("复制", firstMenuItem());

        main.findViewById(R.id.main_top_tomato).performClick();
        // A tap on the tomato button selects index 2, and the menu follows.
        assertEquals(2, selectedTab(main));
        menuKey(main);
        assertEquals("番茄简介", firstMenuItem());

        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(0); // a swipe to the first page
        // Moving the pager alone also updates the top buttons and the menu.
        assertEquals(0, selectedTab(main));
        main.findViewById(R.id.bar_menu).performClick();
        assertEquals("全部备份", firstMenuItem());
        menuKey(main);
        assertEquals("全部备份", firstMenuItem());
    }

    @Test
    public void startTabFromIndexExtraElseSavedDefault() {
        ActivityController<MenuSet> set = Robolectric.buildActivity(MenuSet.class).setup();
        ((Spinner) set.get().findViewById(R.id.menu_set_spinner)).setSelection(2);
        // Destroying MenuSet stores the chosen default tab, index 2.
        set.pause().stop().destroy();

        // A valid index extra takes precedence over the saved default.
        assertEquals(0, selectedTab(open(0)));
        assertEquals(2, selectedTab(open(null)));
        // Indexes outside 0 to 2, such as 3 or -2, fall back to the saved default.
        assertEquals(2, selectedTab(open(3)));
        assertEquals(2, selectedTab(open(-2)));
    }

    @Test
    public void drawerOpensUserSettingsSyncAndExits() {
        MainMain main = open(null);
        // While logged out, both user and sync lead to the login screen.
        assertEquals(UserLogin.class.getName(), nav(main, R.id.nav_user));
        assertEquals(UserLogin.class.getName(), nav(main, R.id.nav_sync));
        assertEquals(MenuSet.class.getName(), nav(main, R.id.nav_set));

        // Once a user is saved, user opens the profile screen and sync opens MenuSync.
        UserTool.saveUser(app, "alice", "pw", "Alice");
        assertEquals(UserInfo.class.getName(), nav(main, R.id.nav_user));
        assertEquals(MenuSync.class.getName(), nav(main, R.id.nav_sync));
        // MenuSync is started for a result, which lets MainMain reload its lists after a restore.
        assertTrue(shadowOf(main).getNextStartedActivityForResult().requestCode >= 0); // for result

        assertFalse(main.isFinishing());
        // Exit starts nothing and finishes the activity.
        assertNull(nav(main, R.id.nav_exit));
        assertTrue(main.isFinishing());
    }

    @Test
    public void quickEntryShowsAndHidesNotificationOpeningTodoDialog() {
        MainMain main = open(null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nav(main, R.id.nav_quick);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog posts the quick entry notification.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The ongoing flag keeps the user from clearing the notification.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(TodoDialog.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Earlier starts are cleared so the next read sees only the start caused by the button.
        shadowOf(app).clearNextStartedActivities();
        // Applying the RemoteViews to a throwaway parent gives real views, and a click on the
        // button fires its pending intent.
        n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.note_show_tomato).performClick();
        Intent tomato = shadowOf(app).getNextStartedActivity(); // its button starts a quick tomato
        assertEquals(TodoDialog.class.getName(), tomato.getComponent().getClassName());
        // The extra marks this start as a quick tomato, unlike the notification's own tap.
        assertTrue(tomato.getBooleanExtra("tomato", false));

        nav(main, R.id.nav_quick);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining in the same dialog removes the notification again.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void backTwiceExitsAndOnNoteTabFirstClimbsFolders() {
        // One empty subfolder under the note root gives the note list a single entry to open.
        File folder = new File(Environment.getExternalStorageDirectory(), "TrueSelf/BillList/note_book/note/work");
        // mkdirs returns true only when it created the folder, so the storage starts without it.
        assertTrue(folder.mkdirs());
        MainMain main = open(0);
        RecyclerView notes = main.findViewById(R.id.recyclerView);
        notes.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notes.getAdapter().getItemCount()); // inside the empty folder

        main.onBackPressed(); // climbs up to the root
        shadowOf(Looper.getMainLooper()).idle();
        // On the note tab, back leaves the folder first: the root shows its one entry again and no
        // exit toast appears.
        assertEquals(1, notes.getAdapter().getItemCount());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // At the root, the first back only warns.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // A second back straight after finishes the activity.
        assertTrue(main.isFinishing());
    }
}
