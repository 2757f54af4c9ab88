/*
 * Exercises the messaging service, SystemService, against NBServer's HTTP endpoints and its socket
 * on port 10001. startService stores the user and starts the service NBApp requested. It then
 * registers one receiver on four local broadcast actions, which appends every intent it hears, in
 * order, to heard. Tests drive the service in two ways: with local broadcasts, or with server
 * pushes made through serverSends. They then await the effects in heard, in the chat databases and
 * in the notification manager.
 */
package com.evrivex.nbmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.await;
import static standin.StandIn.started;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorremex.easysourcesdk.db.DatabaseManager;
import com.dorremex.easysourcesdk.db.DownloadFileDB;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.global.HttpInterface;
import com.dorremex.easysourcesdk.global.NBCachePath;
import com.dorremex.easysourcesdk.model.LoginBean;
import com.dorremex.easysourcesdk.util.soapupload.SOAPUpLoadUtils;
import com.evrivex.nbenterprise.activity.ui.webview.HomeWebActivity;
import com.evrivex.nbmessage.db.ChatListDB;
import com.evrivex.nbmessage.db.ChatMsgDB;
import com.evrivex.nbmessage.model.ChatListBean;
import com.evrivex.nbmessage.model.ChatMsgBean;
import com.evrivex.nbmessage.model.CreateChatBean;
import com.evrivex.nbmessage.service.SystemService;
import com.evrivex.nbmessage.socket.CommandSign;
import com.evrivex.nbmessage.socket.MessageHeader;
import com.evrivex.nbmessage.ui.warm.WarmDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.NBServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatEngineTest {
    private static final String ME = "13800000001";
    /**
     * Filled by the receiver registered in startService and read by the tests. It is cleared only
     * where a later reply to the same action must be found.
     */
    private final List<Intent> heard = new ArrayList<>();
    private NBServer server;
    private LocalBroadcastManager lbm;
    private ServiceController<? extends Service> service;

    @Before
    public void startService() throws Exception {
        server = StandIn.start();
        LoginBean user = new LoginBean();
        user.setPhone(ME);
        user.setNickName("小明");
        GlobalVar.setGlobalUserInfo(user);
        GlobalVar.isChatView = false; // no chat screen left showing by an earlier test
        // NBApp asked for the service at start
        service = StandIn.startRequestedService();
        // The service NBApp asked for must be SystemService, otherwise none of the broadcasts
        // below would reach it.
        assertEquals(SystemService.class, service.get().getClass());
        lbm = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        BroadcastReceiver ear = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        };
        // A single receiver instance is registered once per action, so intents of all four actions
        // land in the one list in arrival order.
        for (String action : new String[]{"new_msg_get", "msgata_unread_reresh", "create_chat_return", "logout_rslt_global_dialog"}) {
            lbm.registerReceiver(ear, new IntentFilter(action));
        }
    }

    @After
    public void stopService() {
        service.destroy();
    }

    /**
     * Returns the earliest matching intent, or null if none arrived yet. A second reply with the
     * same action stays hidden until heard is cleared.
     */
    private Intent heard(String action) {
        for (Intent intent : heard) {
            if (intent.getAction().equals(action)) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Asks the server over HTTP to push a message into chatId as if it came from another user. The
     * message kind travels in the YiLian-Type header. The text is URL-encoded so Chinese text and
     * JSON arrive intact, and the reply's status must equal NBServer.OK.
     */
    private void serverSends(String from, String chatId, String type, String message) throws Exception {
        String url = HttpInterface.Document.SEND_CHAT_MESSAGE + "?userFromId=" + from + "&chatId=" + chatId
                + "&message=" + URLEncoder.encode(message, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("YiLian-Type", type);
        assertEquals(NBServer.OK, new JSONObject(new String(NBServer.readAll(connection.getInputStream()), "UTF-8")).getInt("status"));
    }

    /**
     * Reads the status column of the chatMsg row with this uid. It returns null while no such row
     * exists, which lets await keep polling until the service writes it.
     */
    private static String status(String uid) {
        List<Map> rows = new DatabaseManager().query("select status from chatMsg where uid = ?", new String[]{uid}, new String[]{"status"});
        return rows.isEmpty() ? null : (String) rows.get(0).get("status");
    }

    private ChatMsgBean outgoing(String chatId, String text, int msgType) {
        ChatMsgBean bean = new ChatMsgBean();
        // A random uid identifies exactly this outgoing row when status() polls for it.
        bean.uid = UUID.randomUUID().toString();
        bean.userId = ME;
        bean.RefBusinessId = ME;
        bean.userToId = "13900000000";
        bean.chatId = chatId;
        bean.chatType = "chat";
        bean.message = text;
        bean.msgType = msgType;
        bean.msgDate = System.currentTimeMillis();
        // The message is handed to the service through the send_msg broadcast, and the bean is
        // returned at once, before it is delivered.
        Intent intent = new Intent("send_msg");
        intent.putExtra("msg", bean);
        lbm.sendBroadcast(intent);
        return bean;
    }

    /**
     * Opens a second raw socket to port 10001 and sends a LOGIN header, whose length field is the
     * byte length of the JSON body, followed by that body carrying the same id as ME. This makes
     * the server see a second login for the same user. The socket is returned open, and the caller
     * closes it once the kick-out has been observed.
     */
    private static Socket logInElsewhere() throws Exception {
        Socket other = new Socket("127.0.0.1", 10001);
        byte[] info = ("{\"id\":\"" + ME + "\"}").getBytes("UTF-8");
        OutputStream raw = other.getOutputStream();
        raw.write(new MessageHeader(0, CommandSign.LOGIN, 0, info.length).encode());
        raw.write(info);
        return other;
    }

    @Test
    public void kickedOutInTheBackgroundLeavesTheWarning() throws Exception {
        Robolectric.buildActivity(HomeWebActivity.class).setup(); // its logout clears the notifications
        // The action name is spelled CONNECT_SCOKET, and it must match that spelling exactly to
        // start the socket login.
        lbm.sendBroadcast(new Intent("CONNECT_SCOKET"));
        await(() -> GlobalVar.sockect_conn && GlobalVar.login_stat);
        // A launcher-owned top task makes the app look backgrounded. The kick-out then posts
        // notification 0xe9 leading to WarmDialog, instead of showing the dialog directly.
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.topActivity = new ComponentName("com.android.launcher", "Launcher");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));
        Socket other = logInElsewhere();
        await(() -> heard("logout_rslt_global_dialog") != null);
        Notification warning = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0xe9);
        assertEquals("涌企客:登出警告", shadowOf(warning).getContentTitle());
        assertEquals(WarmDialog.class.getName(), shadowOf(warning.contentIntent).getSavedIntent().getComponent().getClassName());
        other.close();
    }

    @Test
    public void loginReceiveSendAndKickOut() throws Exception {
        lbm.sendBroadcast(new Intent("CONNECT_SCOKET"));
        await(() -> GlobalVar.sockect_conn && GlobalVar.login_stat);

        // a text in a group this device has not seen: the chat is fetched, stored and announced
        serverSends("13900000000", "g-team-1", "text", "大家好");
        await(() -> heard("new_msg_get") != null);
        ChatMsgBean got = (ChatMsgBean) heard("new_msg_get").getSerializableExtra("newmsg");
        assertEquals("大家好", got.message);
        assertTrue(new ChatMsgDB().exist(got.msgId));
        ChatListBean group = new ChatListDB().getChatById("g-team-1");
        // The group's name comes from the server's chat lookup. The chat row's last content and
        // unread count of 1 come from the single message.
        assertEquals("项目群", group.getChatName());
        assertEquals("大家好", group.getLastContent());
        assertEquals(1, group.getUnreadCount());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());

        // a voice message is saved through RadioSave into the radio cache
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hello.amr");
        FileOutputStream out = new FileOutputStream(voice);
        out.write(new byte[]{1, 2, 3, 4, 5});
        out.close();
        // The voice file is uploaded through SOAPUpLoadUtils, and the returned data value is sent
        // as the audio message.
        serverSends("13900000000", "g-team-1", "audio", new JSONObject(SOAPUpLoadUtils.upload(voice)).getString("data"));
        // size() >= 2 guards the index, and msgType 2 identifies the audio arrival. Its message
        // must then be a path in the radio cache holding the original 5 bytes.
        await(() -> heard.size() >= 2 && ((ChatMsgBean) heard.get(heard.size() - 1).getSerializableExtra("newmsg")).msgType == 2);
        String saved = ((ChatMsgBean) heard.get(heard.size() - 1).getSerializableExtra("newmsg")).message;
        assertTrue(saved.startsWith(NBCachePath.getRadioCachePath(RuntimeEnvironment.getApplication())));
        assertEquals(5, Files.readAllBytes(new File(saved).toPath()).length);
        // a second chat's notification leaves the first one opening its own chat
        serverSends("13900000000", "c-service-1", "text", "您好");
        await(() -> "c-service-1".equals(((ChatMsgBean) heard.get(heard.size() - 1).getSerializableExtra("newmsg")).chatId));
        // Notifications are keyed by the hash of the chat id. After the c-service-1 message, the
        // g-team-1 notification's intent must still carry the g-team-1 chat bean.
        Notification team = shadowOf(notifications).getNotification("g-team-1".hashCode());
        assertEquals("g-team-1", ((ChatListBean) shadowOf(team.contentIntent).getSavedIntent().getSerializableExtra("chat_bean")).chatId);

        // sending: the server takes it (status 4) or refuses an unknown chat (status 3)
        ChatMsgBean accepted = outgoing("c-service-1", "在吗", 0);
        ChatMsgBean refused = outgoing("no-such-chat", "喂", 0);
        // Status 4 marks a message the server accepted and 3 one it refused. Both are polled
        // together because the two sends finish in any order.
        await(() -> "4".equals(status(accepted.uid)) && "3".equals(status(refused.uid)));
        assertEquals("在吗", server.messages.get(server.messages.size() - 1).get("value"));
        // a file goes up through the SOAP upload, then its message names the stored copy
        ChatMsgBean file = outgoing("c-service-1", "{\"fileSize\":\"5\",\"fileFormat\":\"amr\",\"fileName\":\"hello.amr\","
                + "\"deskPath\":\"" + voice.getPath() + "\"}", 14);
        await(() -> "4".equals(status(file.uid)));
        Map<String, Object> sentFile = server.messages.get(server.messages.size() - 1);
        assertEquals("File", sentFile.get("type"));
        String path = new JSONObject((String) sentFile.get("value")).getString("path");
        assertEquals(5, NBServer.readAll(new URL(GlobalVar.PIC_HOST + path).openStream()).length);

        // the same user logs in elsewhere: this session is kicked out
        Socket other = logInElsewhere();
        // After the kick-out, login_stat turns false and WarmDialog is started. Its dialog's
        // positive button closes the screen and leads to the logout_rslt_global_dialog broadcast.
        await(() -> !GlobalVar.login_stat && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        WarmDialog warm = started(WarmDialog.class);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("已从其他移动端登录,请重新登录", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(warm.isFinishing());
        await(() -> heard("logout_rslt_global_dialog") != null);
        other.close();
    }

    @Test
    public void readUnreadPageCreateChatAndDownloadCheck() throws Exception {
        // A nanoTime-based id keeps this chat's rows apart from any already in the database.
        String chatId = "c-" + System.nanoTime();
        ChatListDB chats = new ChatListDB();
        chats.addChat(chatId, "张三", "chat", "13900000000", "1", "0", "0");
        chats.increateUnread(chatId);
        // Four messages m1 to m4 are stored, with msgIds 701 to 704 and dates 1 to 4.
        for (int i = 1; i <= 4; i++) {
            new ChatMsgDB().addChatMsg(new ChatMsgBean(0, String.valueOf(700 + i), chatId, ME, "m" + i, "13900000000",
                    "chat", 0, 0, 0, i, "", ME, 0, ""));
        }
        lbm.sendBroadcast(new Intent("msgread").putExtra("chatId", chatId));
        // msgread resets the unread count to 0. The page request with pos 1 and count 2 is
        // expected to return two messages, the first being m3 with msgId 703.
        lbm.sendBroadcast(new Intent("msgdata_unread_get").putExtra("chatId", chatId).putExtra("pos", 1).putExtra("count", 2));
        await(() -> heard("msgata_unread_reresh") != null && chats.getChatById(chatId).getUnreadCount() == 0);
        @SuppressWarnings("unchecked")
        List<ChatMsgBean> page = (List<ChatMsgBean>) heard("msgata_unread_reresh").getSerializableExtra("msglist");
        assertEquals(2, page.size());
        assertEquals("m3", page.get(0).message);
        assertEquals("703", page.get(0).msgId);

        Intent create = new Intent("create_chat");
        // A chat with 13800000002 comes back in create_chat_return and is also stored in
        // ChatListDB under that user.
        create.putExtra("chatbean", CreateChatBean.createChat(ME, "13800000002"));
        lbm.sendBroadcast(create);
        await(() -> heard("create_chat_return") != null);
        ChatListBean made = (ChatListBean) heard("create_chat_return").getSerializableExtra("chat_bean");
        assertEquals("13800000002", made.getAssisToId());
        assertEquals(made.getChatId(), chats.getChatByUserId("13800000002", "chat").getChatId());
        // The list is cleared so heard() finds the second create reply rather than the first. For
        // 10000000000 that reply carries no chat_bean.
        heard.clear();
        create.putExtra("chatbean", CreateChatBean.createChat(ME, "10000000000"));
        lbm.sendBroadcast(create);
        await(() -> heard("create_chat_return") != null);
        assertNull(heard("create_chat_return").getSerializableExtra("chat_bean"));

        DownloadFileDB downloads = new DownloadFileDB();
        // A recorded download request plus the check_download_status broadcast is expected to move
        // that URL's status for this chat and tag 9 to 3.
        downloads.writeRequest("a.pdf", "t1", "pdf", 9, chatId, 10L, "http://127.0.0.1:8888/upload/app/x", "tag-x");
        lbm.sendBroadcast(new Intent("check_download_status"));
        await(() -> downloads.checkStatus("http://127.0.0.1:8888/upload/app/x", chatId, 9) == 3);
    }
}
