package org.veldevia.yslf.billlist.menu;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.todo_list.TodoDb;
import org.veldevia.yslf.billlist.todo_list.TodoItem;
import org.veldevia.yslf.billlist.tomato_timer.TomatoDb;
import org.veldevia.yslf.billlist.tomato_timer.TomatoItem;
import org.veldevia.yslf.billlist.tools.all.StaticMethod;
import org.veldevia.yslf.billlist.tools.base.BaseTSActivity;
import org.veldevia.yslf.billlist.tools.connect.ConnectList;
import org.veldevia.yslf.billlist.tools.connect.ConnectListener;
import org.veldevia.yslf.billlist.tools.connect.ServerURL;
import org.veldevia.yslf.billlist.tools.utils.ShareTool;

public class MenuSync extends BaseTSActivity {

    private TextView syncLastTime;

    /**
     * Key under which setLastSyncTime saves the whole label text, not a raw timestamp, for
     * initView to show later.
     */
    private static final String LAST_SYNC_TIME = "last_sync_time";

    @Override
    protected void afterCreate() {
        setTitle("数据同步");
        showBackButton();
        showMenuButton();
        initView();

        // The response is ignored, so the screen never waits on or reports this login.
        loginBackground();
    }

    private void initView() {
        syncLastTime = bind(R.id.sync_tv_time);
        String lastTime = ShareTool.getText(this, LAST_SYNC_TIME);
        // When nothing is saved, the text from the layout stays in place.
        if (!TextUtils.isEmpty(lastTime)) syncLastTime.setText(lastTime);

        showItemCount(bind(R.id.sync_tv_note), StaticMethod.countNoteFile());
        showItemCount(bind(R.id.sync_tv_todo), TodoDb.getInstance().getTodoCount());
        showItemCount(bind(R.id.sync_tv_tomato), TomatoDb.getInstance().getTomatoCount());
    }

    private void loginBackground() {
        StaticMethod.POST(ServerURL.LOGIN, new ConnectListener() {
            @Override
            public ConnectList setParam(ConnectList connectList, int connectTag) {
                String[] user = UserTool.getUser(MenuSync.this);
                // Elements 0 and 1 of the stored user array are sent as the username and the
                // password.
                connectList.put("user.username", user[0]);
                connectList.put("user.userpass", user[1]);
                return connectList;
            }

            @Override
            public void onResponse(String s, int connectTag) {
                // do nothing
            }
        });
    }

    private void showItemCount(TextView tv, int count) {
        // For example, a count of 5 shows as "本地5条".
        tv.setText(String.format("本地%s条", count));
    }

    private void setLastSyncTime() {
        // The pattern puts a line break between the date and the time, so the label spans three
        // lines.
        String t = "上次备份\n" + StaticMethod.formatTime("yyyy-MM-dd\nHH:mm:ss");
        syncLastTime.setText(t);

        ShareTool.saveText(this, LAST_SYNC_TIME, t);
    }

