/*
 * Lets a user sign in with an account name and password, or switch to registration. Clicking login
 * checks both fields in order and stops at the first failure, showing the error on that field's
 * TextInputLayout. login then posts the values kept in str_name and str_pass. Any reply other than
 * null or "-1" is taken as the nickname and saved with the name and password through UserTool.
 */
package org.veldevia.yslf.billlist.menu;

import android.content.Intent;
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

public class UserLogin extends BaseTSActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.user_login;
    }

    @Override
    protected void afterCreate() {
        setTitle("登录");
        showBackButton();
        initView();
    }

    private EditText et_name, et_pass;
    private TextInputLayout bg_name, bg_pass;
    private Button btn_login;

    private void initView() {
        et_name = bind(R.id.login_et_name);
        et_pass = bind(R.id.login_et_pass);
        bg_name = bind(R.id.login_bg_name);
        bg_pass = bind(R.id.login_bg_pass);
        btn_login = bind(R.id.login_btn_login);
        bind(R.id.login_btn_register);
    }

    /**
     * Filled by onClick just before login runs and read later by the request callback.
     */
    private String str_name, str_pass;

    private void login() {
        // Disabled while the request is in flight, so repeated taps send only one request; the
        // callback enables it again whatever the outcome.
        btn_login.setEnabled(false);
        StaticMethod.POST(ServerURL.LOGIN, new ConnectListener() {
            @Override
            public ConnectList setParam(ConnectList connectList, int times) {
                connectList.put("user.username", str_name);
                connectList.put("user.userpass", str_pass);
                return connectList;
            }

            @Override
            public void onResponse(String response, int times) {
                btn_login.setEnabled(true);
                if (response == null) {
                    showToast("网络错误");
                } else if (response.equals("-1")) {
                    showToast("账号或密码错误");
                } else {
                    showToast("登录成功");
                    UserTool.saveUser(UserLogin.this, str_name, str_pass, response);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn_login:
                //账号密码检验
                str_name = et_name.getText().toString();
                // isNamePassSafe accepts an empty string, so emptiness must be tested separately
                // and first.
                if (TextUtils.isEmpty(str_name)) {
                    bg_name.setError("账号不能为空");
                    return;
                } else if (!UserTool.isNamePassSafe(str_name)) {
                    bg_name.setError("账号含有非法字符");
                    return;
                }
                // Clears any earlier error once the name passes, so only the current failure stays
                // visible.
                bg_name.setError(null);
                str_pass = et_pass.getText().toString();
                if (TextUtils.isEmpty(str_pass)) {
                    bg_pass.setError("密码不能为空");
                    return;
                } else if (!UserTool.isNamePassSafe(str_pass)) {
                    bg_pass.setError("密码含有非法字符");
                    return;
                }
                bg_pass.setError(null);

                login();
                break;
            case R.id.login_btn_register:
                startActivity(new Intent(this, UserRegister.class));
                // This screen closes 300 ms after the registration screen starts, not at once.
                StaticMethod.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
                break;
        }
    }

    @Override
    public void showContextMenu() {

    }
}
