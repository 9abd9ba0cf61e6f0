/*
 * Shows the saved tomato records and starts new tomatoes. The create button leads to a type
 * choice, then (for "其他") a title dialog, then a time picker. The picked end time becomes a length
 * in seconds, which is passed to TomatoLocker. The timer button opens TomatoLocker with a time of
 * 0. When TomatoLocker returns CODE_UPDATE, the list is reloaded from TomatoDb into the same items
 * list the adapter holds. A menu offers an introduction, per-type statistics and delete-all, and a
 * long press deletes one record.
 */
package org.veldevia.yslf.billlist.tomato_timer;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.tools.all.StaticMethod;
import org.veldevia.yslf.billlist.tools.base.BaseFragment;

public class TomatoFragment extends BaseFragment {

    /**
     * Ordered so that each index equals a TomatoItem type code. The type dialog's index, the
     * statistics loop and the title lookups all depend on this order.
     */
    private static final String[] TOMOTO_TYPE_TEXT = new String[]{"学习", "工作", "思考", "其他"};

    /**
     * The same instance is given to the adapter and refilled by TomatoDb.getTomatoList, so it must
     * not be reassigned.
     */
    private List<TomatoItem> items;

    private TomatoAdapter adapter;
    private TimePickerDialog pickerDialog;
    private AlertDialog menu_dialog;
    /**
     * Kept as a field because startTomatoLockerActivity reads the other-type title from it after
     * the title dialog has closed. It is only set once showOtherInputDialog has run.
     */
    private EditText edit_dialog;

    // 用户选择的番茄类型，“其他”类型的标题从 edit_dialog 读取
    private int tomato_type;

    private TomatoDb tomatoDb;

    @Override
    protected void afterCreate() {
        tomatoDb = TomatoDb.getInstance();
        initView();
    }

    private void initView() {
        ListView list_frag = bind(R.id.tomato_list);

        items = new ArrayList<>();
        adapter = new TomatoAdapter(getActivity(), items);
        list_frag.setAdapter(adapter);

        bind(R.id.tomato_btm_create);
        bind(R.id.tomato_btm_timer);

        updateList();
    }

    /**
     * Reloads the non-deleted records, newest first, into items and then redraws the list.
     */
    public void updateList() {
        tomatoDb.getTomatoList(items);
        adapter.notifyDataSetChanged();
    }

