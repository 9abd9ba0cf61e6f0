/*
 * Drives the register, login, user-info and change-password screens in Robolectric by typing into
 * their fields and clicking their buttons. Each test checks three things: the inline field errors,
 * the toast a request ends with, and what UserTool keeps locally. Before each test the databases
 * are reset and the server from TestSupport is started, so register, login and change requests are
 * answered later; toastAfter waits for that closing toast. Field checks answer at once, so their
 * errors are read straight after the click without waiting. The static helpers build a fresh
 * activity per call, letting a test register a user in one line before working on later screens.
 */
package org.veldevia.yslf.billlist.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.TestSupport;
import org.veldevia.yslf.billlist.allmain.MainMain;

/** Register, login/logout, nickname and password, over HTTP to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
    /**
     * One letter followed by at most six digits, so it passes the same name rule that rejects
     * "u-1" below; the time part makes the name differ between runs.
     */
    private final String name = "u" + System.nanoTime() % 1000000;

    /**
     * Runs before every test: stored data is cleared and the server is running before any register
     * or login below reaches it.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabases();
        TestSupport.startServer();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * String.valueOf turns a layout with no error into the text "null", which the register test
     * asserts once the name field is valid.
     */
    static String error(Activity a, int id) {
        return String.valueOf(((TextInputLayout) a.findViewById(id)).getError());
    }

    /** Runs a user action and waits for the toast it ends with (server answers arrive later). */
    static String toastAfter(Runnable action) throws Exception {
        // Reset first so a toast left by an earlier step cannot end the wait below.
        ShadowToast.reset();
        action.run();
        // The click only starts the request; this polls until its answer has produced a toast.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills in the register screen and sends it; returns the toast. */
    static String register(String name, String pass, String nick) throws Exception {
        // A fresh register screen per call; both password fields get the same value, so only the
        // server can refuse, as with a duplicate name.
        Activity a = Robolectric.buildActivity(UserRegister.class).setup().get();
        type(a, R.id.reg_et_name, name);
        type(a, R.id.reg_et_nick, nick);
        type(a, R.id.reg_et_pass, pass);
        type(a, R.id.reg_et_pass2, pass);
        return toastAfter(() -> a.findViewById(R.id.reg_btn_register).performClick());
    }

    /**
     * Used after a logout to prove which password the server now accepts.
     */
    static String login(String name, String pass) throws Exception {
        Activity a = Robolectric.buildActivity(UserLogin.class).setup().get();
        type(a, R.id.login_et_name, name);
        type(a, R.id.login_et_pass, pass);
        return toastAfter(() -> a.findViewById(R.id.login_btn_login).performClick());
    }

    @Test
    public void registerChecksFieldsThenSavesUserAndRefusesDuplicate() throws Exception {
        UserRegister a = Robolectric.buildActivity(UserRegister.class).setup().get();
        // Each click reruns every field check, so the loop below can see one field's error while
        // the others are fixed.
        Runnable send = () -> a.findViewById(R.id.reg_btn_register).performClick();
        send.run();
        assertEquals("账号不能为空", error(a, R.id.reg_bg_name));
        type(a, R.id.reg_et_name, "u-1");
        send.run();
        assertEquals("账号含有非法字符", error(a, R.id.reg_bg_name));
        type(a, R.id.reg_et_name, name);
        // Pairs of nickname and expected error: sixteen characters is too long (fifteen pass in
        // UserToolTest), and a leading minus or an inner space is refused.
        String[][] nicks = {{"", "昵称不能为空"}, {"一二三四五六七八九十一二三四五六", "昵称过长"},
                {"-1", "昵称含有非法字符"}, {"小 明", "昵称含有非法字符"}};
        for (String[] n : nicks) {
            type(a, R.id.reg_et_nick, n[0]);
            send.run();
            // The name is valid by now, so its layout has no error and reads back as "null".
            assertEquals("null", error(a, R.id.reg_bg_name));
            assertEquals(n[1], error(a, R.id.reg_bg_nick));
        }
        type(a, R.id.reg_et_nick, "小明");
        type(a, R.id.reg_et_pass, "p1");
        type(a, R.id.reg_et_pass2, "p2");
        send.run();
        assertEquals("两次密码不一致", error(a, R.id.reg_bg_pass2));

        type(a, R.id.reg_et_pass2, "p1");
        // Only this step reaches the server, so it waits for the toast instead of reading a field
        // error.
        assertEquals("注册成功", toastAfter(send));
        assertTrue(a.isFinishing());
        // Registering also stores name, password and nickname locally, in that order.
        assertArrayEquals(new String[]{name, "p1", "小明"}, UserTool.getUser(a));

        // The same name again is refused by the server; the new password and nickname are not
        // used.
        assertEquals("注册失败。账号重复", register(name, "p9", "小红"));
    }

    @Test
    public void loginSavesServerNicknameShownInDrawerAndExitClearsUser() throws Exception {
        register(name, "p1", "小明");
        ActivityController<MainMain> main = Robolectric.buildActivity(MainMain.class).setup();
        // Saving empty fields logs out; pause and resume make the drawer header reread the user
        // and fall back to the app title.
        UserTool.saveUser(main.get(), "", "", "");
        main.pause().resume();
        TextView header = main.get().findViewById(R.id.tv_header_name);
        assertEquals("YES 清单", header.getText().toString());

        UserLogin a = Robolectric.buildActivity(UserLogin.class).setup().get();
        Runnable send = () -> a.findViewById(R.id.login_btn_login).performClick();
        send.run();
        assertEquals("账号不能为空", error(a, R.id.login_bg_name));
        // A nickname-style name with CJK characters fails the name rule before any request.
        type(a, R.id.login_et_name, "小明");
        send.run();
        assertEquals("账号含有非法字符", error(a, R.id.login_bg_name));
        type(a, R.id.login_et_name, name);
        send.run();
        assertEquals("密码不能为空", error(a, R.id.login_bg_pass));
        type(a, R.id.login_et_pass, "p2");
        // Wrong password is answered by the server, and nothing is stored as logged in.
        assertEquals("账号或密码错误", toastAfter(send));
        assertFalse(UserTool.isLogin());
        type(a, R.id.login_et_pass, "p1");
        assertEquals("登录成功", toastAfter(send));
        assertTrue(a.isFinishing());
        assertArrayEquals(new String[]{name, "p1", "小明"}, UserTool.getUser(a));

        // The header is only refreshed on resume, so without this it would still show the title.
        main.pause().resume();
        assertEquals("小明", header.getText().toString());

        UserInfo info = Robolectric.buildActivity(UserInfo.class).setup().get();
        assertEquals("小明", ((TextView) info.findViewById(R.id.info_tv_name)).getText().toString());
        // Exit logs out locally and closes the info screen.
        info.findViewById(R.id.info_btn_exit).performClick();
        assertFalse(UserTool.isLogin());
        assertTrue(info.isFinishing());
    }

    /**
     * Opens the nickname dialog, fills its edit field and confirms with the negative button, which
     * these dialogs use as the confirm action.
     */
    private static String changeNick(UserInfo info, String nick) throws Exception {
        info.findViewById(R.id.info_btn_nick).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.todo_act_dia_edit)).setText(nick);
        return toastAfter(() -> d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
    }

    @Test
    public void nicknameAndPasswordChangesAreCheckedAndReachServer() throws Exception {
        register(name, "p1", "小明");
        UserInfo info = Robolectric.buildActivity(UserInfo.class).setup().get();
        // Refused by the local nickname check, so the stored nickname is still the registered one.
        assertEquals("昵称含有非法字符", changeNick(info, "小 明"));
        assertEquals("小明", UserTool.getUser(info)[2]);
        assertEquals("修改成功", changeNick(info, "小红"));
        assertEquals("小红", UserTool.getUser(info)[2]);

        // The change-password screen reuses the register screen's field ids for the new password
        // and its repeat.
        UserAlertPass p = Robolectric.buildActivity(UserAlertPass.class).setup().get();
        Runnable send = () -> p.findViewById(R.id.reg_btn_sure).performClick();
        send.run();
        assertEquals("密码不能为空", error(p, R.id.reg_bg_pass_old));
        type(p, R.id.reg_et_pass_old, "p9");
        type(p, R.id.reg_et_pass, "p2");
        type(p, R.id.reg_et_pass2, "p3");
        send.run();
        assertEquals("两次密码不一致", error(p, R.id.reg_bg_pass2));
        type(p, R.id.reg_et_pass2, "p2");
        // A wrong old password is refused and the stored password stays "p1".
        assertEquals("修改失败", toastAfter(send));
        assertEquals("p1", UserTool.getUser(p)[1]);
        type(p, R.id.reg_et_pass_old, "p1");
        assertEquals("修改成功", toastAfter(send));
        assertArrayEquals(new String[]{name, "p2", "小红"}, UserTool.getUser(p));

        // Logging out and back in shows that the new password and the nickname change both reached
        // the server, because login takes the nickname from the answer.
        UserTool.saveUser(p, "", "", "");
        assertEquals("账号或密码错误", login(name, "p1"));
        assertEquals("登录成功", login(name, "p2"));
        assertEquals("小红", UserTool.getUser(p)[2]);
    }
}
