/*
 * Keeps the current user in a SharedPreferences file and mirrors the name and nickname in static
 * fields for quick reads. saveUser writes all three values and the cache. getUser reloads all
 * three from the file and refreshes the cache. The static checks return either a boolean or an
 * error message for the input screens.
 */
package org.veldevia.yslf.billlist.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.veldevia.yslf.billlist.allmain.BLApplication;
import org.veldevia.yslf.billlist.tools.utils.ShareTool;

/**
 * 用户工具
 */
public class UserTool {
    private static final String USER_SAVE_PATH = "user_save_path";

    /**
     * null until the first save or load; after sign-out they hold "", not null.
     */
    private static String username, usernick;

    /**
     * 保存用户信息
     */
    public static void saveUser(Context context, String name, String pass, String nick) {
        SharedPreferences.Editor editor = ShareTool.getEditor(context, USER_SAVE_PATH);
        editor.putString("username", name);
        editor.putString("userpass", pass);
        editor.putString("usernick", nick);
        username = name;
        usernick = nick;
        // commit writes synchronously, so a getUser call right after sees the new values.
        editor.commit();
    }

    /**
     * 获取用户信息
     */
    public static String[] getUser(Context context) {
        SharedPreferences shared = ShareTool.getShared(context, USER_SAVE_PATH);
        username = shared.getString("username", "");
        String pass = shared.getString("userpass", "");
        usernick = shared.getString("usernick", "");
        return new String[]{username, pass, usernick};
    }

    public static String getUserNick() {
        return usernick;
    }

    public static boolean isLogin(){
        // Loads from disk only while username is still null, at most once per process unless the
        // cache is reset.
        if (username==null)
            getUser(BLApplication.getInstance());
        return !TextUtils.isEmpty(username);
    }
    /**
     * 账号/密码格式判断
     */
    public static boolean isNamePassSafe(String name) {
        // \W matches any character outside letters, digits and underscore, so "abc_1" passes and
        // "a-b" fails. An empty string has no match and passes.
        Pattern pattern = Pattern.compile("\\W");
        Matcher matcher = pattern.matcher(name);
        return !matcher.find();
    }

    /**
     * 昵称格式判断
     */
    public static String checkNickName(String str_nick) {
        if (TextUtils.isEmpty(str_nick)) {
            return "昵称不能为空";
        } else if (str_nick.length() > 15) {
            return "昵称过长";
        } else if (str_nick.equals("-1")) {
            return "昵称含有非法字符";
        } else {
            // Anchored to the whole string: letters, digits, underscore and the CJK range
            // 4E00–9FA5, so "小明_01" passes and "a b" fails. Returns null when valid.
            String regex = "^[a-zA-Z0-9\\u4E00-\\u9FA5_]+$";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(str_nick);
            if (!matcher.find())
                return "昵称含有非法字符";
            else
                return null;
        }
    }
}
