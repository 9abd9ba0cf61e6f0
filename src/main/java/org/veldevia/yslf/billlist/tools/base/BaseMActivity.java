/*
 * Wraps the activity's layout in a left sliding menu run by SlidingActivityHelper, sets the menu
 * up before BaseActivity's own setup runs, and routes content and view lookups through the menu.
 * The menu key toggles the menu. The back key needs two presses to exit, and a null KeyEvent
 * stands for a swipe gesture. dispatchTouchEvent tracks horizontal drags only while the menu is
 * showing. This lets the above view follow the finger and snap open or closed, and lets a fast
 * right swipe take the same exit path as back.
 */
package org.veldevia.yslf.billlist.tools.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.tools.utils.NoActivity;
import org.veldevia.yslf.billlist.tools.view.slide_menu.SlidingMenu;
import org.veldevia.yslf.billlist.tools.view.slide_menu.app.SlidingActivityHelper;

/**
 * 带侧拉菜单的activity父类，创建控制菜单
 */
public abstract class BaseMActivity extends BaseActivity {
    private long last_back_time = 0;//上一次按下返回键的时间
    private int x_menu = 0;//按下时上层视图的横向偏移量
    private float x_down = 0; //触摸动作按下时的横向坐标
    private float x_move = 0; //手指自按下以来移动的总横向距离
    private float x_change = 0; //最近一次移动的横向变化量
    private float x_last = 0; //记录上一次移动的横向坐标

    //滑动菜单
    private SlidingMenu mSlidingMenu;
    /**
     * Owns the SlidingMenu; the toggle and show methods below only delegate to it.
     */
    private SlidingActivityHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the helper, menu and both layouts are in place first;
        // BaseActivity.onCreate then calls setContentView(getLayoutId()) through the override
        // below, builds the EasyView and calls afterCreate.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //滑动菜单
        mHelper = new SlidingActivityHelper(this);
        mHelper.onCreate(null);

        mSlidingMenu = getSlidingMenu();

        setBehindContentView(getMenuLayoutId());//设置侧拉菜单所使用的布局文件
        setContentView(getLayoutId());//设置基本模板所使用的布局文件
        mSlidingMenu.setActionBarInclude(false);
        mSlidingMenu.setShadowWidth(10);
        mSlidingMenu.setShadowDrawable(R.drawable.slide_shadow);
        mSlidingMenu.setBehindOffset(200);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        super.onCreate(savedInstanceState);
    }

    /**
     * Precondition: mSlidingMenu must already be set, as onCreate does. The inner call is the View
     * overload, so it does not recurse, and the inflated layout becomes the menu's above content.
     */
    @Override
    public void setContentView(int id) {
        View v = getLayoutInflater().inflate(id, null);
        mSlidingMenu.setContent(v);
        setContentView(mSlidingMenu);
        mHelper.registerAboveContentView(v, null);
    }

    /**
     * Falls back to the helper's lookup when the window lookup yields null.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v != null)
            return v;
        return mHelper.findViewById(id);
    }

    public void setBehindContentView(int id) {
        mHelper.setBehindContentView(getLayoutInflater().inflate(id, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public SlidingMenu getSlidingMenu() {
        return mHelper.getSlidingMenu();
    }

    public void toggle() {
        mHelper.toggle();
    }

    public void showContent() {
        mHelper.showContent();
    }

    public void showMenu() {
        mHelper.showMenu();
    }

    public void showSecondaryMenu() {
        mHelper.showSecondaryMenu();
    }

    /**
     * Two back releases within 1000 ms exit. A release at 5000 ms after one at 0 only shows a
     * toast and stores 5000; one at 5600 is 600 ms later and finishes. Back always returns true,
     * while the menu key toggles and then falls through.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //event==null表示手指滑动返回，所以需要允许处理event为null时的情况
        if (event != null && mHelper.onKeyUp(keyCode, event))
            return true;

        if (keyCode == KeyEvent.KEYCODE_MENU)//若是菜单键，则控制滑动菜单的开关
            toggle();
        else if (keyCode == KeyEvent.KEYCODE_BACK)//若是返回键，则退出
        {
            if (System.currentTimeMillis() - last_back_time > 1000)//距上次按下返回键超过1s
                if (event != null)
                    showToast("\u518d\u6309\u4e00\u6b21\u9000\u51fa");
                else
                    showToast("\u518d\u6b21\u6ed1\u52a8\u9000\u51fa");
            else//最后一次按下返回退出
            {
                if(event==null) {
                    //启动空白Activity并播放滑出动画，然后结束本Activity
                    Intent intent = new Intent(this, NoActivity.class);
                    this.startActivity(intent);
                    this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

                    // super.finish() skips any finish() override in subclasses, unlike the key
                    // path below.
                    super.finish();
                }
                else
                    finish();

            }
            last_back_time = System.currentTimeMillis();
            return true;
        }

        //event==null表示手指滑动返回，不交给父类处理
        if(event==null)
            return true;
        else
            return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only acts while the menu is showing; x_menu holds the above view's scroll offset at
        // press time.
        if (!getSlidingMenu().isMenuShowing()) {

        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x_move = 0;
                    x_down = event.getX();
                    x_menu = getSlidingMenu().getViewAbove().getScrollX();
                    break;
                // A last step over 5 px and a total drag over 50 px to the right count as a swipe,
                // which is sent to onKeyUp with a null event.
                case MotionEvent.ACTION_UP:
                    //菜单打开时向右快速滑动，则按返回处理
                    if(x_change>5 && x_move>50)
                        onKeyUp(KeyEvent.KEYCODE_BACK, null);

                    // This handles a leftward drag that ended over the exposed menu. With x_menu
                    // -500, a drag below -250 (or a fast one past -50) closes the menu and a
                    // shorter one snaps back. Drags beyond 10 px are consumed so the release is
                    // not also a click.
                    if (event.getX() < -mSlidingMenu.getViewAbove().getScrollX()) {
                        //当菜单打开时，进行回弹/完全关闭菜单的判定
                        if (x_move < 0)//当是回弹的时候
                            if (x_change < -5 && x_move < -50 || x_move < x_menu / 2)//如果滑动速度很快或者滑动超过菜单偏移量的一半，则关闭菜单，否则回弹
                                showContent();
                            else
                                getSlidingMenu().getViewAbove().refreshCurrentState();
                        //当移动大于10的时候禁止向上的响应，防止菜单回弹时出现的误响应
                        if (x_move > 10 || x_move < -10)
                            return true;
                    }
                    break;
                // Moves the above view with the finger: x_menu -500 and x_move -100 give
                // scrollTo(-400).
                case MotionEvent.ACTION_MOVE:
                    x_change = event.getX() - x_last;
                    x_move = event.getX() - x_down;
                    x_last = event.getX();
                    //当菜单打开并向左滑动时，让上层视图跟随手指移动
                    //只在触摸点位于上层视图左侧时起作用
                    if (x_move < 0 && event.getX() < -mSlidingMenu.getViewAbove().getScrollX())
                        getSlidingMenu().getViewAbove().scrollTo((int) (x_menu - x_move), 0);

                    break;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /*******
     * 简单的方法
     **********/
    protected abstract int getMenuLayoutId();

    public void showToast(String title) {
        Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports up navigation as handled without doing anything else.
     */
    @Override
    public boolean onSupportNavigateUp() {
        return true;
    }
}
