/*
 * Password-change form. A click on the confirm button runs checkInput, which validates the old,
 * new and repeated passwords and stores the first two in fields. alertPass then posts them
 * together with the stored username. On a "1" reply it saves the new password locally and closes
 * the screen. The request callback reads str_pass_old and str_pass, so a valid checkInput must
 * come before each alertPass.
 */
package org.veldevia.yslf.billlist.menu;

import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.tools.all.StaticMethod;
import org.veldevia.yslf.billlist.tools.base.BaseTSActivity;
import org.veldevia.yslf.billlist.tools.connect.ConnectList;
import org.veldevia.yslf.billlist.tools.connect.ConnectListener;
import org.veldevia.yslf.billlist.tools.connect.ServerURL;

public class UserAlertPass extends BaseTSActivity {

    private EditText et_pass_old;
    private EditText et_pass;
    private EditText et_pass2;

    private TextInputLayout bg_pass_old;
    private TextInputLayout bg_pass;
    private TextInputLayout bg_pass2;

    private Button btn_alert;

    /**
     * Set by checkInput and read later inside the request callback. They hold valid values only
     * after checkInput returns true.
     */
    private String str_pass_old;
    private String str_pass;

    @Override
    protected void afterCreate() {
        setTitle("修改密码");
        showBackButton();
        initView();
    }

    private void initView() {
        et_pass_old = bind(R.id.reg_et_pass_old);
        et_pass = bind(R.id.reg_et_pass);
        et_pass2 = bind(R.id.reg_et_pass2);

        bg_pass_old = bind(R.id.reg_bg_pass_old);
        bg_pass = bind(R.id.reg_bg_pass);
        bg_pass2 = bind(R.id.reg_bg_pass2);

        btn_alert = bind(R.id.reg_btn_sure);
    }

    /**
     * Checks the fields top to bottom and stops at the first failure, so at most one new error is
     * shown. A passing field has its error cleared. For example, an empty old password sets only
     * that error and leaves the other two fields as they were.
     */
    private boolean checkInput() {
        str_pass_old = et_pass_old.getText().toString();
        if (TextUtils.isEmpty(str_pass_old)) {
            bg_pass_old.setError("密码不能为空");
            return false;
        } else if (!UserTool.isNamePassSafe(str_pass_old)) {
            bg_pass_old.setError("密码含有非法字符");
            return false;
        } else {
            bg_pass_old.setError(null);
        }
        str_pass = et_pass.getText().toString();
        if (TextUtils.isEmpty(str_pass)) {
            bg_pass.setError("密码不能为空");
            return false;
        } else if (!UserTool.isNamePassSafe(str_pass)) {
            bg_pass.setError("密码含有非法字符");
            return false;
        } else {
            bg_pass.setError(null);
        }
        String str_pass2 = et_pass2.getText().toString();
        if (TextUtils.isEmpty(str_pass2)) {
            bg_pass2.setError("重复密码不能为空");
            return false;
        } else if (!UserTool.isNamePassSafe(str_pass2)) {
            bg_pass2.setError("重复密码含有非法字符");
            return false;
        } else if (!str_pass2.equals(str_pass)) {
            bg_pass2.setError("两次密码不一致");
            return false;
        } else {
            bg_pass2.setError(null);
        }
        return true;
    }

    private void alertPass() {
        // Disabled while the request is in flight to block repeat submissions. onResponse
        // re-enables it on every outcome.
        btn_alert.setEnabled(false);
        StaticMethod.POST(ServerURL.ALERT_PASS, new ConnectListener() {
            @Override
            public ConnectList setParam(ConnectList connectList, int connectTag) {
                String[] user = UserTool.getUser(UserAlertPass.this);
                connectList.put("user.username", user[0]);
                // The old password comes from the input, not from the stored credentials.
                connectList.put("user.userpass", str_pass_old);
                // The new password is sent under the "user.usernick" key.
                connectList.put("user.usernick", str_pass);
                return connectList;
            }

            @Override
            public void onResponse(String s, int connectTag) {
                btn_alert.setEnabled(true);
                // A null reply means a network error, "1" means success, and any other string
                // means failure.
                if (s == null) showToast("网络错误");
                else if (s.equals("1")) {
                    String[] user = UserTool.getUser(UserAlertPass.this);
                    // Keeps the stored username and third element and replaces only the password,
                    // so later logins such as MenuSync's use the new one.
                    UserTool.saveUser(UserAlertPass.this, user[0], str_pass, user[2]);
                    showToast("修改成功");
                    finish();
                } else showToast("修改失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_btn_sure:
                // The request is sent only when every field passes.
                if (!checkInput()) return;
                alertPass();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_alert_pass;
    }

    @Override
    public void showContextMenu() {
        // do nothing
    }
}
