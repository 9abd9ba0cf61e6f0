/*
 * Static helpers shared across the app, grouped under banner comments: network, toasts and
 * logging, one progress dialog, time formatting, the soft keyboard, note files and system queries.
 * Shared state is a lazily created main-thread Handler, which lets toast and dialog calls from
 * worker threads reach the UI thread, and the one current ProgressDialog. Note helpers walk the
 * note directory depth-first in name order and read and write text as GBK. Toasts use the
 * Application from BLApplication, so its onCreate must have run first.
 */
package org.veldevia.yslf.billlist.tools.all;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.veldevia.yslf.billlist.allmain.BLApplication;
import org.veldevia.yslf.billlist.tools.connect.ConnectEasy;
import org.veldevia.yslf.billlist.tools.connect.ConnectListener;

/**
 * 全局共用的静态方法
 */
public class StaticMethod {

    private static final String LOG_TAG = "BillList";
    // 记事文件的编码, 与NoteWriteActivity一致
    private static final String NOTE_CODE = "GBK";
    private static final String NOTE_SUFFIX = ".note";
    private static final String NOTE_DIR = "/TrueSelf/BillList/note_book/note";
    // 记事换行在单行显示时的替代字符(全角空格)
    private static final String LINE_MARK = "　";
    // 单参数readOneLine的读取上限(列表预览只显示两行)
    private static final int ONE_LINE_MAX = 500;
    // 延迟弹出键盘的时间
    private static final int KEYBOARD_DELAY = 300;

    /**
     * Created on the first getHandler call and then reused; it is bound to the main Looper
     * whichever thread asks.
     */
    private static Handler handler;
    /**
     * The one dialog shown by showProgressDialog; the next show replaces it and a finished hide
     * clears it.
     */
    private static ProgressDialog progressDialog;

    /**********
     * 网络
     **********/

    // 快速连接服务器, what固定为0
    public static void POST(String url, ConnectListener listener) {
        ConnectEasy.POST(url, 0, listener);
    }

    /**********
     * 线程与提示
     **********/

