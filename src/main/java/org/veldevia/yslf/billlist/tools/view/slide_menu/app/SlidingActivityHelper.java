/*
 * Gives an ordinary Activity a sliding menu. It creates one SlidingMenu for the activity on first
 * use, places the caller's menu and content views in it, and passes open, close and toggle
 * requests through. Every method except the constructor, findViewById and onKeyUp builds the menu
 * if it is missing, so they need no particular call order.
 */
package org.veldevia.yslf.billlist.tools.view.slide_menu.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.veldevia.yslf.billlist.tools.view.slide_menu.SlidingMenu;

/**
 * 为普通Activity提供侧滑菜单：创建并持有SlidingMenu，转发打开/关闭和返回键
 */
public class SlidingActivityHelper {
    private final Activity mActivity;
    /**
     * Null until the first getSlidingMenu call; after that the same instance is returned for the
     * helper's lifetime.
     */
    private SlidingMenu mSlidingMenu;

    public SlidingActivityHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Only forces the menu to be built; the saved state is not read.
     */
    public void onCreate(Bundle savedInstanceState) {
        getSlidingMenu();
    }

    public SlidingMenu getSlidingMenu() {
        if (mSlidingMenu == null) {
            mSlidingMenu = new SlidingMenu(mActivity);
        }
        return mSlidingMenu;
    }

    /**
     * 设置下层菜单视图
     */
    public void setBehindContentView(View view, ViewGroup.LayoutParams params) {
        if (params != null) {
            view.setLayoutParams(params);
        }
        getSlidingMenu().setMenu(view);
    }

    /**
     * 登记上层内容视图，若还未放入侧滑菜单则放入
     */
    public void registerAboveContentView(View view, ViewGroup.LayoutParams params) {
        if (params != null) {
            view.setLayoutParams(params);
        }
        // Skips setContent when the view is already the content, so registering the same view
        // again only applies the new params.
        if (getSlidingMenu().getContent() != view) {
            getSlidingMenu().setContent(view);
        }
    }

    /**
     * 在侧滑菜单（菜单和内容）中查找View
     */
    public View findViewById(int id) {
        // Does not build the menu: until another call has built it, lookups return null.
        if (mSlidingMenu == null) {
            return null;
        }
        return mSlidingMenu.findViewById(id);
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }

    public void showContent() {
        getSlidingMenu().showContent();
    }

    public void showMenu() {
        getSlidingMenu().showMenu();
    }

    /**
     * 只有一个菜单，等同于showMenu
     */
    public void showSecondaryMenu() {
        getSlidingMenu().showMenu();
    }

    /**
     * 菜单打开时按返回键关闭菜单
     *
     * @return 是否已处理
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes an open menu and consumes the key. With the menu closed or never built,
        // false leaves back to the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
            showContent();
            return true;
        }
        return false;
    }
}
