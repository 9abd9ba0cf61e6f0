/*
 * Runs a three-page swipeable introduction and records, in shared preferences, that it has been
 * seen. afterCreate fills the pager with three image fragments, then attaches a listener that
 * closes the screen when the last page is selected. The back and menu keys also move forward one
 * page. The static isFirstRun lets other code check the flag without an instance of this activity.
 */
package org.veldevia.yslf.billlist.menu;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.allmain.BLApplication;
import org.veldevia.yslf.billlist.tools.base.BaseActivity;
import org.veldevia.yslf.billlist.tools.base.EasyFragmentAdapter;
import org.veldevia.yslf.billlist.tools.utils.ShareTool;

public class FirstRun extends BaseActivity {

    private ViewPager viewpager;

    /**
     * Preferences file that holds the single "first_run" flag, read by isFirstRun and cleared by
     * endFirstRun.
     */
    private static final String FIRST_RUN_SAVE = "first_run_save";
    public static boolean isFirstRun() {
        SharedPreferences sp = ShareTool.getShared(BLApplication.getInstance(), FIRST_RUN_SAVE);
        // The default is true, so a fresh install, where the key has never been written, reports a
        // first run.
        return sp.getBoolean("first_run", true);
    }
    private void endFirstRun() {
        ShareTool.getEditor(this, FIRST_RUN_SAVE).putBoolean("first_run", false).apply();
    }

    @Override
    protected void afterCreate() {
        // initView must run first because initListener attaches to the viewpager field that
        // initView assigns.
        initView();
        initListener();
    }

    private void initView() {
        final List<Fragment> listFragment = new ArrayList<>();
        FirstRunFragment f1 = new FirstRunFragment(R.drawable.first_run_img_1);
        FirstRunFragment f2 = new FirstRunFragment(R.drawable.first_run_img_2);
        FirstRunFragment f3 = new FirstRunFragment(R.drawable.first_run_img_3);
        listFragment.add(f1);
        listFragment.add(f2);
        listFragment.add(f3);

        viewpager = findViewById(R.id.firstrun_viewpager);

        viewpager.setAdapter(new EasyFragmentAdapter(this, listFragment));
    }

    public void initListener() {
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Position 2 is the third and last fragment, so reaching it by swipe or by key
                // clears the flag and closes the screen.
                if (position == 2) {
                    endFirstRun();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 菜单键或返回键翻到下一页
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
            int index = viewpager.getCurrentItem();
            if (index >= 2) {
                // On the last page these keys are not consumed and fall through to the default
                // handling.
                return super.onKeyDown(keyCode, event);
            } else {
                // For example, on page 0 the key moves to page 1 and returning true consumes the
                // event.
                viewpager.setCurrentItem(index + 1);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.start_firstrun;
    }
}