    // 主线程Handler
    public static synchronized Handler getHandler() {
        // synchronized so two threads racing here still create only one Handler.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static boolean isMainThread() {
        // True only on the thread owning the main Looper; a thread without a Looper gets null and
        // counts as a worker.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // 短提示, 非主线程时转到主线程
    public static void showToast(final String text) {
        // On the main thread the toast is shown at once; other threads post it so the Toast is
        // built on the main Looper.
        if (isMainThread()) {
            makeToast(text);
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    makeToast(text);
                }
            });
        }
    }

    private static void makeToast(String text) {
        Toast.makeText(BLApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    // 子线程中提示, 活动不可用时走showToast
    public static void showThreadToast(Activity activity, final String text) {
        // A null or finishing activity falls back to the Handler path, so the toast still appears.
        if (activity == null || activity.isFinishing()) {
            showToast(text);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                makeToast(text);
            }
        });
    }

    public static void showLog(String text) {
        // Log.d不接受null
        Log.d(LOG_TAG, String.valueOf(text));
    }

    /**********
     * 进度框
     **********/

    public static void showProgressDialog(Context context, String text) {
        // Dialogs from this overload can be closed with the back key.
        showProgressDialog(context, text, true);
    }

    // 同一时间只有一个进度框, 新的替换旧的
    public static void showProgressDialog(Context context, String text, boolean cancelable) {
        // Dismissing first keeps at most one dialog on screen; if the old one's activity is gone,
        // the failure is only logged.
        dismissDialog(progressDialog);
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(text);
        dialog.setCancelable(cancelable);
        // Touching outside never closes it, even when cancelable is true; only the back key does.
        dialog.setCanceledOnTouchOutside(false);
        progressDialog = dialog;
        dialog.show();
    }

    // 可在子线程调用, 经主线程关闭
    public static void hideProgressDialog() {
        // Captures the current dialog so the posted task closes this one even if a newer one is
        // shown before the task runs.
        final ProgressDialog dialog = progressDialog;
        if (dialog == null) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                dismissDialog(dialog);
                // Clears the field only if nothing replaced it meanwhile: after hide, then show,
                // then this task running, the new dialog stays referenced.
                if (progressDialog == dialog) {
                    progressDialog = null;
                }
            }
        });
    }

    private static void dismissDialog(ProgressDialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // 所属活动已销毁
            showLog("dismiss:" + e.getMessage());
        }
    }

    /**********
     * 时间
     **********/

    public static String formatTime(String pattern) {
        return formatTime(System.currentTimeMillis(), pattern);
    }

    // 中文区域, EEEE得到"星期X"
    public static String formatTime(long millis, String pattern) {
        // A fresh SimpleDateFormat on each call means no instance of that non-thread-safe class is
        // shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**********
     * 键盘
     **********/

    public static void hideKeyboardEasy(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view supplies the window token, so the hide request
        // still targets this window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // delay为true时用于刚打开的界面(窗口尚未就绪): 设置窗口输入模式并延迟弹出
    public static void showKeyboard(final EditText editText, boolean delay) {
        // Making the field focusable before requestFocus lets focus land even on an EditText
        // declared non-focusable.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        if (delay) {
            // When no Activity is found behind the context, the window mode is skipped and only
            // the delayed open runs.
            Activity activity = findActivity(editText.getContext());
            if (activity != null) {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            // After KEYBOARD_DELAY (300 ms) focus is requested again right before showSoftInput,
            // so the keyboard attaches to this field.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.requestFocus();
                    openKeyboard(editText);
                }
            }, KEYBOARD_DELAY);
        } else {
            openKeyboard(editText);
        }
    }

    private static void openKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    private static Activity findActivity(Context context) {
        // Unwraps getBaseContext layer by layer until an Activity appears; a context that is not a
        // ContextWrapper ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**********
     * 记事文件
     **********/

    // 记事目录下(含子目录)的记事数
    public static int countNoteFile() {
        // Counts files ending in .note under external storage plus NOTE_DIR, subfolders included;
        // a missing directory gives 0 because listFiles returns null.
        List<File> notes = new ArrayList<>();
        listNoteFile(new File(Environment.getExternalStorageDirectory(), NOTE_DIR), notes);
        return notes.size();
    }

    public static String readOneLine(String path) {
        return readOneLine(path, ONE_LINE_MAX);
    }

    // 读取记事为一行, 换行替换为全角空格, 最多max个字符; 读取失败返回""
    public static String readOneLine(String path, int max) {
        try {
            // 多读一个字符, 避免把\r\n截成两半
            String text = readText(new File(path), max + 1)
                .replace("\r\n", LINE_MARK)
                .replace("\r", LINE_MARK)
                .replace("\n", LINE_MARK);
            // Each line break becomes one full-width space, so "ab\r\ncd" becomes five characters,
            // and with max 3 it is cut to "ab" plus the mark.
            if (text.length() > max) {
                text = text.substring(0, max);
            }
            return text;
        } catch (IOException e) {
            // A missing or unreadable file gives an empty preview instead of an exception.
            return "";
        }
    }

    // 删除文件或整个目录
    public static boolean deleteFile(File file) {
        // Children go first because File.delete fails on a non-empty directory; results inside are
        // ignored, so false from the top call can mean a child remained.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        return file.delete();
    }

    // 移动文件或目录
    public static boolean moveFileEasy(String from, String to) {
        // Missing parent folders of the target are created first; the result is renameTo's, false
        // when the move did not happen.
        File parent = new File(to).getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return new File(from).renameTo(new File(to));
    }

    // 把目录下全部记事导出到一个文本文件(GBK)
    public static void exportTextFile(String noteDir, String outFile) throws Exception {
        File dir = new File(noteDir);
        // A missing folder is reported before the output file is created or touched.
        if (!dir.isDirectory()) {
            throw new FileNotFoundException("no folder:" + noteDir);
        }
        List<File> notes = new ArrayList<>();
        listNoteFile(dir, notes);

        File out = new File(outFile);
        out.getParentFile().mkdirs();
        String base = dir.getAbsolutePath();
        Writer writer = new OutputStreamWriter(new FileOutputStream(out), NOTE_CODE);
        try {
            // 每篇: 【相对路径】, 正文, 空行
            for (File note : notes) {
                // Strips the base path plus one separator character, so base /x/note and file
                // /x/note/a/1.note give a/1.note.
                String name = note.getAbsolutePath().substring(base.length() + 1);
                writer.write("【" + name + "】\n");
                // Integer.MAX_VALUE makes readText read to the end of the file.
                writer.write(readText(note, Integer.MAX_VALUE));
                writer.write("\n\n");
            }
            writer.flush();
        } finally {
            // Runs on errors too, so the stream is released; a failure while closing after a
            // successful flush is ignored.
            closeQuietly(writer);
        }
    }

    // 按名称排序, 深度优先
    private static void listNoteFile(File dir, List<File> result) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // File sorts by path name, so notes come out in the same order on every call.
        Arrays.sort(files);
        for (File f : files) {
            // A subdirectory is fully walked before later siblings, giving depth-first order;
            // files without the .note suffix are skipped.
            if (f.isDirectory()) {
                listNoteFile(f, result);
            } else if (f.getName().endsWith(NOTE_SUFFIX)) {
                result.add(f);
            }
        }
    }

    // 读取记事(GBK), 读到至少max个字符或文件结尾为止
    private static String readText(File file, int max) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), NOTE_CODE);
        try {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[1024];
            int len;
            // Reads in whole 1024-character chunks, so it can return more than max: max 501 on a
            // long file returns 1024 characters, and callers trim.
            while (sb.length() < max && (len = reader.read(buf)) != -1) {
                sb.append(buf, 0, len);
            }
            return sb.toString();
        } finally {
            closeQuietly(reader);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // 忽略
        }
    }

    /**********
     * 系统与屏幕
     **********/

    // 是否小米MIUI系统
    public static boolean isMIUI() {
        // Matches the manufacturer string first, ignoring case; otherwise any non-empty value of
        // the system property counts.
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is hidden from the public SDK, so it is reached by reflection; any
            // failure yields null, which isEmpty treats as absent.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    // true返回屏幕高度, false返回宽度(px)
    public static int getScreenInfo(Context context, boolean height) {
        // Pixel sizes come from the resources' DisplayMetrics, so width and height swap when the
        // orientation changes.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return height ? dm.heightPixels : dm.widthPixels;
    }
}
