/*
 * Checks UserTool's static rules for account names, passwords and nicknames, the same ones the
 * register and login screens apply before sending.
 */
package org.veldevia.yslf.billlist.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules behind register, login, nickname and password: which names, passwords and nicknames the screens let through. */
@RunWith(RobolectricTestRunner.class)
public class UserToolTest {
    @Test
    public void namePassAndNicknameRules() {
        // Letters, digits and underscore pass; space, dot and a CJK character fail.
        assertTrue(UserTool.isNamePassSafe("Ab_09"));
        assertFalse(UserTool.isNamePassSafe("a b"));
        assertFalse(UserTool.isNamePassSafe("a.b"));
        assertFalse(UserTool.isNamePassSafe("名"));

        // CJK, letters, digits and underscore mix freely; fifteen characters pass and sixteen are
        // too long, null counts as empty, and a quote, an exclamation mark or a leading minus are
        // refused.
        assertNull(UserTool.checkNickName("小明_Ab9"));
        assertNull(UserTool.checkNickName("一二三四五六七八九十一二三四五"));
        assertEquals("昵称过长", UserTool.checkNickName("abcdefghijklmnop"));
        assertEquals("昵称不能为空", UserTool.checkNickName(null));
        assertEquals("昵称含有非法字符", UserTool.checkNickName("a'b"));
        assertEquals("昵称含有非法字符", UserTool.checkNickName("小明!"));
        assertEquals("昵称含有非法字符", UserTool.checkNickName("-2"));
    }
}
