/*
 * Wraps whatever layout the activity sets in a SlidingMenu configured by setSlideToClose, so
 * swiping the content right from the left edge finishes the activity. Every setContentView
 * overload ends in setContentView(View), which gives the content a background and installs the
 * menu as the real content view. getSlidingMenu creates the menu lazily, and onCreate calls it
 * before a subclass sets its layout.
 */
package org.veldevia.yslf.billlist.tools.view.slide_menu.app;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import org.veldevia.yslf.billlist.tools.view.slide_menu.SlidingMenu;

/**
 * 可向右滑动关闭的Activity：布局放在SlidingMenu的上层，下层是透明的空菜单，
 * 菜单完全打开时（内容被滑走）结束本Activity
 */
public class SlideActivity extends AppCompatActivity implements SlidingMenu.OnOpenedListener {
    //滑动菜单
    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the menu here means it exists before a subclass calls setContentView.
        getSlidingMenu();
    }

    /**
     * 第一次调用时创建侧滑菜单
     */
    public SlidingMenu getSlidingMenu() {
        if (mSlidingMenu == null) {
            mSlidingMenu = new SlidingMenu(this);
            mSlidingMenu.setSlideToClose(this);
        }
        return mSlidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        // 以窗口的内容容器为父布局来填充，布局根节点的LayoutParams才会生效
        ViewGroup parent = findViewById(android.R.id.content);
        View v = getLayoutInflater().inflate(layoutResID, parent, false);
        setContentView(v);
    }

    @Override
    public void setContentView(View view) {
        // The menu itself goes straight to the platform, which also stops the recursion from the
        // call below.
        if (view == getSlidingMenu()) {
            super.setContentView(view);
            return;
        }
        // The menu underneath is transparent, so the content needs its own background to slide
        // with it instead of leaving the window background in place.
        applyWindowBackground(view);
        getSlidingMenu().setContent(view);
        super.setContentView(getSlidingMenu());
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (view == getSlidingMenu()) {
            super.setContentView(view, params);
            return;
        }
        if (params != null) {
            // The params stay on the view so putInto reuses them inside the content holder.
            view.setLayoutParams(params);
        }
        setContentView(view);
    }

    /**
     * 内容没有背景时使用主题的窗口背景，滑动时内容整体移动
     */
    private void applyWindowBackground(View view) {
        if (view.getBackground() != null) {
            return;
        }
        // Reads the theme's windowBackground attribute; the TypedArray must be recycled, hence the
        // finally block.
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        try {
            Drawable background = a.getDrawable(0);
            if (background != null) {
                ViewCompat.setBackground(view, background);
            }
        } catch (RuntimeException e) {
            // 主题背景无法解析时保持原样
        } finally {
            a.recycle();
        }
    }

    /**
     * 菜单完全打开（内容被滑走）时结束本Activity
     */
    @Override
    public void onOpened() {
        // Runs once each time the content finishes sliding fully off screen.
        finish();
    }
}
