/*
 * Browses a folder tree of notes on external storage one level at a time. curr_path holds the open
 * folder, and listFile enters a child folder, goes up, opens a .note file in NoteWriteActivity, or
 * just reloads, refilling items for NoteMainAdapter. Long-press menus rename, move or delete
 * entries, and moves use a chain of folder pickers sharing the move_* fields. The overflow menu
 * backs up the note tree as a zip, restores a chosen zip, or exports text, each on a worker
 * thread. afterCreate must set paths before the first listing, and exit() tells the host whether
 * back should leave.
 */
package org.veldevia.yslf.billlist.note_book;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.tools.all.StaticMethod;
import org.veldevia.yslf.billlist.tools.base.BaseFragment;
import org.veldevia.yslf.billlist.tools.utils.ZipTool;
import org.veldevia.yslf.billlist.tools.view.ClassDivider;

public class NoteFragment extends BaseFragment {

  private NoteMainAdapter adapter;
  private List<NoteMainItem> items;
  /**
   * Relative until initPath prefixes the storage root; the three paths below become subfolders of
   * it.
   */
  private String note_base_path = "/TrueSelf/BillList/note_book";
  private String note_path = "note";
  private String back_path = "back";
  private String text_path = "text";
  /**
   * Absolute path of the folder on screen; after initPath only listFile changes it.
   */
  private String curr_path = "";
  /**
   * Move picker state: index of the last tapped row (-1 for none), the item being moved, and the
   * chosen destination, which defaults to note_path.
   */
  private int move_choose_index = -1;
  private String move_old_path = "";
  private String move_choose_path = "";
  private AlertDialog menu_dialog;
  private EditText edit_dialog;

  // region static item
  public final static int CODE_ALERT = 1;

  // endregion

  @Override
  protected void afterCreate() {
    initPath();
    initView();
    listFile(null);
  }

  private void initPath() {
    // Must run once per fragment, since a second call would prefix the storage root again.
    note_base_path = Environment.getExternalStorageDirectory().getAbsolutePath() + note_base_path;
    note_path = note_base_path + "/" + note_path;
    back_path = note_base_path + "/" + back_path;
    text_path = note_base_path + "/" + text_path;
    curr_path = note_path;
    File noteFile = new File(note_path);
    if (!noteFile.exists()) {
      noteFile.mkdirs();
    }
  }

  private void initView() {
    items = new ArrayList<>();
    RecyclerView recyclerView = bind(R.id.recyclerView);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    adapter = new NoteMainAdapter(this, items);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new ClassDivider(getActivity()));

