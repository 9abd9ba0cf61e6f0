/*
 * Shows the signed-in user's nickname and offers three actions: edit the nickname, open
 * UserAlertPass, or sign out. Editing runs in two steps. onClick builds a dialog and keeps its
 * EditText in edit_dialog. alertNick then checks the text, posts it, and on the reply "1" saves it
 * through UserTool. Signing out stores empty strings for every user field and closes the screen.
 */
package org.veldevia.yslf.billlist.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.tools.all.StaticMethod;
import org.veldevia.yslf.billlist.tools.base.BaseTSActivity;
import org.veldevia.yslf.billlist.tools.connect.ConnectList;
import org.veldevia.yslf.billlist.tools.connect.ConnectListener;
import org.veldevia.yslf.billlist.tools.connect.ServerURL;

/**
 * 用户信息
 */
public class UserInfo extends BaseTSActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.user_info;
    }

    @Override
    protected void afterCreate() {
        setTitle("用户信息");
        showBackButton();
        initView();
    }

    private void initView() {
        ((TextView) bind(R.id.info_tv_name)).setText(UserTool.getUserNick());

        bind(R.id.info_btn_nick);
        bind(R.id.info_btn_pass);
        bind(R.id.info_btn_exit);
    }

    /**
     * Set each time the nickname dialog opens; alertNick reads it, so it only works after that
     * dialog exists.
     */
    private EditText edit_dialog;
    /**
     * A field so the network callback can both send it and save it.
     */
    private String nick_new;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_btn_nick:
                View view = getLayoutInflater().inflate(R.layout.todoact_dialog, null);
                edit_dialog = view.findViewById(R.id.todo_act_dia_edit);
                edit_dialog.setText(UserTool.getUserNick());
                edit_dialog.setSelection(edit_dialog.getText().length());
                // The confirm-labelled button is the negative one and is the only path to
                // alertNick; setCancelable(false) blocks back-key or outside dismissal.
                new AlertDialog.Builder(this).setTitle("修改昵称").setView(view)
                        .setCancelable(false).setPositiveButton("取消", null)
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertNick();
                            }
                        }).show();
                break;
            case R.id.info_btn_pass:
                startActivity(new Intent(this, UserAlertPass.class));
                break;
            case R.id.info_btn_exit:
                // With username stored as "" rather than null, UserTool.isLogin returns false
                // afterwards.
                UserTool.saveUser(this, "", "", "");
                finish();
                break;
        }
    }

    private void alertNick() {
        // Trimmed first, so "  Tom " is checked and sent as "Tom".
        nick_new = edit_dialog.getText().toString().trim();
        String str = UserTool.checkNickName(nick_new);
        if (str != null) {
            StaticMethod.showToast(str);
            return;
        }

        StaticMethod.POST(ServerURL.ALERT_NICK, new ConnectListener() {
            @Override
            public ConnectList setParam(ConnectList connectList, int times) {
                connectList.put("user.username", UserTool.getUser(UserInfo.this)[0]);
                connectList.putEncode("user.usernick", nick_new);
                return connectList;
            }

            @Override
            public void onResponse(String response, int times) {
                if (response == null) {
                    showToast("网络错误");
                } else if (response.equals("1")) {
                    // Name and password stay as stored and only the nickname changes, which also
                    // updates the cache behind getUserNick.
                    String[] user = UserTool.getUser(UserInfo.this);
                    UserTool.saveUser(UserInfo.this, user[0], user[1], nick_new);
                    showToast("修改成功");
                    finish();
                } else {
                    showToast("修改失败");
                }
            }
        });
    }

    @Override
    public void showContextMenu() {
    }
}
