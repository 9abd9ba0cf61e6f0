/*
 * Help screen built on BaseTSActivity: getLayoutId supplies menu_help, afterCreate then sets the
 * title and the back button, and showContextMenu is overridden so no context menu appears.
 */
package org.veldevia.yslf.billlist.menu;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.tools.base.BaseTSActivity;

/**
 * 帮助
 */
public class MenuHelp extends BaseTSActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.menu_help;
    }

    @Override
    protected void afterCreate() {
        setTitle("帮助");
        showBackButton();
    }

    @Override
    public void showContextMenu() {
        // do nothing
    }
}
