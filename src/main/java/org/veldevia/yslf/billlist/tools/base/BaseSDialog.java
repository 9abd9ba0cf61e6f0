/*
 * Puts the dialog's content inside a SlidingMenu inflated from a layout, and closes the dialog
 * once that menu is fully open. The back key opens the menu instead of passing on, so back and a
 * swipe both end in onOpened, which dismisses.
 */
package org.veldevia.yslf.billlist.tools.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.tools.view.slide_menu.SlidingMenu;

/**
 * 带有侧滑功能的Dialog
 */
public abstract class BaseSDialog extends BaseDialog implements SlidingMenu.OnOpenedListener {
    //滑动菜单
    protected SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate so it exists if setContentView(int) is reached from there,
        // since that override dereferences it.
        mSlidingMenu = (SlidingMenu)LayoutInflater.from(getContext()).inflate(R.layout.slidingmenumain, null);
        // The menu is a transparent empty view, so opening it reveals whatever lies behind the
        // dialog. Opening the menu fully dismisses the dialog, which turns the slide into a
        // swipe-to-close.
        mSlidingMenu.setSlideToClose(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v != null)
            return v;
        // The null check covers lookups made before onCreate has built the menu.
        if(mSlidingMenu!=null)
            return mSlidingMenu.findViewById(id);
        else
            return null;
    }

    @Override
    public void setContentView(int id) {
        View v = getLayoutInflater().inflate(id, null);
        mSlidingMenu.setContent(v);
        // This is the View overload, so it does not recurse.
        setContentView(mSlidingMenu);
    }

    public void showContent() {
        mSlidingMenu.showContent();
    }

    public void showMenu() {
        mSlidingMenu.showMenu();
    }

    public BaseSDialog(Activity activity) {
        super(activity);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)//若是返回键，则打开侧拉列表
        {
            showMenu();
            return true;
        }
        else
            return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onOpened() {
        //侧拉菜单完全打开时关闭本窗口
        dismiss();
    }
}
