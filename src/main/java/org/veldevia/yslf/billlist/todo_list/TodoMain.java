/*
 * Activity hosting the to-do fragment declared in its layout. It sets a translucent status bar,
 * keeps the action bar out of the sliding menu, applies TopbarTransHelper, and then looks up the
 * fragment by id.
 */
package org.veldevia.yslf.billlist.todo_list;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.WindowManager;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.tools.base.BaseSActivity;
import org.veldevia.yslf.billlist.tools.utils.TopbarTransHelper;

public class TodoMain extends BaseSActivity {
    private TodoFragment tabLeft;

    @Override
    protected int getLayoutId() {
        return R.layout.todo_main;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void afterCreate() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        getSlidingMenu().setActionBarInclude(false);
        TopbarTransHelper.assistActivity(this);

        tabLeft = (TodoFragment) getSupportFragmentManager().findFragmentById(R.id.todo_main_frag);
    }
}
