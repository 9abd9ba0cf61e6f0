package org.veldevia.yslf.billlist.todo_list;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.tools.all.StaticMethod;
import org.veldevia.yslf.billlist.tools.base.BaseFragment;

public class TodoFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, TodoDragList.TodoDragListener {
    private TodoDb todoDb;
    private List<TodoItem> items;
    private TodoAdapter adapter;
    private SwipeRefreshLayout swipe;
    private TodoDragList list;

    private LocalBroadcastManager localBroadcastManager;
    private TodoLocalReceiver localReceiver;
    private EditText et_edit;

    private AlertDialog menu_dialog;
    /**
     * Row position of the last long-pressed item, stored here because the menu callback reads it
     * after onItemLongClick has returned.
     */
    private int click_pos = 0;

    /**
     * Zero-based history page; it stays set after the dialog closes, so the next history request
     * reopens the same page.
     */
    private int page_num = 0;
    /**
     * Rows per history page; only a page that comes back with exactly this many rows offers a
     * next-page button.
     */
    private static final int page_size = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.todo_frag;
    }

    @Override
    protected void afterCreate() {
        // initItems must run before initView, because initView hands the adapter to the list.
        todoDb = TodoDb.getInstance();
        initItems();
        initView();
        initReceiver();
    }

    private void initItems() {
        items = todoDb.getTodoList();
        adapter = new TodoAdapter(getActivity(), items);
    }

    private void initView() {
        swipe = bind(R.id.tab_left_swipe);
        list = bind(R.id.tab_left_list);

        swipe.setOnRefreshListener(this);
        list.setAdapter(adapter);
        list.setTodoDragListener(this);

        et_edit = bind(R.id.todo_act_edit);
        bind(R.id.todo_act_sure);
    }

    private void initReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TodoReceiver.TODO_ACTION);
        localReceiver = new TodoLocalReceiver(this);
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
    }

    /**
     * Called after adds, deletions, received broadcasts and a long-click on the view, so that
     * every path reloads the same shared list.
     */
    public void updateItems() {
        todoDb.getTodoList(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * swipe Listener
     */
    @Override
    public void onRefresh() {
        swipe.setRefreshing(false);
        startActivity(new Intent(getActivity(), TodoDialog.class));
    }

    /**
     * bind view Listener
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.todo_act_sure) {
            // The text is trimmed, so whitespace-only input counts as empty and only shows a
            // toast.
            String text = et_edit.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                StaticMethod.showToast("请输入内容");
            } else {
                TodoDb.getInstance().addTodoItem(text);
                et_edit.setText("");
                updateItems();
            }
        }
    }

    public void showMyMenu() {
        // The dialog is built once and then reused; entries 0, 1 and 2 map to copyItems,
        // deleteItems and showHistoryItems.
        if (menu_dialog==null){
            menu_dialog = new AlertDialog.Builder(getActivity()).setItems(
                    new String[]{"复制", "删除", "历史"},
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case 0:
                            copyItems();
                            break;
                        case 1:
                            deleteItems();
                            break;
                        case 2:
                            showHistoryItems();
                            break;
                    }
                }
            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Any key event on the dialog schedules a dismiss 100 ms later, and returning
                    // false still lets the event get its default handling.
                    StaticMethod.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            menu_dialog.dismiss();
                        }
                    }, 100);
                    return false;
                }
            }).create();
        }
        menu_dialog.show();
    }

    /**
     * One pass builds two texts, one with all items and one with the state-1 items only; the
     * state-1 text wins when it is non-empty. Example: "a" with state 0 and "b" with state 1
     * copies "b", while with no state-1 item it copies "a\nb"; trim drops the trailing newline.
     */
    private void copyItems() {
        StringBuilder sb_all = new StringBuilder("");
        StringBuilder sb_fin = new StringBuilder("");
        for (TodoItem item : items) {
            sb_all.append(item.getText());
            sb_all.append("\n");
            if (item.getState() == 1) {
                sb_fin.append(item.getText());
                sb_fin.append("\n");
            }
        }
        String copy_text = sb_fin.toString();
        if (!TextUtils.isEmpty(copy_text)) {
            StaticMethod.showToast("已复制完成项目");
        } else {
            copy_text = sb_all.toString();
            StaticMethod.showToast("已复制全部项目");
        }

        ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(copy_text.trim());
    }

    /**
     * Priority: if any state-2 item exists, those are deleted at once without asking; otherwise a
     * confirm dialog deletes the state-1 items if there are any, or else all items. Example:
     * states {0,1,2} delete only the state-2 row, and an empty list asks to delete all.
     */
    private void deleteItems() {
        boolean del = false;
        boolean fin = false;
        for (TodoItem item : items) {
            if (item.getState() == 2) {
                del = true;
            }
            if (item.getState() == 1) {
                fin = true;
            }
        }

        if (del) {
            todoDb.delTodoItemFromStateDel();
            updateItems();
            StaticMethod.showToast("已删除标记项目");
        } else {
            AlertDialog.Builder del_dialog = new AlertDialog.Builder(getActivity());
            // A final copy, because the anonymous listener cannot read the non-final local fin.
            final boolean delete_finish = fin;
            del_dialog.setTitle(fin ? "删除完成项目？" : "删除全部项目？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (delete_finish) {
                                todoDb.delTodoItemFromStateFinish();
                                StaticMethod.showToast("已删除完成项目");
                            } else {
                                todoDb.delTodoItemFromStateAll();
                                StaticMethod.showToast("已删除全部项目");
                            }
                            updateItems();
                        }
                    }).setNegativeButton("取消", null).show();
        }
    }

    /**
     * An empty page gets the end title and no rows. The next button appears only on a full page,
     * so with exactly 20 entries, pages 1 and 2 are full and page 3 shows the end title with only
     * a previous-page button.
     */
    private void showHistoryItems() {
        List<String> todo = todoDb.getTodoHistoryStringList(page_num, page_size);
        String[] items_string = null;
        if (todo.size() != 0) {
            items_string = new String[todo.size()];
            todo.toArray(items_string);
        }

        AlertDialog.Builder his_dialog = new AlertDialog.Builder(getActivity());
        if(items_string != null){
            his_dialog.setTitle("历史记录-" + (page_num + 1));
            his_dialog.setItems(items_string,null);
        }else {
            his_dialog.setTitle("历史记录-结束");
        }
        if (todo.size() == page_size) {
            his_dialog.setPositiveButton("下一页", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each button changes page_num by one and reenters this method, which opens a
                    // new dialog for that page.
                    page_num++;
                    showHistoryItems();
                }
            });
        }
        if(page_num>0){
            his_dialog.setNegativeButton("上一页", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    page_num--;
                    showHistoryItems();
                }
            });
        }
        his_dialog.show();
    }

    /**
     * listview item Listener
     */
    @Override
    public boolean onLongClick(View v) {
        updateItems();
        StaticMethod.showToast("刷新成功");
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes items directly. The state is advanced in memory first, and then the new
        // value is saved by item id.
        TodoItem item = items.get(position);
        item.gotoNextState();
        todoDb.updateTodoState(item.getId(), item.getState());
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        click_pos = position;
        new AlertDialog.Builder(getActivity()).setItems(
                new String[]{"复制", "搜索", "修改", "删除"},
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(items.get(click_pos).getText().trim());
                        StaticMethod.showToast("复制成功");
                        break;
                    case 1:
                        String url = items.get(click_pos).getText();
                        if (url.startsWith("查一下")) {
                            url = url.substring(3);
                        }
                        if (!url.startsWith("http://")) {
                            try {
                                url = "http://m.baidu.com/pu=sz%401321_1003/s?word=" + URLEncoder.encode(url, "utf-8");
                            } catch (Exception e) {
                                url = "http://m.baidu.com/pu=sz%401321_1003/s?word=";
                            }
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        break;
                    case 2:
                        Intent intent1 = new Intent(getActivity(), TodoDialog.class);
                        intent1.putExtra("id", items.get(click_pos).getId());
                        intent1.putExtra("text", items.get(click_pos).getText());
                        startActivity(intent1);
                        break;
                    case 3:
                        // The row is deleted in the database and the same position is removed from
                        // the list, so no full reload is needed.
                        todoDb.delTodoItem(items.get(click_pos).getId());
                        items.remove(click_pos);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        }).show();
        return true;
    }

    /**
     * Fragment destroy
     */
    @Override
    public void onDestroyView() {
        // Unregisters only when both references were set by initReceiver.
        if (localBroadcastManager != null && localReceiver != null) {
            localBroadcastManager.unregisterReceiver(localReceiver);
        }
        Intent intent = new Intent(getActivity(), TodoNewService.class);
        intent.putExtra("id", TodoNewService.ID_ONLY_UPDATE);
        getActivity().startService(intent);
        super.onDestroyView();
    }

    /**
     * DragListView Listener
     */
    //拖动相关
    @Override
    public int getDragPointViewId(int position) {
        // Returns 0 while the adapter has not been created yet.
        if (adapter == null) {
            return 0;
        }
        return adapter.getDragPointViewId();
    }

    @Override
    public void dragEndSwitch(int start, int end) {
        // A drop on the same slot reorders nothing, so no index is rewritten.
        if (start == end) {
            return;
        }

        // While dragging, the rows from start to end were moved in items one by one. Their index
        // values are handed out again, highest first, in the order now shown, and each is saved.
        int from = Math.min(start, end);
        int to = Math.max(start, end);
        List<Long> indexes = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            indexes.add(items.get(i).getIndex());
        }
        // Example: rows 1..3 holding indexes {7,5,6} are sorted to [7,6,5], so row 1 gets 7, row 2
        // gets 6 and row 3 gets 5. The range keeps the same set of values, and rows outside it are
        // not touched.
        Collections.sort(indexes, Collections.<Long>reverseOrder());
        for (int i = from; i <= to; i++) {
            items.get(i).setIndex(indexes.get(i - from));
            todoDb.updateTodoIndex(items.get(i));
        }

        adapter.notifyDataSetChanged();
    }
}
