/*
 * Drives NoteWriteActivity in two modes. A path extra opens an editable note that is saved as GBK
 * when the screen is left. A VIEW intent with a file URI opens any text file read-only, detecting
 * whether it is UTF-8 or GBK. The tests cover the three ways of leaving that save (back key, top
 * back button, fully opened sliding menu), the top menu's copy, background, full-screen and
 * leave-without-saving entries, which URIs the VIEW filter accepts, and the paging of large
 * read-only files fifty lines at a time.
 */
package org.veldevia.yslf.billlist.note_book;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.TestSupport;

/** Writing a note, and text files opened read-only from other apps. */
@RunWith(RobolectricTestRunner.class)
public class NoteWriteActivityTest {
    /**
     * Every editing test uses this one note file.
     */
    private final File note = new File(Environment.getExternalStorageDirectory(), "TrueSelf/BillList/note_book/note/x.note");

    private static NoteWriteActivity open(Intent intent) {
        return Robolectric.buildActivity(NoteWriteActivity.class, intent).setup().get();
    }

    private NoteWriteActivity openNote() {
        return open(new Intent().putExtra("path", note.getPath()));
    }

    /**
     * A file URI with no path extra opens the screen read-only.
     */
    private static NoteWriteActivity view(File f) {
        return open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));
    }

    private static EditText edit(NoteWriteActivity a) {
        return a.findViewById(R.id.noteact_edit);
    }

    /**
     * The top menu is a list dialog; clicking an entry by position and idling runs its action.
     */
    private static void menu(NoteWriteActivity a, int item) {
        a.findViewById(R.id.top_menu).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsAndSavesGbkOnBackKeyBackButtonAndSwipe() throws Exception {
        // Each way of leaving below saves the edit over this GBK content and sets result code 1.
        NoteFragmentTest.write(note, "旧的内容");
        NoteWriteActivity a = openNote();
        assertEquals("旧的内容", edit(a).getText().toString());
        edit(a).setText("新的内容");
        a.onBackPressed();
        assertEquals("新的内容", NoteFragmentTest.read(note));
        assertEquals(1, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        a = openNote();
        edit(a).setText("返回按钮");
        a.findViewById(R.id.top_back).performClick();
        assertEquals("返回按钮", NoteFragmentTest.read(note));
        assertTrue(a.isFinishing());

        a = openNote();
        edit(a).setText("滑动关闭");
        a.getSlidingMenu().showMenu(); // the swipe has opened the (empty) menu fully
        // Time passes so the work the swipe posted can run and close the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("滑动关闭", NoteFragmentTest.read(note));
        assertEquals(1, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void menuCopyBackgroundFullScreenAndLeaveWithoutSaving() throws Exception {
        NoteFragmentTest.write(note, "原文");
        NoteWriteActivity a = openNote();
        edit(a).setText("改过");
        // Entry 0 copies the note text into the clipboard; the result is the loaded text, not the
        // unsaved edit.
        menu(a, 0);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("原文", cm.getText().toString());
        View bg = a.findViewById(R.id.noteact_layout);
        Drawable old = bg.getBackground();
        // Entry 1 swaps the background drawable for a different one.
        menu(a, 1);
        assertNotSame(old, bg.getBackground());
        // Entry 2 hides the title bar.
        menu(a, 2);
        assertEquals(View.GONE, a.getTitleBar().getVisibility());
        // Entry 3 closes without saving, and the later back press writes nothing either, so the
        // file keeps its first text.
        menu(a, 3);
        assertTrue(a.isFinishing());
        a.onBackPressed();
        assertEquals("原文", NoteFragmentTest.read(note));
    }

    @Test
    public void viewIntentIsReadOnlyWithItsCharsetDetected() throws Exception {
        // the VIEW filter offers only file: URIs, the ones read as a path
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // A content URI finds no handler, while a file URI resolves to this screen.
        Intent contentUri = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://media/external/file/42"), "text/plain");
        assertTrue(pm.queryIntentActivities(contentUri, 0).isEmpty());
        Intent fileUri = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/a.txt"), "text/plain");
        assertEquals(NoteWriteActivity.class.getName(), pm.resolveActivity(fileUri, 0).activityInfo.name);

        File dir = Environment.getExternalStorageDirectory();
        // Each row holds a file name, the charset used to write it and its text; the last name has
        // no dot, so detection cannot lean on an extension.
        String[][] files = {{"utf.txt", "UTF-8", "这是一段用统一码保存的中文文字，应该被正确识别。"},
                {"gbk.txt", "GBK", "这是一段用国标码保存的中文文字，应该被正确识别。"},
                {"readme", "UTF-8", "这个文件的名字里没有点，也应该能被打开和识别。"}};
        for (String[] f : files) {
            File file = new File(dir, f[0]);
            Files.write(file.toPath(), f[2].getBytes(f[1]));
            NoteWriteActivity a = view(file);
            assertFalse(edit(a).isEnabled());
            // The field is disabled for read-only files, and the assertion message names the
            // charset that failed.
            assertEquals(f[1], f[2], edit(a).getText().toString());
        }
    }

    @Test
    public void largeReadOnlyFileLoadsFiftyLinesAtATime() throws Exception {
        StringBuilder b = new StringBuilder();
        // 300 numbered lines, each with exactly one "行", so lines() counts them.
        for (int i = 1; i <= 300; i++) {
            b.append(String.format("第%03d行 abcdefghijklmnopqrstuvwxyz\n", i));
        }
        File big = new File(Environment.getExternalStorageDirectory(), "big.txt");
        Files.write(big.toPath(), b.toString().getBytes(StandardCharsets.UTF_8));
        NoteWriteActivity a = view(big);
        // Only the first fifty lines are shown at first.
        assertEquals(50, lines(a));
        assertTrue(edit(a).getText().toString().endsWith("第050行 abcdefghijklmnopqrstuvwxyz\n"));
        for (int n = 100; n <= 300; n += 50) {
            View scroll = a.findViewById(R.id.noteact_scroll);
            // Going to the top first makes each jump to the end a new scroll, and each of those
            // loads fifty more lines.
            scroll.scrollTo(0, 0);
            scroll.scrollTo(0, 1 << 20); // to the end
            // A final copy of n for the lambda; the wait ends when 100, then 150 and so on up to
            // 300 lines are shown.
            int expected = n;
            TestSupport.waitFor(() -> lines(a) == expected);
        }
        assertEquals(b.toString(), edit(a).getText().toString());

        // a note being edited is read whole
        NoteFragmentTest.write(note, b.toString());
        // With a path extra the whole file is loaded at once.
        assertEquals(300, lines(openNote()));
    }

    private static int lines(NoteWriteActivity a) {
        // The limit -1 keeps trailing empty pieces, so the piece count is one more than the "行"
        // count: two lines split into three pieces give 2.
        return edit(a).getText().toString().split("行", -1).length - 1;
    }
}
