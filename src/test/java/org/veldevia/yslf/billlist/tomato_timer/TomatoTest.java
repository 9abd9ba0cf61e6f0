/*
 * Covers the tomato timer on MainMain's tab 2, the TomatoLocker countdown activity, and the tomato
 * list kept in TomatoDb. Tests open the tab, create a tomato through dialog picks and presses, and
 * take the TomatoLocker intent that this starts. They then build that activity from the intent,
 * advance the main looper's clock with after() to run the countdown, and hand CODE_UPDATE back to
 * MainMain so it reloads the list. Because the class config instruments TomatoFragment, its time
 * checks follow Robolectric's clock, which lets the picker tests compute "now".
 */
package org.veldevia.yslf.billlist.tomato_timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.veldevia.yslf.billlist.TestSupport.dialog;
import static org.veldevia.yslf.billlist.TestSupport.idle;
import static org.veldevia.yslf.billlist.TestSupport.pick;
import static org.veldevia.yslf.billlist.TestSupport.press;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.TestSupport;
import org.veldevia.yslf.billlist.allmain.MainMain;

/** The tomato timer and the tomato list. */
@RunWith(RobolectricTestRunner.class)
// The picker rules read System.currentTimeMillis(); instrumenting TomatoFragment hands that call to
// Robolectric's clock (SystemClock.uptimeMillis()), so "more than 120 min ahead" exists at any hour.
@Config(instrumentedPackages = "org.veldevia.yslf.billlist.tomato_timer.TomatoFragment")
public class TomatoTest {
    /**
     * Set by open(). click and list read it, so open() must come first.
     */
    private MainMain main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabases();
    }

    private TomatoFragment open() {
        // The "index" extra of 2 selects the tomato tab.
        main = Robolectric.buildActivity(MainMain.class,
                new Intent(RuntimeEnvironment.getApplication(), MainMain.class).putExtra("index", 2)).setup().get();
        shadowOf(main).clearNextStartedActivities(); // FirstRun
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TomatoFragment) return (TomatoFragment) f;
        }
        // Reached only when no TomatoFragment is attached.
        throw new AssertionError();
    }

    private void click(int id) {
        // Idles after the click so dialogs and list updates are in place before the asserts.
        main.findViewById(id).performClick();
        idle();
    }

    private ListView list() {
        return main.findViewById(R.id.tomato_list);
    }

    private String row(int i, int id) {
        // Builds a fresh row view from the adapter, so reading a row does not depend on layout
        // having run.
        return ((TextView) list().getAdapter().getView(i, null, list()).findViewById(id)).getText().toString();
    }

    private static String clock(TomatoLocker l, int child) {
        // Child 0 of the clock holds the time text and child 1 holds the label.
        return ((TextView) ((ViewGroup) l.findViewById(R.id.tab_center_clock)).getChildAt(child)).getText().toString();
    }

    private static void after(long seconds) {
        // Advances the main looper's clock and runs every task due by then, which drives the
        // countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void otherTomatoRunsOutIsStoredVibratesAndReloadsTheList() {
        open();
        click(R.id.tomato_btm_create);
        pick(3); // 其他
        ((EditText) dialog().findViewById(R.id.todo_act_dia_edit)).setText("读书");
        press(AlertDialog.BUTTON_NEGATIVE); // 确定
        press(AlertDialog.BUTTON_NEGATIVE); // 标准
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(TomatoLocker.class.getName(), start.getComponent().getClassName());
        // The standard length is 1500 seconds, which is 25 minutes.
        assertEquals(1500, start.getIntExtra("time", 0));
        assertEquals(3, start.getIntExtra("type", -1));
        assertEquals("读书", start.getStringExtra("text"));

        TomatoLocker locker = Robolectric.buildActivity(TomatoLocker.class, start).setup().get();
        // 1500 s is shown as 25:00.
        assertEquals("25:00", clock(locker, 0));
        assertEquals("——读书——", clock(locker, 1));
        // 1499 s later one second remains, so the run has not finished.
        after(1499);
        assertEquals("00:01", clock(locker, 0));
        assertFalse(locker.isFinishing());
        // The last second ends the run: the activity finishes with CODE_UPDATE, vibrates for 1000
        // ms and stores 25 minutes.
        after(1);
        assertTrue(locker.isFinishing());
        assertEquals(TomatoLocker.CODE_UPDATE, shadowOf(locker).getResultCode());
        assertEquals(1000, shadowOf((Vibrator) locker.getSystemService(Vibrator.class)).getMilliseconds());
        TomatoItem stored = TomatoDb.getInstance().getTomatoList().get(0);
        assertEquals(25, stored.getInterval());
        assertEquals("读书", stored.getInfo());

        // The list is not reloaded until the result reaches MainMain.
        assertEquals(0, list().getCount());
        shadowOf(main).receiveResult(start, TomatoLocker.CODE_UPDATE, null);
        idle();
        assertEquals(1, list().getCount());
        assertEquals("其他", row(0, R.id.tomato_item_tv_name));
        assertEquals("25分钟", row(0, R.id.tomato_item_tv_interval));
        // The info line is followed by the day label, which is "今天" for a run made today.
        assertEquals("读书\n今天", row(0, R.id.tomato_item_tv_today));
    }

    @Test
    public void titleAndPickerRulesClockButtonAndGivingUp() {
        open();
        click(R.id.tomato_btm_create);
        pick(3);
        ((EditText) dialog().findViewById(R.id.todo_act_dia_edit)).setText("12345678901");
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("内容不能超过10字符", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog() instanceof TimePickerDialog);

        // the fragment's "now" in minutes (UTC+8), see the class comment
        int now = (int) (SystemClock.uptimeMillis() / 60000) + 8 * 60;
        // now is rejected as too short and now+121 as over 120 minutes, while now+120 is accepted
        // and gives 7200 s.
        int[] picks = {now, now + 121, now + 120};
        String[] toasts = {"时间至少1分钟", "时间必须120分钟之内"};
        for (int i = 0; i < picks.length; i++) {
            click(R.id.tomato_btm_create);
            pick(0); // 学习
            // the framework picker may drop the first update after it was confirmed once: set it twice
            for (int k = 0; k < 2; k++) {
                ((TimePickerDialog) dialog()).updateTime(picks[i] / 60 % 24, picks[i] % 60);
            }
            press(AlertDialog.BUTTON_POSITIVE);
            if (i < toasts.length) {
                assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
                // A rejected pick must not start TomatoLocker.
                assertNull(shadowOf(main).getNextStartedActivity());
            }
        }
        assertEquals(7200, shadowOf(main).getNextStartedActivity().getIntExtra("time", 0));

        // The timer button starts TomatoLocker with time 0, which only shows a running clock.
        click(R.id.tomato_btm_timer);
        Intent clockOnly = shadowOf(main).getNextStartedActivity();
        assertEquals(0, clockOnly.getIntExtra("time", -1));
        TomatoLocker locker = Robolectric.buildActivity(TomatoLocker.class, clockOnly).setup().get();
        assertTrue(clock(locker, 0).matches("\\d\\d:\\d\\d:\\d\\d"));
        // Half an hour later the clock-only run has neither finished nor vibrated.
        after(1800);
        assertFalse(locker.isFinishing());
        assertEquals(0, shadowOf((Vibrator) locker.getSystemService(Vibrator.class)).getMilliseconds());

        // a swipe up past a third of the height gives up a running tomato
        Intent run = new Intent().putExtra("time", 60).putExtra("type", 0).putExtra("text", "学习");
        ActivityController<TomatoLocker> c = Robolectric.buildActivity(TomatoLocker.class, run).setup();
        // The swipe goes to child 1 of the centre layout, which lies over the clock.
        View floatView = ((ViewGroup) c.get().findViewById(R.id.tab_center_layout)).getChildAt(1);
        float h = c.get().getResources().getDisplayMetrics().heightPixels;
        // Moving from the bottom edge up to h/3 covers about two thirds of the height.
        floatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, h - 1, 0));
        floatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, h / 3, 0));
        floatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, h / 3, 0));
        assertTrue(c.get().isFinishing());
        // Giving up must not report CODE_UPDATE, so MainMain has nothing to reload.
        assertNotEquals(TomatoLocker.CODE_UPDATE, shadowOf(c.get()).getResultCode());
        c.pause().stop().destroy();
        // After teardown, waiting past the 60-second run stores nothing: entry 0 of getAllDataInfo
        // stays 0.
        after(120);
        assertEquals(0, TomatoDb.getInstance().getAllDataInfo()[0]);
    }

    @Test
    public void listNewestFirstLongPressDeleteAndMenu() {
        TomatoDb db = TomatoDb.getInstance();
        // This explicit item carries an old date and weekday, while the two-argument add stamps
        // the current time.
        db.addTomatoItem(new TomatoItem(0, TomatoItem.TYPE_WORK, 90, "2020-01-01 10:00:00", "星期三", ""));
        db.addTomatoItem(TomatoItem.TYPE_STUDY, 25);
        open();
        // The list puts the newest row first, so the study row made today leads.
        assertEquals(2, list().getCount());
        assertEquals("学习", row(0, R.id.tomato_item_tv_name));
        assertEquals("今天", row(0, R.id.tomato_item_tv_today));
        assertEquals("1小时30分钟", row(1, R.id.tomato_item_tv_interval));
        assertEquals("星期三", row(1, R.id.tomato_item_tv_today));
        // The stored time is shown without its seconds.
        assertEquals("2020-01-01 10:00", row(1, R.id.tomato_item_tv_time));

        // Only the position matters to the listener, so the view argument can be null.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        pick(0); // 删除
        assertEquals(1, list().getCount());
        assertEquals(1, db.getTomatoCount());

        click(R.id.bar_menu);
        pick(0);
        assertEquals("番茄工作法", shadowOf(dialog()).getTitle());
        // The stats still count the deleted study row, and they are unchanged after the list is
        // cleared below.
        String stats = "学习:\t\t25分钟\n工作:\t\t90分钟\n思考:\t\t0分钟\n其他:\t\t0分钟";
        click(R.id.bar_menu);
        pick(1);
        assertEquals(stats, shadowOf(dialog()).getMessage());
        click(R.id.bar_menu);
        pick(2);
        press(AlertDialog.BUTTON_POSITIVE); // 清空
        assertEquals(0, list().getCount());
        assertEquals(0, db.getTomatoCount());
        click(R.id.bar_menu);
        pick(1);
        assertEquals(stats, shadowOf(dialog()).getMessage());
    }

    @Test
    public void intervalText() {
        // Sixty minutes and under stay in minutes. At 61 and above the text switches to hours plus
        // minutes, so 120 gives "2小时0分钟".
        assertEquals("60分钟", new TomatoItem(0, 0, 60, "", "", "").getIntervalString());
        assertEquals("1小时1分钟", new TomatoItem(0, 0, 61, "", "", "").getIntervalString());
        assertEquals("2小时0分钟", new TomatoItem(0, 0, 120, "", "", "").getIntervalString());
    }
}