    public void uploadData(View view) {
        StringBuilder sb = new StringBuilder();
        sb.append("　　云端仅保存最近一次备份，即最新备份将覆盖上次备份。");
        sb.append("\n");
        sb.append("　　确定进行备份？");

        new AlertDialog.Builder(this)
                .setTitle("数据备份")
                .setMessage(sb.toString())
                .setPositiveButton("备份", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StaticMethod.showProgressDialog(MenuSync.this, "正在备份....");

                        StaticMethod.POST(ServerURL.INFO_SAVE,
                                new ConnectListener() {
                            @Override
                            public ConnectList setParam(ConnectList connectList, int connectTag) {
                                Gson gson = new Gson();

                                // 格式化json，即每一项一行
                                String todoJson = gson.toJson(TodoDb.getInstance().getTodoList())
                                        .replace("},{", "},\n{");
                                String tomatoJson = gson.toJson(TomatoDb.getInstance().getTomatoList())
                                        .replace("},{", "},\n{");

                                connectList.put("info.todoList", todoJson);
                                connectList.put("info.tomatoClock", tomatoJson);

                                return connectList;
                            }

                            @Override
                            public void onResponse(String s, int connectTag) {
                                // Only an exact "1" counts as success. Any other reply, including
                                // null, is treated as a failure.
                                final boolean isSuccess = "1".equals(s);

                                // The result is handled after 1000 ms, so the progress dialog
                                // stays up for at least a second before it is hidden and the toast
                                // appears.
                                StaticMethod.getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        StaticMethod.hideProgressDialog();

                                        if (isSuccess) {
                                            setLastSyncTime();
                                            showToast("备份成功");
                                        } else {
                                            showToast("备份失败");
                                        }
                                    }
                                }, 1000);
                            }
                        });
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void downloadData(View view) {
        StringBuilder sb = new StringBuilder();
        sb.append("　　恢复操作属于增量操作，即将云端数据拉取到本地，与本地数据合并。");
        sb.append("\n");
        sb.append("　　简单说，只增改不删除，以避免本地误操作。");
        sb.append("\n");
        sb.append("　　确认进行增量恢复？");

        new AlertDialog.Builder(this)
                .setTitle("恢复（覆盖本地）：操作确认")
                .setMessage(sb.toString())
                .setPositiveButton("恢复", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StaticMethod.POST(ServerURL.INFO_GET,
                                new ConnectListener() {
                            @Override
                            public ConnectList setParam(ConnectList connectList, int connectTag) {
                                // This request sends no parameters of its own.
                                return connectList;
                            }

                            @Override
                            public void onResponse(String s, int connectTag) {
                                // A null or empty reply is treated as a network error, and "-1"
                                // means there is no cloud backup. Any other reply is parsed as
                                // backup data.
                                if (TextUtils.isEmpty(s)) {
                                    showToast("网络错误");
                                } else if ("-1".equals(s)) {
                                    showToast("云端暂无数据");
                                } else {
                                    mergeResponseData(s);
                                }
                            }
                        });
                    }
                }).setNegativeButton("取消", null)
                .show();
    }

    /**
     * Parses the reply fully before touching the databases. Any parse error shows a failure toast
     * and returns with no local change.
     */
    private void mergeResponseData(@NonNull String s) {
        List<TodoItem> todoList;
        List<TomatoItem> tomatoList;

        try {
            JSONArray jsonArray = new JSONArray(s);
            String todoStr = jsonArray.getString(0);
            String tomatoStr = jsonArray.getString(1);

            Type todoType = new TypeToken<ArrayList<TodoItem>>() {}.getType();
            Type tomatoType = new TypeToken<ArrayList<TomatoItem>>() {}.getType();
            Gson gson = new Gson();

            todoList = gson.fromJson(todoStr, todoType);
            tomatoList = gson.fromJson(tomatoStr, tomatoType);

        } catch (Exception e) {
            e.printStackTrace();
            showToast("恢复失败");
            return;
        }

        // 合并待办
        int todoUpCount = 0;

        // The local list is read once before the loop, so rows inserted during the loop are not
        // matched. Two backup items that share an id missing locally are both inserted.
        List<TodoItem> localTodoList = TodoDb.getInstance().getTodoList();
        for (TodoItem t : todoList) {
            boolean isNeedInsert = true;

            for (TodoItem t1 : localTodoList) {
                // Matching uses the id alone. A match overwrites the local row's text, state, time
                // and index with the backup values.
                if (t.getId() == t1.getId()) {
                    t1.setText(t.getText());
                    t1.setState(t.getState());
                    t1.setTime(t.getTime());
                    t1.setIndex(t.getIndex());

                    TodoDb.getInstance().updateOneTodoItem(t1);
                    isNeedInsert = false;
                    break;
                }
            }

            if (isNeedInsert) {
                // 新行的id不是备份中的id，按新行更新
                t.setId((int) TodoDb.getInstance().addTodoItem(t.getText()));
                TodoDb.getInstance().updateOneTodoItem(t);
                todoUpCount++;
            }
        }

        // 合并番茄钟
        int tomatoUpCount = 0;

        List<TomatoItem> localTomatoList = TomatoDb.getInstance().getTomatoList();
        for (TomatoItem t : tomatoList) {
            boolean isNeedInsert = true;

            for (TomatoItem t1 : localTomatoList) {
                if (t.getId() == t1.getId()) {
                    t1.setType(t.getType());
                    t1.setInterval(t.getInterval());
                    t1.setTime(t.getTime());
                    t1.setWeek(t.getWeek());
                    t1.setInfo(t.getInfo());

                    TomatoDb.getInstance().updateOneTomatoItem(t1);
                    isNeedInsert = false;
                    break;
                }
            }

            if (isNeedInsert) {
                // A tomato item with no matching local id is inserted as a whole object.
                TomatoDb.getInstance().addTomatoItem(t);
                tomatoUpCount++;
            }
        }

        // 提示刷新
        showToast("恢复成功：" +
                "待办更新" + todoUpCount + "条，" +
                "番茄更新" + tomatoUpCount + "条");

        // Re-running initView refreshes the three counts so they include the merged rows.
        initView();
        // RESULT_OK tells the calling screen that local data may have changed.
        setResult(RESULT_OK);
    }

    @Override
    public void showContextMenu() {
        // The menu button opens this explanation dialog about what sync covers.
        StringBuilder sb = new StringBuilder();
        sb.append("　　暂不支持记事同步。");
        sb.append("\n");
        sb.append("　　服务端不保存任何历史数据，仅保留最新一次同步，云端数据覆盖后不可恢复。");
        sb.append("\n");
        sb.append("　　“YES清单”承诺，仅在用户点击备份、恢复按钮时同步数据，不会向任何第三方透露用户信息。")
                .append("承蒙您的信任，但不建议您备份私人敏感数据，以避免数据风险。");

        new AlertDialog.Builder(this)
                .setTitle("说明")
                .setMessage(sb.toString())
                .setNegativeButton("我知道了", null)
                .show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.menu_sync;
    }
}
