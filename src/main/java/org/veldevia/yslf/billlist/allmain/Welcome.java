/*
 * Launch screen that asks for storage permission and then opens MainMain, whether or not the
 * permission was granted.
 */
package org.veldevia.yslf.billlist.allmain;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.tools.all.StaticMethod;
import org.veldevia.yslf.billlist.tools.base.BaseActivity;
import org.veldevia.yslf.billlist.tools.utils.PermissionsTools;

public class Welcome extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.main_welcome;
    }

    @Override
    protected void afterCreate() {
        // If the permission is already granted this returns true and moves on at once; otherwise
        // the answer arrives in onRequestPermissionsResult.
        if (PermissionsTools.verifyStoragePermissions(this)){
            startMain();
        }
    }

    private void startMain() {
        startActivity(new Intent(this, MainMain.class));
        // Finishing removes this screen, so pressing back on the main screen does not return here.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionsTools.isStoragePermissions(requestCode)) {
            // An empty result counts as denied, and only the first entry is checked. A denial
            // shows two warning toasts but still continues to the main screen.
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                StaticMethod.showToast("存储卡读写权限获取失败");
                StaticMethod.showToast("记事本功能被禁用");
            }
            startMain();
        }
    }
}
