/*
 * Exercises the settings screen and the help screen it opens. The first test checks the settings
 * title, the update check and the about dialog. It also checks that the default-tab choice is
 * saved only when the screen is destroyed. The second test opens help from settings and closes it
 * with a rightward drag across its sliding content.
 */
package org.veldevia.yslf.billlist.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.veldevia.yslf.billlist.R;

/** Settings, help, update check, about, and the swipe that closes titled sliding screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuSetTest {

    @Test
    public void settingsSaveDefaultTabCheckUpdateAndShowAbout() {
        ActivityController<MenuSet> c = Robolectric.buildActivity(MenuSet.class).setup();
        MenuSet set = c.get();
        assertEquals("系统设置", ((TextView) set.findViewById(R.id.top_text)).getText().toString());
        Spinner spinner = set.findViewById(R.id.menu_set_spinner);
        // With nothing saved, the spinner shows 待办 at index 1, the same default that MainMain
        // starts on.
        assertEquals("待办", spinner.getSelectedItem().toString());

        set.findViewById(R.id.menu_set_btn_update).performClick();
        // The toast is read without idling, so the update answer is shown synchronously.
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        set.findViewById(R.id.menu_set_btn_about).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("关于", ((TextView) about.findViewById(R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) about.findViewById(android.R.id.message)).getText().toString().contains("软件版本"));
        about.dismiss();

        spinner.setSelection(2);
        assertEquals(1, MenuSet.getMainTabIndex()); // saved only on leaving
        // Driving the activity through pause, stop and destroy stores the choice, and a reopened
        // screen reads it back.
        c.pause().stop().destroy();
        assertEquals(2, MenuSet.getMainTabIndex());
        Spinner again = Robolectric.buildActivity(MenuSet.class).setup().get().findViewById(R.id.menu_set_spinner);
        assertEquals("番茄", again.getSelectedItem().toString());
    }

    @Test
    public void helpOpensFromSettingsAndASwipeToTheRightClosesIt() {
        MenuSet set = Robolectric.buildActivity(MenuSet.class).setup().get();
        set.findViewById(R.id.menu_set_btn_help).performClick();
        // Help is built from the intent that settings started, as the system would do.
        MenuHelp help = Robolectric.buildActivity(MenuHelp.class,
                shadowOf(set).getNextStartedActivity()).setup().get();
        assertEquals("帮助", ((TextView) help.findViewById(R.id.top_text)).getText().toString());
        ArrayList<View> found = new ArrayList<>();
        help.getWindow().getDecorView().findViewsWithText(found, "YES清单分为三页", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // isShown confirms the text is visible on screen and not only present in the view tree.
        assertTrue(found.get(0).isShown());

        // a finger drags the content from its left edge across the screen
        View content = help.getSlidingMenu().getContent();
        // The drag distances scale with the content's real width, so layout must already be
        // complete.
        int width = content.getWidth();
        assertTrue(width > 0);
        long t = SystemClock.uptimeMillis();
        // x = 5 puts the touch at the left edge of the content.
        help.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 200, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move adds width/12 and 10 ms. The tenth move reaches 5 + 10*width/12, for
            // example 271 px for a width of 320 px, about 85% of the way across.
            help.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 5 + i * width / 12, 200, 0));
            // The drag by itself never finishes the screen.
            assertFalse(help.isFinishing());
        }
        help.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 5 + 10 * width / 12, 200, 0));
        // Help finishes only after the finger lifts and a second of looper time lets the posted
        // work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(help.isFinishing());
    }
}
