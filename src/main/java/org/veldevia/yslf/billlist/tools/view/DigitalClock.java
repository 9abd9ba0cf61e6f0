/*
 * View showing either wall-clock time or a countdown; the Runnable ticker refreshes the text and
 * then reschedules itself on a main-thread Handler for the next moment the display changes.
 * Ticking runs only while attached: attaching starts it at once and detaching removes it. The
 * countdown end is an elapsedRealtime instant, so changes to the wall clock do not shift it, and
 * the finished flag makes the listener fire once per alarm.
 */
package org.veldevia.yslf.billlist.tools.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 数字时钟：没有闹钟时显示当前时间(HH:mm:ss)，
 * 设置闹钟后倒计时显示剩余时间(mm:ss 或 H:mm:ss)，到点时通知 {@link TomatoListener} 一次
 */
public class DigitalClock extends LinearLayout {
    private static final float NORMAL_TIME_SIZE = 40;//sp
    private static final float BIG_TIME_SIZE = 80;//sp
    private static final float OTHER_TEXT_SIZE = 18;//sp

    /**
     * 倒计时结束监听
     */
    public interface TomatoListener {
        /**
         * @param time 闹钟时长（秒）
         */
        void onTomatoFinish(long time);
    }

    private TextView tv_time;
    private TextView tv_other;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TomatoListener listener;

    private long end_time = 0;//倒计时结束的时刻(elapsedRealtime)，0表示没有闹钟
    private int alarm_seconds = 0;//闹钟时长（秒）
    private boolean finished = false;//已通知结束

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updateTime();
            scheduleTick();
        }
    };

    public DigitalClock(Context context) {
        super(context);
        init(context);
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        tv_time = new TextView(context);
        tv_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, NORMAL_TIME_SIZE);
        tv_time.setTextColor(Color.WHITE);
        tv_time.setGravity(Gravity.CENTER);
        addView(tv_time, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tv_other = new TextView(context);
        tv_other.setTextSize(TypedValue.COMPLEX_UNIT_SP, OTHER_TEXT_SIZE);
        tv_other.setTextColor(Color.WHITE);
        tv_other.setGravity(Gravity.CENTER);
        tv_other.setVisibility(View.GONE);
        addView(tv_other, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Fills the text at construction so it is not blank before the first tick.
        updateTime();
    }

    public void setTomatoListener(TomatoListener l) {
        listener = l;
    }

    /**
     * 使用大号数字
     */
    public void setBigTime() {
        tv_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, BIG_TIME_SIZE);
    }

    /**
     * 时间下方的一行文字，空则隐藏
     */
    public void setOtherText(String text) {
        tv_other.setText(text);
        tv_other.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * 开始倒计时
     *
     * @param seconds 时长（秒），不大于0则取消闹钟，恢复显示当前时间
     */
    public void setAlarmTime(int seconds) {
        if (seconds > 0) {
            alarm_seconds = seconds;
            // The 1000L keeps the multiplication in long, so 3,000,000 seconds do not overflow int
            // as milliseconds.
            end_time = SystemClock.elapsedRealtime() + seconds * 1000L;
        } else {
            alarm_seconds = 0;
            end_time = 0;
        }
        // Reset so a new alarm, even of the same length, can notify again.
        finished = false;
        updateTime();
        // While detached, onAttachedToWindow starts ticking later, so only an attached clock
        // schedules here.
        if (ViewCompat.isAttachedToWindow(this)) {
            scheduleTick();
        }
    }

    /**
     * 立即刷新显示，倒计时结束时通知监听器（只通知一次）
     */
    public void updateTime() {
        if (end_time == 0) {
            Calendar c = Calendar.getInstance();
            tv_time.setText(String.format(Locale.US, "%02d:%02d:%02d",
                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
            return;
        }
        long left = end_time - SystemClock.elapsedRealtime();
        // 向上取整：刚开始显示完整时长，剩余0秒时结束
        long seconds = left <= 0 ? 0 : (left + 999) / 1000;
        // 1500 ms left shows 2 s, 1000 ms shows 1, 1 ms still shows 1, and 0 or less shows 0 and
        // finishes.
        tv_time.setText(formatLeft(seconds));
        if (left <= 0 && !finished) {
            finished = true;
            if (listener != null) {
                // Reports the configured length, not the time that actually passed.
                listener.onTomatoFinish(alarm_seconds);
            }
        }
    }

    /**
     * 3725 s gives 1:02:05, while 125 s gives 02:05 without an hour field.
     */
    private static String formatLeft(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * 在下一次显示变化（整秒）时刷新
     */
    private void scheduleTick() {
        long delay;
        if (end_time != 0 && !finished) {
            long left = end_time - SystemClock.elapsedRealtime();
            if (left <= 0) {
                delay = 0;//已到点，马上刷新
            } else {
                // The fraction of a second left is when the rounded-up display next drops: with
                // 2300 ms left it shows 3, and the refresh after 300 ms shows 2.
                delay = left % 1000;
                if (delay == 0) {
                    // Exactly on a second boundary, wait a full second rather than posting with no
                    // delay.
                    delay = 1000;
                }
            }
        } else {
            // For the wall clock, and after the countdown has finished, ticks align to the next
            // whole second: 400 ms into a second waits 600 ms.
            delay = 1000 - System.currentTimeMillis() % 1000;
        }
        // Removing first keeps only one pending ticker, even when setAlarmTime and the ticker both
        // schedule.
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, delay);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears any pending tick, then runs one at once to refresh the display and start the
        // cycle.
        handler.removeCallbacks(ticker);
        ticker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }
}
