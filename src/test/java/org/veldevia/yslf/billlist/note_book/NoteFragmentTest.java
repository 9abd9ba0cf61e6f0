/*
 * Exercises the notes tab of MainMain against real files under external storage. Notes are written
 * as GBK bytes, and folders are created directly under TrueSelf/BillList/note_book/note. Rows are
 * read by binding each adapter position into a fresh view holder, so rows() shows exactly what the
 * adapter would display. From there the tests browse into folders, create folders and notes,
 * rename, open, delete and move through the long-press menu, then back up, restore and export
 * through the bar menu. Backup, restore and export finish asynchronously, so those steps wait for
 * their toasts.
 */
package org.veldevia.yslf.billlist.note_book;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.veldevia.yslf.billlist.TestSupport.dialog;
import static org.veldevia.yslf.billlist.TestSupport.idle;
import static org.veldevia.yslf.billlist.TestSupport.pick;
import static org.veldevia.yslf.billlist.TestSupport.press;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.TestSupport;
import org.veldevia.yslf.billlist.allmain.MainMain;
import org.veldevia.yslf.billlist.tools.all.StaticMethod;

/** The note browser and its backup menu. */
@RunWith(RobolectricTestRunner.class)
public class NoteFragmentTest {
    /**
     * Notes are stored as GBK bytes; writing and reading them the same way lets the text
     * round-trip with the app.
     */
    private static final Charset GBK = Charset.forName("GBK");
    private File base;
    private File note;
    private MainMain main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabases();
        // All note data lives under this folder; the note tree, the backup zips and the exported
        // text sit in sibling folders beneath it.
        base = new File(Environment.getExternalStorageDirectory(), "TrueSelf/BillList/note_book");
        note = new File(base, "note");
    }

    static void write(File f, String text) throws Exception {
        // Parent folders are made first so nested paths such as a/2.note can be written directly.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(GBK));
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), GBK);
    }

    private void open() {
        // Index 0 selects the notes tab, the tab the note widget's main button also opens.
        main = Robolectric.buildActivity(MainMain.class,
                new Intent(RuntimeEnvironment.getApplication(), MainMain.class).putExtra("index", 0)).setup().get();
        // Drops whatever setup launched, so later getNextStartedActivity calls see only what the
        // test starts.
        shadowOf(main).clearNextStartedActivities(); // FirstRun
    }

    /**
     * Fills the shared one-field dialog and confirms it.
     */
    private static void type(String text) {
        ((EditText) dialog().findViewById(R.id.todo_act_dia_edit)).setText(text);
        press(AlertDialog.BUTTON_NEGATIVE); // 确定
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** The row view as the adapter binds it: tag = position, listeners = the fragment. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private View row(int i) {
        RecyclerView.Adapter a = ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter();
        // A new holder of view type 0 bound at position i carries the same tag and listeners as a
        // displayed row, without relying on RecyclerView having laid anything out.
        RecyclerView.ViewHolder h = a.createViewHolder((RecyclerView) main.findViewById(R.id.recyclerView), 0);
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    private String rows() {
        // Joins each row's text with a trailing bar, so a folder a and a note reading "x" give
        // "a|x|".
        int n = ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(((TextView) row(i).findViewById(R.id.main_item_text)).getText()).append('|');
        }
        return b.toString();
    }

    private void longPress(int row, int item) {
        // The long click opens the row's menu and pick chooses an entry by position.
        row(row).performLongClick();
        pick(item);
    }

    @Test
    public void browseOpenUpNewAndLongPressMenu() throws Exception {
        write(new File(note, "1.note"), "一\n甲");
        write(new File(note, "2.note"), "二");
        new File(note, "b").mkdirs();
        new File(note, "a").mkdirs();
        open();
        // Folders come first by name, then the two notes, each shown by its text, so 1.note
        // appears with its line break.
        assertEquals("a|b|二|一\n甲|", rows());

        // Entering the empty folder a leaves an empty list, and new items go into it.
        row(0).performClick();
        idle();
        assertEquals("", rows());
        click(R.id.note_btm_new_folder);
        type("x");
        assertTrue(new File(note, "a/x").isDirectory());
        assertEquals("x|", rows());
        click(R.id.note_btm_new_note);
        Intent write = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteWriteActivity.class.getName(), write.getComponent().getClassName());
        // A new note is placed in the folder being browsed; only its parent is checked because the
        // file name is chosen by the screen.
        assertEquals(new File(note, "a").getPath(), new File(write.getStringExtra("path")).getParent());
        click(R.id.note_btm_back);
        assertEquals("a|b|二|一\n甲|", rows());
        // At the root, back asks for a second press instead of leaving.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());

        // Row 1 is folder b; renaming it moves the folder on disk.
        longPress(1, 0); // 重命名
        type("c");
        assertTrue(new File(note, "c").isDirectory());
        assertFalse(new File(note, "b").exists());
        // After the folders a and c, row 2 is 2.note; opening it starts the writer with its path.
        longPress(2, 0); // 打开
        assertEquals(new File(note, "2.note").getPath(), shadowOf(main).getNextStartedActivity().getStringExtra("path"));
        // Deleting asks for confirmation, given with the positive button.
        longPress(2, 2); // 删除
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(note, "2.note").exists());
        assertEquals("a|c|一\n甲|", rows());
    }

    /**
     * Menu entry 1 opens a folder chooser; a choice of -1 confirms without picking, which means
     * the root.
     */
    private void move(int row, int choice) {
        longPress(row, 1); // 移动
        if (choice >= 0) {
            dialog().getListView().performItemClick(null, choice, choice);
            idle();
        }
        press(AlertDialog.BUTTON_NEGATIVE); // 确定
    }

    @Test
    public void moveRules() throws Exception {
        write(new File(note, "1.note"), "一");
        new File(note, "a").mkdirs();
        new File(note, "ab").mkdirs();
        open();
        // Row 2 is 1.note after folders a and ab, and it is already at the root, so the move is
        // refused.
        move(2, -1); // no choice: the root, where it already is
        assertEquals("不能移动到自身目录下", ShadowToast.getTextOfLatestToast());
        move(2, 0);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(note, "a/1.note").isFile());
        // Enter a, where the note now is, and move it back out with no choice.
        row(0).performClick();
        move(0, -1);
        assertEquals("已移动至根目录", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(note, "1.note").isFile());
        click(R.id.note_btm_back);
        // Back at the root, row 0 is folder a and choice 0 is a itself, which is refused.
        move(0, 0); // folder a into itself
        assertEquals("不能移动到自身目录下", ShadowToast.getTextOfLatestToast());
        // Only ab is left at the root besides the note, so the folder names do not get mixed up
        // when a moves into ab.
        move(0, 1); // folder a into its sibling ab
        assertTrue("folder a moves into ab", new File(note, "ab/a").isDirectory());
        assertEquals("ab|一|", rows());
    }

    private void menu(int item) {
        click(R.id.bar_menu);
        pick(item);
    }

    private static void waitToast(String text) throws Exception {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backupRestoreAndExport() throws Exception {
        write(new File(note, "1.note"), "一号记事");
        write(new File(note, "a/2.note"), "二号记事");
        open();
        // Menu entry 0 backs up everything into one zip under the back folder.
        menu(0); // 全部备份
        waitToast("备份成功");
        File[] zips = new File(base, "back").listFiles();
        assertEquals(1, zips.length);
        assertTrue(zips[0].getName().endsWith(".zip"));

        // Both notes are removed, then restore entry 0 picks the only backup in the list.
        new File(note, "1.note").delete();
        StaticMethod.deleteFile(new File(note, "a"));
        menu(1); // 数据恢复
        pick(0);
        waitToast("恢复成功");
        // The list reloads after the restore finishes, so the rows are polled rather than read
        // once.
        TestSupport.waitFor(() -> rows().equals("a|一号记事|"));
        assertEquals("二号记事", read(new File(note, "a/2.note")));

        // Export writes one text file in the text folder listing each note as its bracketed
        // relative path, then its text and a blank line; here the root note comes before a/2.note.
        menu(2); // 导出文本
        waitToast("导出成功");
        File[] texts = new File(base, "text").listFiles();
        assertEquals(1, texts.length);
        assertEquals("【1.note】\n一号记事\n\n【a/2.note】\n二号记事\n\n", read(texts[0]));
    }
}
