/*
 * Creates an account from four fields: name, nickname, password and a repeated password.
 * checkInput checks them top to bottom, marks the first bad one and stores the accepted values in
 * str_name, str_nick and str_pass. register posts those values and, on the reply "1", saves them
 * as the current user. The login button swaps to UserLogin the same way UserLogin swaps to this
 * screen.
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

/**
 * 账户注册
 */
public class UserRegister extends BaseTSActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.user_register;
    }

    @Override
    protected void afterCreate() {
        setTitle("注册");
        showBackButton();
        initView();
    }

    private EditText et_name, et_nick, et_pass, et_pass2;
    private TextInputLayout bg_name, bg_nick, bg_pass, bg_pass2;
    private Button btn_register;

    private void initView() {
        et_name = bind(R.id.reg_et_name);
        et_nick = bind(R.id.reg_et_nick);
        et_pass = bind(R.id.reg_et_pass);
        et_pass2 = bind(R.id.reg_et_pass2);
        bg_name = bind(R.id.reg_bg_name);
        bg_nick = bind(R.id.reg_bg_nick);
        bg_pass = bind(R.id.reg_bg_pass);
        bg_pass2 = bind(R.id.reg_bg_pass2);
        btn_register = bind(R.id.reg_btn_register);
        bind(R.id.reg_btn_login);
    }

    /**
     * Written only by checkInput; register's callback reads them, so checkInput must succeed
     * first.
     */
    private String str_name, str_nick, str_pass;

    /**
     * Returns true only when every field passes. Each field's error is cleared once it passes, so
     * at most one field shows an error.
     */
    private boolean checkInput() {
        str_name = et_name.getText().toString();
        if (TextUtils.isEmpty(str_name)) {
            bg_name.setError("账号不能为空");
            return false;
        } else if (!UserTool.isNamePassSafe(str_name)) {
            bg_name.setError("账号含有非法字符");
            return false;
        }
        bg_name.setError(null);
        // Unlike the nickname edit in UserInfo, this value is not trimmed, so "Tom " fails the
        // nickname pattern because of the space.
        str_nick = et_nick.getText().toString();
        String result = UserTool.checkNickName(str_nick);
        if (result != null) {
            bg_nick.setError(result);
            return false;
        }
        bg_nick.setError(null);
        str_pass = et_pass.getText().toString();
        if (TextUtils.isEmpty(str_pass)) {
            bg_pass.setError("密码不能为空");
            return false;
        } else if (!UserTool.isNamePassSafe(str_pass)) {
            bg_pass.setError("密码含有非法字符");
            return false;
        }
        bg_pass.setError(null);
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
        }
        bg_pass2.setError(null);
        return true;
    }

    private void register() {
        // Stays disabled until the server replies, so double taps do not send two registrations.
        btn_register.setEnabled(false);
        StaticMethod.POST(ServerURL.REGISTER, new ConnectListener() {
            @Override
            public ConnectList setParam(ConnectList connectList, int times) {
                connectList.put("user.username", str_name);
                connectList.put("user.userpass", str_pass);
                // The nickname is added with putEncode, while name and password are added with
                // plain put.
                connectList.putEncode("user.usernick", str_nick);
                return connectList;
            }

            @Override
            public void onResponse(String response, int times) {
                btn_register.setEnabled(true);
                if (response == null) {
                    showToast("网络错误");
                } else if (response.equals("1")) {
                    UserTool.saveUser(UserRegister.this, str_name, str_pass, str_nick);
                    showToast("注册成功");
                    finish();
                } else {
                    showToast("注册失败。账号重复");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_btn_register:
                if (checkInput()) {
                    register();
                }
                break;
            case R.id.reg_btn_login:
                startActivity(new Intent(this, UserLogin.class));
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
