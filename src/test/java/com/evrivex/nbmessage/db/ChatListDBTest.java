/*
 * Exercises ChatListDB on the Robolectric database: adding and finding chats, last content, unread
 * counts, prefixes, the disturb, manager and kick flags, renames, and lookup by user id and type.
 * Rows are scoped to the logged-in user, so GlobalVar must hold a user before a ChatListDB is
 * made.
 */
package com.evrivex.nbmessage.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.model.LoginBean;
import com.evrivex.nbmessage.model.ChatListBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatListDBTest {

    /**
     * Made in logIn only after the user is set.
     */
    private ChatListDB db;

    @Before
    public void logIn() {
        LoginBean user = new LoginBean();
        user.setPhone("13800000001");
        GlobalVar.setGlobalUserInfo(user);
        db = new ChatListDB();
    }

    @Test
    public void chatRowsFollowTheRules() {
        assertFalse(db.isExistChatId("c1"));
        db.addChat("c1", "张三", "chat", "13900000002", "1", "0", "0");
        // By these assertions, the fifth argument drives getIsDisturb and the sixth isManager: c1
        // is disturbed but not managed, and g1 the reverse.
        db.addChat("g1", "群", "group", "", "0", "1", "1");
        assertTrue(db.isExistChatId("c1"));

        db.updateLastContent("c1", "你好");
        // Two increments from zero give 2; readAll then resets the count to 0.
        db.increateUnread("c1");
        db.increateUnread("c1");
        db.updatePrefix("c1", "[有人@了你]");
        ChatListBean chat = db.getChatById("c1");
        assertEquals("你好", chat.getLastContent());
        assertEquals(2, chat.getUnreadCount());
        assertEquals("[有人@了你]", chat.getPrefix());
        assertTrue(db.getIsDisturb("c1"));
        assertFalse(db.getIsDisturb("g1"));

        db.readAll("c1");
        assertEquals(0, db.getChatById("c1").getUnreadCount());

        db.updateChatName("李四", "c1");
        assertEquals("李四", db.getChatName("c1"));
        // updateChat overwrites every column, so passing 0 clears the disturb flag c1 got when it
        // was added.
        db.updateChat("c1", "王五", "chat", "13900000002", "0", "0", "0");
        assertEquals("王五", db.getChatName("c1"));
        assertFalse(db.getIsDisturb("c1"));

        assertTrue(db.isManager("g1"));
        assertFalse(db.isManager("c1"));
        // Setting the manager to the logged-in user's phone makes isManager true for c1.
        db.updateManager("13800000001", "c1");
        assertTrue(db.isManager("c1"));

        db.isKick("g1", true);
        // No getter for the kick flag is used, so the row is counted with a raw query on chatList.
        assertEquals(1, new com.dorremex.easysourcesdk.db.DatabaseManager().getCount(
                "select * from chatList where chatId = ? and isKick = '1'", new String[]{"g1"}));

        // Lookup matches both user id and type, so the same user with type group finds nothing.
        assertEquals("c1", db.getChatByUserId("13900000002", "chat").getChatId());
        assertNull(db.getChatByUserId("13900000002", "group"));
    }

    @Test
    public void rowsBelongToTheLoggedInUser() {
        db.addChat("c1", "张三", "chat", "13900000002", "1", "0", "0");
        // After GlobalVar switches to another phone, a ChatListDB made later no longer sees c1. A
        // missing chat gives null from getChatById but an empty string from getChatName.
        LoginBean other = new LoginBean();
        other.setPhone("13800000009");
        GlobalVar.setGlobalUserInfo(other);
        ChatListDB otherDb = new ChatListDB();
        assertFalse(otherDb.isExistChatId("c1"));
        assertNull(otherDb.getChatById("c1"));
        assertEquals("", otherDb.getChatName("c1"));
    }
}