    bind(R.id.note_btm_back);
    bind(R.id.note_btm_new_note);
    bind(R.id.note_btm_new_folder);
  }

  private void listFile(String file) {
    Log.e("EEEEEE", "path:" + curr_path + "/" + file);
    if (TextUtils.isEmpty(curr_path) || curr_path.equals("/……")) {
      return;
    }
    // A name that is a file opens it instead of listing; .note files go to NoteWriteActivity,
    // whose result onActivityResult checks.
    if (file != null) {
      File temp = new File(curr_path, file);
      if (temp.isFile()) {
        if (temp.getName().endsWith(".note")) {
          Intent intent = new Intent(getActivity(), NoteWriteActivity.class);
          intent.putExtra("path", temp.getAbsolutePath());
          startActivityForResult(intent, 0);
        } else {
          StaticMethod.showToast("其他文件");
        }
        return;
      }
    }
    // The name "……" means up one level and is ignored at note_path; any other name enters that
    // child folder, and null keeps curr_path and just reloads.
    if (file != null && !file.equals("……")) {
      curr_path += "/" + file;
    } else {
      if (file != null && file.equals("……")) {
        if (note_path.equals(curr_path)) {
          return;
        }
        // Drops the last segment, e.g. ".../note/a/b" becomes ".../note/a".
        curr_path = curr_path.substring(0, curr_path.lastIndexOf("/"));
      }
    }
    // list() gives null when the folder can't be read; items then stay as they were.
    String[] fileList = new File(curr_path).list();
    if (fileList == null) {
      StaticMethod.showToast("读取失败");
      return;
    }
    Arrays.sort(fileList);
    items.clear();
    // Ascending sort, then a reverse walk: folders are inserted at the front and files appended,
    // so folders end up ascending and files descending. For sorted [a.note, b, c, d.note] with b
    // and c folders, the list becomes [b, c, d.note, a.note], putting newest time-named notes
    // first.
    for (int i = fileList.length - 1; i >= 0; i--) {
      NoteMainItem item = new NoteMainItem();
      if (new File(curr_path, fileList[i]).isDirectory()) {
        item.setType(0);
        item.setName(fileList[i]);
        item.setText(fileList[i]);
        items.add(0, item);
      } else {
        item.setType(1);
        item.setName(fileList[i]);
        item.setText(StaticMethod.readOneLine(curr_path + "/" + fileList[i]));
        items.add(item);
      }
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.note_btm_back:
        getActivity().onBackPressed();
        break;
      case R.id.note_btm_new_note:
        createNewNote(0);
        break;
      case R.id.note_btm_new_folder:
        createNewNote(1);
        break;
      default:
        // Other clicks come from list rows whose tag holds the item position.
        listFile(items.get((int) view.getTag()).getName());
        break;
    }
  }

  @Override
  public boolean onLongClick(final View view) {
    // Views without a position tag consume the long press without a menu.
    if (view.getTag() == null) {
      return true;
    }
    final int position = (int) view.getTag();
    String[] folderItems = {"重命名", "移动", "删除"};
    String[] fileItems = {"打开", "移动", "删除"};
    // Row 0 differs, opening a file or renaming a folder; rows 1 and 2 move and delete for both.
    String[] menuItems = new File(curr_path + "/" + items.get(position).getName()).isFile() ? fileItems : folderItems;
    new AlertDialog.Builder(getActivity())
            .setItems(menuItems, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case 0:
                    if (new File(curr_path + "/" + items.get(position).getName()).isFile()) {
                      listFile(items.get(position).getName());
                    } else {
                      View edit_view = getLayoutInflater(null).inflate(R.layout.todoact_dialog, null);
                      edit_dialog = edit_view.findViewById(R.id.todo_act_dia_edit);
                      edit_dialog.setText("");
                      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                      builder.setTitle("重命名").setView(edit_view).setCancelable(false)
                              .setPositiveButton("取消", null)
                              .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                  boolean renamed = new File(curr_path + "/" + items.get(position).getName())
                                          .renameTo(new File(curr_path + "/" + edit_dialog.getText().toString()));
                                  StaticMethod.showToast(renamed ? "处理成功" : "处理失败");
                                  listFile(null);
                                }
                              }).show();
                    }
                    break;
                  case 1:
                    // Records the item's absolute path and opens the picker at the notes root; the
                    // move itself happens in the picker's confirm button.
                    move_old_path = new File(curr_path + "/" + items.get(position).getName()).getAbsolutePath();
                    showMoveMenu(note_path);
                    break;
                  case 2:
                    new AlertDialog.Builder(getActivity())
                            .setTitle("确认删除？").setMessage("将删除此记事。该操作不可恢复。确认删除？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                StaticMethod.deleteFile(new File(curr_path + "/" + items.get(position).getName()));
                                listFile(null);
                                StaticMethod.showToast("删除成功");
                              }
                            }).setNegativeButton("取消", null).show();
                    break;
                }
              }
            }).show();
    return true;
  }

  private void showMoveMenu(String path) {
    // Each picker level resets the choice, so confirming without a tap moves the item to the notes
    // root.
    move_choose_index = -1;
    move_choose_path = note_path;
    List<File> folderlist = new ArrayList<>();
    // Only direct subfolders are offered; files are skipped.
    for (File temp : new File(path).listFiles()) {
      if (temp.isDirectory()) {
        folderlist.add(temp);
      }
    }
    if (folderlist.size() == 0) {
      StaticMethod.showToast("无可用目录");
      return;
    }
    Collections.sort(folderlist);
    final File[] folders = new File[folderlist.size()];
    folderlist.toArray(folders);
    String[] items = new String[folders.length];
    for (int i = 0; i < folders.length; i++) {
      items[i] = folders[i].getName();
    }
    new AlertDialog.Builder(getActivity()).setTitle("移动").setCancelable(false).setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, int which) {
        // Tapping the same row twice drills into that folder when it has a subfolder, replacing
        // this dialog with a picker one level down; otherwise the tap just records the choice.
        if (move_choose_index == which && folders[which].isDirectory()) {
          for (File temp : folders[which].listFiles()) {
            if (temp.isDirectory()) {
              dialog.dismiss();
              showMoveMenu(folders[which].getAbsolutePath());
              return;
            }
          }
        }
        move_choose_index = which;
        move_choose_path = folders[which].getAbsolutePath();
      }
    }).setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Rejects moving into the folder the item already sits in, or a folder into itself or
        // one of its own subfolders (a sibling such as "ab" for "a" is allowed).
        if (move_choose_path.equals(move_old_path.substring(0, move_old_path.lastIndexOf("/")))
                || new File(move_old_path).isDirectory() && (move_choose_path + "/").startsWith(move_old_path + "/")) {
          StaticMethod.showToast("不能移动到自身目录下");
        } else {
          String str = "处理成功";
          // The root message is chosen before the item's name is appended to the destination.
          if (move_choose_path.equals(note_path)) {
            str = "已移动至根目录";
          }
          // Example: moving .../note/a/x.note to .../note/b gives .../note/b/x.note.
          move_choose_path += "/" + move_old_path.substring(move_old_path.lastIndexOf("/") + 1);
          StaticMethod.moveFileEasy(move_old_path, move_choose_path);
          StaticMethod.showToast(str);
          listFile(null);
        }
      }
    }).show();
  }

  public void showMyMenu() {
    // Built once and reused. The key listener closes it 100 ms after any key while returning
    // false, so the key still goes on to normal handling.
    if (menu_dialog == null) {
      final String[] items = {"全部备份", "数据恢复", "导出文本"};
      menu_dialog = new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dealMyMenu(which);
        }
      }).setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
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

  private void createNewNote(int flag) {
    switch (flag) {
      case 0:
        Intent intent = new Intent(getActivity(), NoteWriteActivity.class);
        intent.putExtra("title", "新建记事");
        // New notes are named by creation time to the second. No file is made here; only the path
        // is handed to NoteWriteActivity.
        intent.putExtra("path", curr_path + "/" + StaticMethod.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH_mm_ss") + ".note");
        startActivityForResult(intent, 0);
        break;
      case 1:
        View edit_view = getLayoutInflater(null).inflate(R.layout.todoact_dialog, null);
        edit_dialog = edit_view.findViewById(R.id.todo_act_dia_edit);
        edit_dialog.setText("");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("新文件夹").setView(edit_view).setCancelable(false).setPositiveButton("取消", null)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // mkdirs also creates missing parents, so a name with slashes makes nested
                    // folders; the toast and reload follow whatever it returned.
                    new File(curr_path + "/" + edit_dialog.getText().toString()).mkdirs();
                    StaticMethod.showToast("创建成功");
                    listFile(null);
                  }
                }).show();
        break;
    }
  }

  private void dealMyMenu(int index) {
    switch (index) {
      case 0:
        StaticMethod.showProgressDialog(getActivity(), "正在备份", false);
        new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              // Each backup is a time-stamped zip of the whole note tree in back_path, and the
              // progress dialog is hidden after success or failure.
              String str = back_path + "/backup " + StaticMethod.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH_mm_ss") + ".zip";
              StaticMethod.showLog(str);
              ZipTool.zipFile(note_path, str);
              StaticMethod.showThreadToast(getActivity(), "备份成功");
            } catch (Exception e) {
              StaticMethod.showLog(e.getMessage());
              StaticMethod.showThreadToast(getActivity(), "备份失败");
            }
            StaticMethod.hideProgressDialog();
          }
        }).start();
        break;
      case 1:
        // Lists the files in back_path sorted by name; a chosen zip is unpacked into
        // note_base_path on a worker thread.
        if (!new File(back_path).exists()) {
          StaticMethod.showToast("暂无备份");
          return;
        }
        final String[] backup_name = new File(back_path).list();
        Arrays.sort(backup_name);
        new AlertDialog.Builder(getActivity()).setTitle(backup_name.length == 0 ? "暂无备份" : "请选择备份").setItems(backup_name, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, final int which) {
            new Thread(new Runnable() {
              @Override
              public void run() {
                try {
                  ZipTool.unzipFile(back_path + "/" + backup_name[which], note_base_path);
                  StaticMethod.showThreadToast(getActivity(), "恢复成功");
                } catch (Exception e) {
                  StaticMethod.showLog(e.getMessage());
                  StaticMethod.showThreadToast(getActivity(), "恢复失败");
                }
                StaticMethod.hideProgressDialog();
                // listFile touches the adapter, so the reload is posted through StaticMethod's
                // handler instead of running on this worker thread.
                StaticMethod.getHandler().post(new Runnable() {
                  @Override
                  public void run() {
                    listFile(null);
                  }
                });
              }
            }).start();
          }
        }).show();
        break;
      case 2:
        StaticMethod.showProgressDialog(getActivity(), "正在导出", false);
        new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              // Exports the note tree to one time-stamped text file in text_path.
              String str = text_path + "/text " + StaticMethod.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH_mm_ss") + ".txt";
              StaticMethod.exportTextFile(note_path, str);
              StaticMethod.showThreadToast(getActivity(), "导出成功");
            } catch (Exception e) {
              StaticMethod.showLog(e.getMessage());
              StaticMethod.showThreadToast(getActivity(), "导出失败");
            }
            StaticMethod.hideProgressDialog();
          }
        }).start();
        break;
    }
  }

  public boolean exit() {
    // Tries to go up one level. An unchanged curr_path means it was already at the root or the
    // listing was skipped, and true tells the caller nothing was consumed.
    String path_pre = curr_path;
    listFile("……");
    return curr_path != null && curr_path.equals(path_pre);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Reloads only when the editor returns CODE_ALERT; other results leave the list as it is.
    if (resultCode == CODE_ALERT) {
      listFile(null);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.noteact_frag;
  }
}
