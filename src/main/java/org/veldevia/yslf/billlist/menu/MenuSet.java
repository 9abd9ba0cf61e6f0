/*
 * Settings screen where the user picks which main tab opens by default, and which links to help,
 * an update check through the Baidu auto-update SDK, and an About dialog. initView selects the
 * spinner row from the stored tab index. The choice is written back only in onDestroy. The static
 * getMainTabIndex lets other screens read the setting without an instance.
 */
package org.veldevia.yslf.billlist.menu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.allmain.BLApplication;
import org.veldevia.yslf.billlist.tools.base.BaseTSActivity;
import org.veldevia.yslf.billlist.tools.utils.ShareTool;

public class MenuSet extends BaseTSActivity {

    private Spinner spinner;

    /**
     * Preferences file that holds the "main_tab_index" int.
     */
    private static final String SET_SAVE_PATH = "set_save_path";
    public static int getMainTabIndex() {
        SharedPreferences sp = ShareTool.getShared(BLApplication.getInstance(), SET_SAVE_PATH);
        // Returns 1 when nothing has been saved yet.
        return sp.getInt("main_tab_index", 1);
    }
    private void saveMainTabIndex(int pos) {
        // Only 0 to 2 are stored. For example, -1, which Spinner returns as its invalid position
        // when nothing is selected, leaves the saved value unchanged.
        if (pos < 0 || pos > 2) return;
        ShareTool.getEditor(this, SET_SAVE_PATH).putInt("main_tab_index", pos).apply();
    }

    @Override
    protected void afterCreate() {
        setTitle("系统设置");
        showBackButton();

        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.menu_set;
    }

    private void initView() {
        spinner = bind(R.id.menu_set_spinner);

        ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(this, R.array.tabs, R.layout.menu_set_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Spinner rows and the stored index share the same numbering, so the saved value selects
        // its row directly.
        spinner.setSelection(getMainTabIndex());

        // The views returned by bind are not kept here; onClick dispatches on these three ids.
        bind(R.id.menu_set_btn_help);
        bind(R.id.menu_set_btn_update);
        bind(R.id.menu_set_btn_about);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_set_btn_help:
                startActivity(new Intent(this, MenuHelp.class));
                break;
            case R.id.menu_set_btn_update:
                checkForUpdate();
                break;
            case R.id.menu_set_btn_about:
                showAboutDialog();
                break;
        }
    }

    private void checkForUpdate() {
        BDAutoUpdateSDK.cpUpdateCheck(this, new CPCheckUpdateCallback() {
            @Override
            public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
                // Both values null means no newer version was reported. Otherwise the SDK's own
                // update UI takes over.
                if (info == null && infoForInstall == null) {
                    showToast("已是最新版本");
                } else {
                    BDAutoUpdateSDK.uiUpdateAction(MenuSet.this, null);
                }
            }
        });
    }

    private void showAboutDialog() {
        StringBuilder sb = new StringBuilder();
        sb.append("软件名称：YES清单");
        sb.append("\n");
        sb.append("软件版权：示例作者");
        sb.append("\n");
        sb.append("软件版本：2.0.0");

        new AlertDialog.Builder(this)
                .setTitle("关于")
                .setMessage(sb.toString())
                .setPositiveButton("确定", null)
                .show();
    }

    @Override
    public void showContextMenu() {
        // do nothing
    }

    @Override
    protected void onDestroy() {
        // Saving here, before super, stores the selection whenever the screen is destroyed, rather
        // than on each spinner change.
        saveMainTabIndex(spinner.getSelectedItemPosition());
        super.onDestroy();
    }
}
