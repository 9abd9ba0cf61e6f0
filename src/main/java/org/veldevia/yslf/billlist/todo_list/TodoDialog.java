package org.veldevia.yslf.billlist.todo_list;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.allmain.MainMain;
import org.veldevia.yslf.billlist.tomato_timer.TomatoLocker;
import org.veldevia.yslf.billlist.tools.all.StaticMethod;
import org.veldevia.yslf.billlist.tools.base.BaseActivity;
import org.veldevia.yslf.billlist.tools.utils.ShareTool;
import org.veldevia.yslf.billlist.tools.view.SpringScrollView;

/**
 * 添加待办事项对话框
 */
public class TodoDialog extends BaseActivity
    implements SpringScrollView.OverScrollTinyListener {

    /**
     * Key under which ShareTool keeps unsaved input; onDestroy writes it and afterCreate reads it.
     */
    private static final String DANGER_SAVE_PATH = "todo_dialog_danger_new";
    /**
     * Window in milliseconds within which two actions count as a double action in isDoubleTime.
     */
    private static final int DOUBLE_PAGE_WAIT = 1000;
    /**
     * Static, so it outlives one dialog instance within the process; set by title taps, blank-line
     * insertions, scroll releases and blank submits.
     */
    private static long last_page_time;
    private TextView tv_title;
    private EditText et_text;

    /**
     * Mirrors the field's current single-line state, so the watcher only calls setSingleLine when
     * the mode actually changes.
     */
    private boolean is_single = false;
    // 记录更改之前的数据
    private String old_text = "";
    // 非正常退出时保存输入内容
    private boolean is_danger = false;
    // 传入的ID
    private int id = -1;
    // 番茄时钟类型
    private int tomato_type;
    /**
     * Used here only for the web search on a long press of the sure button.
     */
    private TodoDialogTool todoTool;
    /**
     * Built on first use and kept; later calls only update its preset time.
     */
    private TimePickerDialog pickerDialog;
    /**
     * Farthest over-scroll distance of the current gesture; its sign gives the direction, and 0
     * means nothing was recorded yet. Reset on release.
     */
    private int last_scroll_distance = 0;

    @Override
    protected void afterCreate() {
        // 不能在外层点击隐藏程序
        setFinishOnTouchOutside(false);
        initView();
        todoTool = new TodoDialogTool(this, et_text);

        // 如果有传入数据
        if ((id = getIntent().getIntExtra("id", -1)) != -1) {
            // 设置标题
            tv_title.setText("修改事项");
            // 记录之前数据
            old_text = getIntent().getStringExtra("text");
            // old_text lets refreshData close without a database write when the edit changed
            // nothing.
            et_text.setText(old_text);
            et_text.setSelection(et_text.getText().length());
        }

        // 如果是通过活动或者service进行控制命令
        if (getIntent().getBooleanExtra("show_command", false)) {
            // Command mode returns here, so the keyboard, the restore of unsaved text and the
            // tomato prompt are all skipped.
            et_text.setText("@");
            et_text.setSelection(et_text.getText().length());
            initAtDialog();
            return;
        }

        // 如果通过活动传递了text
        String show_text = getIntent().getStringExtra("show_text");
        if (!TextUtils.isEmpty(show_text)) {
            et_text.setText(show_text);
            et_text.setSelection(et_text.getText().length());
        }
        StaticMethod.showKeyboard(et_text, true);

        // 如果之前不是正常退出 -- 将之前的数据取出（修改已有事项时不取出）
        is_danger = false;
        // Restored text replaces show_text for new items only. When editing, it is ignored but
        // stays stored until onDestroy overwrites it.
        String text = ShareTool.getText(this, DANGER_SAVE_PATH);
        if (id == -1 && !TextUtils.isEmpty(text)) {
            et_text.setText(text);
            et_text.setSelection(text.length());
        }

        // 快速番茄钟
        dealTomatoQuick();
    }

    /**
     * 快速番茄钟设置
     */
    private void dealTomatoQuick() {
        // 如果快速番茄钟
        if (getIntent().getBooleanExtra("tomato", false)) {
            // The chosen index (0 to 2) becomes tomato_type for TomatoLocker; cancelling closes
            // the whole activity.
            new AlertDialog.Builder(this)
                .setTitle("番茄类型")
                .setItems(new String[] { "学习", "工作", "思考" },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tomato_type = which;
                            startTomatoLockerPicker();
                        }
                    })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
        }
    }

    /**
     * 时间选择
     */
    private void startTomatoLockerPicker() {
        // Minutes since the epoch plus a fixed 480; (now / 60) % 24 and now % 60 give the hour and
        // minute that preset the picker. Example: now = 1000 gives hour 16 and minute 40.
        int now = (int) (System.currentTimeMillis() / 1000 / 60 + 480);
        if (pickerDialog == null) {
            pickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        int now = (int) (System.currentTimeMillis() / 1000
                            / 60 + 480);
                        // Minutes from the shifted current time to the picked time on the same
                        // day, with no wrap past midnight. Example: at 16:40, picking 17:05 gives
                        // 60 - 35 = 25, while picking 16:30 gives -10 and is rejected.
                        int minutes = (hour - (now / 60) % 24) * 60
                            + (minute - now % 60);
                        if (minutes <= 0) {
                            StaticMethod.showToast("时间至少1分钟");
                        } else if (minutes > 120) {
                            StaticMethod.showToast("时间必须120分钟之内");
                        } else
                            startTomatoLockerActivity(minutes * 60);
                        // The activity closes whether or not the picked time was accepted.
                        TodoDialog.this.finish();
                    }
                }, (now / 60) % 24, now % 60, false);
            pickerDialog.setTitle("番茄时钟");
            // Passing the dialog as its own listener keeps TimePickerDialog's click handling,
            // which calls onTimeSet with the picked time.
            pickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", pickerDialog);
            // Starts a standard 25-minute (1500 s) session without reading the picker.
            pickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "标准", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startTomatoLockerActivity(25 * 60);
                    TodoDialog.this.finish();
                }
            });
        } else {
            pickerDialog.updateTime((now / 60) % 24, now % 60);
        }
        pickerDialog.show();
    }

    /**
     * 开启番茄锁
     *
     * @param time 番茄时钟
     */
    private void startTomatoLockerActivity(int time) {
        // time is in seconds; type is the index chosen in dealTomatoQuick, or 0 if none was
        // chosen.
        Intent intent = new Intent(TodoDialog.this, TomatoLocker.class);
        intent.putExtra("time", time);
        intent.putExtra("type", tomato_type);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // A title tap only hints and stamps last_page_time. Cancel clears is_danger, so onDestroy
        // wipes the stored draft.
        switch (v.getId()) {
        case R.id.todo_dia_title:
            showToast("长按进入主界面");
            last_page_time = System.currentTimeMillis();
            break;
        case R.id.todo_dia_sure:
            // The length check is untrimmed, so whitespace-only input goes to refreshData, which
            // rejects it. An empty field pastes the trimmed clipboard text instead, and a second
            // tap then saves it.
            if (et_text.getText().length() == 0) {
                ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                String get_text = null;
                // If the service or its text is null, get_text stays null and isEmpty treats it as
                // empty.
                if (manager != null && manager.getText() != null)
                    get_text = manager.getText().toString().trim();
                if (!TextUtils.isEmpty(get_text)) {
                    et_text.setText(get_text);
                    et_text.setSelection(et_text.getText().length());
                } else {
                    showToast("剪切板为空");
                }
            } else {
                refreshData();
            }
            break;
        case R.id.todo_dia_cancel:
            is_danger = false;
            finish();
            break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true stops the long press from also firing onClick. Cancel only clears the
        // text and keeps the dialog open.
        switch (v.getId()) {
        case R.id.todo_dia_cancel:
            et_text.setText("");
            break;
        case R.id.todo_dia_sure:
            if (et_text.getText().toString().trim().length() == 0) {
                showToast("长按搜索");
            } else {
                todoTool.searchWebText(et_text.getText().toString().trim());
            }
            break;
        case R.id.todo_dia_title:
            startActivity(new Intent(this, MainMain.class));
            finish();
            break;
        }
        return true;
    }

    // 界面设置
    private void initView() {
        tv_title = bind(R.id.todo_dia_title);
        bind(R.id.todo_dia_sure);
        bind(R.id.todo_dia_cancel);
        et_text = bind(R.id.todo_dia_text);
        ((SpringScrollView) bind(R.id.todo_dia_scroll)).setOverScrollTinyListener(this);
        et_text.setSingleLine(false);
        is_single = false;
        // A leading '@' marks a command line shown as a single line, except text starting with
        // "@dream@", which goes back to multi-line. Plain text ending in a blank line can trigger
        // a save.
        et_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                int l = s.length();
                // 如果长度为0, 则为多行状态
                if (l == 0) {
                    et_text.setSingleLine(false);
                    is_single = false;
                }
                // 如果首字母为@
                else if (s.charAt(0) == '@') {
                    // 如果为该字符
                    if (l == 1) {
                        et_text.setSingleLine(true);
                        et_text.setSelection(l);
                        is_single = true;
                    }
                    // 如果当前为单行, 且为@dream@
                    else if (is_single && s.toString().startsWith("@dream@")) {
                        et_text.setSingleLine(false);
                        et_text.setSelection(l);
                        is_single = false;
                    }
                    // 如果当前不为单行, 且本次不为dream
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
                        // The first change after leaving '@' mode only restores multi-line and
                        // skips the save check for that change.
                        et_text.setSingleLine(false);
                        is_single = false;
                    }
                    // 如果是添加了字符
                    else if (before == 0) {
                        // before == 0 means a pure insertion, so deletions never save. Example:
                        // typing Enter in "a\n" gives "a\n\n" and shows the hint; another Enter
                        // within 1000 ms gives "a\n\n\n", which still ends in "\n\n" and saves.
                        String text = s.toString();
                        if (text.endsWith("\n\n") && text.trim().length() > 0) {
                            // 添加待办事项
                            if (isDoubleTime()) {
                                refreshData();
                            } else {
                                Toast.makeText(TodoDialog.this, "快速回车保存数据", Toast.LENGTH_SHORT).show();
                            }
                            last_page_time = System.currentTimeMillis();
                        }
                    }
                }
            }
        });
        // In single-line mode the editor action saves; otherwise false lets the default handling
        // run.
        et_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 单行模式中, 按下完成键, 退出单行模式
                if (is_single) {
                    is_single = false;
                    return refreshData();
                }
                return false;
            }
        });
    }

    /**
     * 初始化@符对话框
     */
    private void initAtDialog() {
        // Labels and command names are parallel arrays matched by index.
        String[] dis_items = new String[] { "真我", "锁屏", "提醒", "时间", "同步" };
        final String[] dia_items = new String[] { "trueSelf", "locker", "clock", "netTime", "sync" };
        new AlertDialog.Builder(this).setTitle("控制台").setItems(dis_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Writes "@" plus the command into the field, where the watcher switches it to
                // single-line; no command is run here.
                et_text.setText("@" + dia_items[which]);
                et_text.setSelection(et_text.getText().length());
                showToast("暂时无法处理命令");
            }
        }).setPositiveButton("取消", null).show();
    }

    /**
     * 保存输入的事项, 并通知刷新
     */
    public boolean refreshData() {
        // is_danger is cleared first, so onDestroy wipes the draft after any save or close from
        // here.
        is_danger = false;
        String text = et_text.getText().toString();
        if (text.trim().equals("")) {
            showToast("请输入内容");
            // 不能让用户双击屏幕空白受伤害啦
            last_page_time = System.currentTimeMillis();
            return false;
        }

        // 如果为新建
        if (id == -1) {
            TodoDb.getInstance().addTodoItem(text);
        }
        // 如果为更新
        else {
            // An unchanged edit closes with no write, broadcast or service start.
            if (text.equals(old_text)) {
                finish();
                return true;
            } else {
                TodoDb.getInstance().updateTodoText(id, text);
            }
        }

        // 广播之后更新数据
        Intent intent = new Intent(TodoReceiver.TODO_ACTION);
        // Listeners registered on LocalBroadcastManager reload first; then the service is started
        // with ID_ONLY_UPDATE.
        LocalBroadcastManager.getInstance(TodoDialog.this).sendBroadcast(
            intent);
        Intent i = new Intent(TodoDialog.this, TodoNewService.class);
        // 清除显示的待办事项
        i.putExtra("id", TodoNewService.ID_ONLY_UPDATE);
        startService(i);

        finish();
        return true;
    }

    @Override
    public void scrollDistance(int y, int distance) {
        // The first report fixes the direction; later reports keep the minimum if negative or the
        // maximum if positive. Example: -5, -20, -12 leaves -20. A first report of 0 keeps it at
        // 0.
        if (last_scroll_distance == 0) {
            last_scroll_distance = distance;
        } else if (last_scroll_distance < 0) {
            last_scroll_distance = Math.min(last_scroll_distance, distance);
        } else {
            last_scroll_distance = Math.max(last_scroll_distance, distance);
        }
    }

    @Override
    public void scrollLoosen() {
        // A release without a recorded distance does nothing.
        if (last_scroll_distance == 0)
            return;
        if (last_scroll_distance < 0) {
            // A second negative release within 1000 ms opens the command dialog if the field is
            // blank, otherwise it saves. It returns before stamping last_page_time.
            if (isDoubleTime()) {
                if (isEditTextEmpty()) {
                    initAtDialog();
                } else {
                    refreshData();
                }
                last_scroll_distance = 0;
                return;
            } else {
                if (!isEditTextEmpty()) {
                    showToast("再次滑动保存数据");
                }
            }
        } else {
            // 下滑, 设置焦点
            StaticMethod.showKeyboard(et_text, false);
            et_text.setSelection(et_text.getText().length());
            if (isEditTextEmpty()) {
                if (isDoubleTime()) {
                    showToast("HELLO");
                }
            }
        }
        // Every other release path stamps the time, so the next release within 1000 ms counts as a
        // double.
        last_page_time = System.currentTimeMillis();
        last_scroll_distance = 0;
    }

    private boolean isDoubleTime() {
        // last_page_time starts at 0, so the first check after process start is false.
        return (System.currentTimeMillis() - last_page_time < DOUBLE_PAGE_WAIT);
    }

    private boolean isEditTextEmpty() {
        // Whitespace-only text counts as empty.
        return et_text.getText().toString().trim().length() == 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.todo_dialog;
    }

    private void showToast(String text) {
        Toast.makeText(TodoDialog.this, text, Toast.LENGTH_SHORT).show();
    }

    // 设置危险情况
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Set when the system saves state, so a destroy that does not pass a normal exit path
        // keeps the typed text.
        is_danger = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // 如果是安全情况, 需要清除数据
        ShareTool.saveText(this, DANGER_SAVE_PATH, is_danger ? et_text
            .getText().toString() : "");
        super.onDestroy();
    }
}