    public void showMyMenu() {
        // Built once and reused on each later call.
        if (menu_dialog == null) {
            menu_dialog = new AlertDialog.Builder(getActivity())
                    .setItems(new String[]{"番茄简介", "统计数据", "全部删除"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("番茄工作法")
                                            .setMessage("　　番茄工作法是简单易行的时间管理方法。\n　　选择一个待完成的任务，将番茄时间设为25分钟，专注工作，中途不允许做任何与该任务无关的事，直到番茄时钟响起，每4个番茄时段多休息一会儿。\n　　番茄工作法可以极大地提高工作的效率，还会有意想不到的成就感。\n　　附言：番茄统计数据仅本地保留，不随番茄删除而清空。")
                                            .setPositiveButton("我知道了", null)
                                            .show();
                                    break;
                                case 1:
                                    int[] datas = TomatoDb.getInstance().getAllDataInfo();
                                    StringBuilder builder = new StringBuilder();
                                    // One line per type, in type-code order. The trim drops the
                                    // last newline.
                                    for (int i = 0; i < 4; i++) {
                                        builder.append(TOMOTO_TYPE_TEXT[i]);
                                        builder.append(":\t\t");
                                        builder.append(datas[i]);
                                        builder.append("分钟\n");
                                    }
                                    String info = builder.toString().trim();
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("统计数据")
                                            .setMessage(info)
                                            .setPositiveButton("我很棒", null).
                                            show();
                                    break;
                                case 2:
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("确认清空？")
                                            .setMessage("清空操作不可恢复，清空后仅会保留统计数据。")
                                            .setPositiveButton("清空", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Soft-deletes all rows in the database, then
                                                    // empties the in-memory list so the view matches
                                                    // without a reload.
                                                    tomatoDb.delTomatoItemFromStateAll();
                                                    items.clear();
                                                    adapter.notifyDataSetChanged();
                                                }
                                            })
                                            .setNegativeButton("取消", null)
                                            .show();
                                    break;
                            }
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Any key event dismisses the menu 100 ms later. Returning false
                            // leaves the event to the dialog's default handling.
                            StaticMethod.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    menu_dialog.dismiss();
                                }
                            }, 100);
                            return false;
                        }
                    })
                    .create();
        }
        menu_dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tomato_btm_create:
                new AlertDialog.Builder(getActivity()).setTitle("选择番茄类型")
                        .setItems(TOMOTO_TYPE_TEXT, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the list index, and it equals the type code because of
                                // the order of TOMOTO_TYPE_TEXT.
                                tomato_type = which;
                                if (which == TomatoItem.TYPE_OTHER) {
                                    showOtherInputDialog();
                                } else {
                                    startTomatoLockerPicker();
                                }
                            }
                        })
                        .show();
                break;
            case R.id.tomato_btm_timer:
                // A time of 0 means TomatoLocker sets no alarm and shows only the clock.
                // tomato_type is whatever was last chosen (0 at first), and if that was "其他", the
                // title is read from edit_dialog.
                startTomatoLockerActivity(0);
                break;
        }
    }

    private void showOtherInputDialog() {
        View view = getLayoutInflater(null).inflate(R.layout.todoact_dialog, null);
        edit_dialog = view.findViewById(R.id.todo_act_dia_edit);
        edit_dialog.setText("");
        edit_dialog.setHint(TOMOTO_TYPE_TEXT[TomatoItem.TYPE_OTHER]);

        new AlertDialog.Builder(getActivity()).setTitle("番茄标题")
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("取消", null)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String input = edit_dialog.getText().toString().trim();
                        // An empty title falls back to "其他", which is written back into the field
                        // because startTomatoLockerActivity reads the title from there.
                        if (TextUtils.isEmpty(input)) {
                            input = TOMOTO_TYPE_TEXT[TomatoItem.TYPE_OTHER];
                            edit_dialog.setText(input);
                        }
                        // A title longer than 10 characters only shows a toast, and the flow stops
                        // there.
                        if (input.length() > 10) {
                            StaticMethod.showToast("内容不能超过10字符");
                        } else {
                            startTomatoLockerPicker();
                        }
                    }
                })
                .show();
    }

    private void startTomatoLockerPicker() {
        // 当前时间的分钟数（按东八区换算）
        int allTime = (int) ((System.currentTimeMillis() / 1000 / 60) + (8 * 60));
        // The dialog is created once. Later calls only reset its time to now.
        if (pickerDialog == null) {
            pickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Recomputed here because the picker can stay open for a while after it was
                    // shown.
                    int allTime = (int) ((System.currentTimeMillis() / 1000 / 60) + (8 * 60));
                    // Minutes from now to the picked time on the same day. For example, now 14:50
                    // and picked 15:15 gives (15 − 14) × 60 + (15 − 50) = 25. A picked time that
                    // is earlier, or after midnight, comes out ≤ 0 and is rejected.
                    int intervalTime = ((hourOfDay - allTime / 60 % 24) * 60) + (minute - allTime % 60);
                    if (intervalTime <= 0) {
                        StaticMethod.showToast("时间至少1分钟");
                    } else if (intervalTime > 120) {
                        StaticMethod.showToast("时间必须120分钟之内");
                    } else {
                        startTomatoLockerActivity(intervalTime * 60);
                    }
                }
            }, allTime / 60 % 24, allTime % 60, false);
            pickerDialog.setTitle("番茄时钟");
            // The dialog itself is the listener, so TimePickerDialog's own click handling runs and
            // calls onTimeSet.
            pickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", pickerDialog);
            // "标准" skips the picker and starts a 25-minute (1500 s) tomato.
            pickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "标准", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startTomatoLockerActivity(25 * 60);
                }
            });
        } else {
            pickerDialog.updateTime(allTime / 60 % 24, allTime % 60);
        }

        pickerDialog.show();
    }

    private void startTomatoLockerActivity(int time) {
        // The title is the type label, or the typed title for the other type.
        String text = TOMOTO_TYPE_TEXT[tomato_type];
        if (tomato_type == TomatoItem.TYPE_OTHER) {
            text = edit_dialog.getText().toString().trim();
        }
        Intent intent = new Intent(getActivity(), TomatoLocker.class);
        intent.putExtra("time", time);
        intent.putExtra("type", tomato_type);
        intent.putExtra("text", text);

        // Request code 0. The result code is checked in onActivityResult.
        startActivityForResult(intent, 0);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Soft-deletes by the record's id, then removes the same position from
                        // items, since the adapter shows items directly.
                        tomatoDb.delTomatoItem(items.get(position).getId());
                        items.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                })
                .show();

        // Returning true consumes the long press so no click follows.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // TomatoLocker sets CODE_UPDATE only after saving a finished tomato.
        if (resultCode == TomatoLocker.CODE_UPDATE) {
            updateList();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tomato_frag;
    }
}
