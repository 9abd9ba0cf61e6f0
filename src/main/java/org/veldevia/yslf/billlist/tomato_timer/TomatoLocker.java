/*
 * Runs a full-screen, screen-on tomato countdown on a DigitalClock. The length in seconds, the
 * type and the title are read from the starting intent, and the alarm is armed only when a type is
 * given and the time is positive. When the clock reports the finish, the record is saved in
 * minutes, the phone vibrates, CODE_UPDATE is set as the result, and the activity leaves through
 * comeToTop. The FloatView added over the clock also calls comeToTop to leave, while comeToBottom
 * does nothing.
 */
package org.veldevia.yslf.billlist.tomato_timer;

import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.tools.base.BaseActivity;
import org.veldevia.yslf.billlist.tools.utils.NoActivity;
import org.veldevia.yslf.billlist.tools.view.DigitalClock;
import org.veldevia.yslf.billlist.tools.view.FloatView;

public class TomatoLocker extends BaseActivity implements FloatView.FloatViewListener, DigitalClock.TomatoListener {

    /**
     * TomatoFragment reloads its list when it receives this code.
     */
    public static final int CODE_UPDATE = 1;


    private Vibrator vibrator;
    private DigitalClock clock;
    // 番茄时长（秒）
    private int tomato_time;

    private int tomato_type;
    private String tomato_text;

    @Override
    protected void afterCreate() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Must run before initView, which reads the fields it fills.
        initMessage();
        initView();
    }

    private void initView() {
        FrameLayout ly_center = bind(R.id.tab_center_layout);
        clock = bind(R.id.tab_center_clock);

        FloatView float_view = new FloatView(this, this, false);
        ly_center.addView(float_view);

        clock.setBigTime();
        clock.setTomatoListener(this);
        // A null or empty title adds no caption.
        if (!TextUtils.isEmpty(tomato_text)) {
            clock.setOtherText("——" + tomato_text + "——");
        }
        // Without a type extra the type is -1, and the timer button passes a time of 0. In either
        // case no alarm is set and only the clock shows.
        if (tomato_type != -1 && tomato_time > 0) {
            clock.setAlarmTime(tomato_time);
        }
    }

    private void initMessage() {
        tomato_time = getIntent().getIntExtra("time", 0);
        tomato_type = getIntent().getIntExtra("type", -1);
        tomato_text = getIntent().getStringExtra("text");
    }

    @Override
    public void updateTime() {
        clock.updateTime();
    }

    @Override
    public void comeToTop() {
        // Opens NoActivity with a fade and finishes this activity.
        startActivity(new Intent(this, NoActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public void comeToBottom() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tomato_locker;
    }

    @Override
    public void onTomatoFinish(long time) {
        // 番茄时间到，记录本次番茄
        if (tomato_type == TomatoItem.TYPE_OTHER) {
            // Stored length is seconds / 60, so 1500 s is saved as 25. For the other type, the
            // title is saved as info.
            TomatoDb.getInstance().addTomatoItem(tomato_text, tomato_time / 60);
        } else {
            TomatoDb.getInstance().addTomatoItem(tomato_type, tomato_time / 60);
        }
        vibrator.vibrate(1000);
        // Set before comeToTop calls finish, so the result reaches TomatoFragment.
        setResult(CODE_UPDATE); // 告知更新列表
        comeToTop();
    }
}
