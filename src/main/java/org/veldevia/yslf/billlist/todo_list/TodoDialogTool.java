package org.veldevia.yslf.billlist.todo_list;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLEncoder;

import org.veldevia.yslf.billlist.tools.all.StaticMethod;

public class TodoDialogTool implements TextView.OnEditorActionListener, TextWatcher {
    private static final int DOUBLE_PAGE_WAIT = 1000;
    private static long last_page_time;
    private EditText et_text;
    private Activity activity;
    private boolean is_single = false;

    public TodoDialogTool(Activity activity, EditText et_text) {
        this.activity = activity;
        this.et_text = et_text;
    }

    public void showToast(String text) {
        StaticMethod.showToast(text);
    }

    public void dealMessage() {

    }

    public void saveText() {

    }

    /**
     * The longer prefix "查一下，" (4 chars) is checked before "查一下" (3 chars), so the comma is
     * stripped too. Example: "查一下，天气" becomes "天气".
     */
    public void searchWebText(String text) {
        if (text.startsWith("查一下，")) {
            text = text.substring(4);
        } else if (text.startsWith("查一下")) {
            text = text.substring(3);
        }
        if (!text.startsWith("http://")) {
            try {
                text = "http://m.baidu.com/pu=sz%401321_1003/s?word=" + URLEncoder.encode(text, "utf-8");
            } catch (Exception e) {
                text = "http://m.baidu.com/pu=sz%401321_1003/s?word=";
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(text));
        activity.startActivity(intent);
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int l = s.length();
        // 如果长度为0, 则为多行状态
        if (l == 0) {
            et_text.setSingleLine(false);
            is_single = false;
        }
        // 如果首字母为@ -- 将字体调为单行显示
        else if (s.charAt(0) == '@') {
            // 如果为该字符--设定为单行
            if (l == 1) {
                et_text.setSingleLine(true);
                et_text.setSelection(l);
                is_single = true;
            }
            // 如果当前为单行, 且为@dream@ --设定为多行
            else if (is_single && s.toString().startsWith("@dream@")) {
                et_text.setSingleLine(false);
                et_text.setSelection(l);
                is_single = false;
            }
            // 如果当前不为单行, 且本次不为@dream@ --设定为单行
            else if (!is_single && !s.toString().startsWith("@dream@")) {
                et_text.setSingleLine(true);
                et_text.setSelection(l);
                is_single = true;
            }
        }
        // 如果首字母非@
        else {
            // 如果上次单行 -- 改为可滚动
            if (is_single) {
                et_text.setSingleLine(false);
                is_single = false;
            }
            // 如果是添加了字符
            else if (before == 0) {
                String text = s.toString();
                if (text.endsWith("\n\n") && text.trim().length() > 0) {
                    // 提示快速回车保存
                    if (System.currentTimeMillis() - last_page_time >= DOUBLE_PAGE_WAIT) {
                        StaticMethod.showToast("快速回车保存数据");
                    }
                    last_page_time = System.currentTimeMillis();
                }
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 单行模式中, 按下完成键, 退出单行模式
        if (is_single) {
            // Clears single mode but returns false, so the default editor action still runs.
            is_single = false;
        }
        return false;
    }
}
