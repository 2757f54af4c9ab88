/*
 * Drives the chat screen in Robolectric against the NBServer that StandIn starts. The tests cover
 * history paging, the unread banner, incoming broadcasts, sending text, pictures, camera shots and
 * files, and the handling of incoming file, image and voice rows. Each test first stores chat and
 * message rows through ChatListDB and ChatMsgDB. It then opens the screen with open(), which goes
 * through RouterService so the screen gets the intent the app would send. The helpers read the
 * adapter's private mData and the pull layout's private handler by reflection, so renaming those
 * fields breaks the tests. Messages the screen sends are caught from the send_msg broadcast into
 * sent.
 */
package com.evrivex.nbmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.await;
import static standin.StandIn.find;
import static standin.StandIn.started;
import static standin.StandIn.withText;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.model.LoginBean;
import com.dorremex.easysourcesdk.router.RouterService;
import com.dorremex.easysourcesdk.util.soapupload.SOAPUpLoadUtils;
import com.dorremex.easysourcesdk.view.RotatePhotoActivity;
import com.evrivex.nbmessage.db.ChatListDB;
import com.evrivex.nbmessage.db.ChatMsgDB;
import com.evrivex.nbmessage.model.ChatListBean;
import com.evrivex.nbmessage.model.ChatMsgBean;
import com.github.angads25.filepicker.view.FilePickerDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import me.iwf.photopicker.PhotoPickerActivity;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    /**
     * The logged-in account; the global user and every stored message use it.
     */
    private static final String ME = "13800000001";
    /**
     * The other side of the chat; the send test expects it as userToId of each message the screen
     * sends.
     */
    private static final String SERVICE = "13900000000";
    /**
     * Filled by the receiver registered in logIn, in broadcast order, so index 0 is the first
     * message a test sends.
     */
    private final List<ChatMsgBean> sent = new ArrayList<>();
    /**
     * Made unique per test from System.nanoTime, so chat and message rows stored by one test never
     * match another test's chat.
     */
    private String chatId;

    @Before
    public void logIn() throws Exception {
        // The server has to be running before the screen or the upload helper makes any request.
        StandIn.start();
        LoginBean user = new LoginBean();
        user.setPhone(ME);
        user.setNickName("小明");
        GlobalVar.setGlobalUserInfo(user);
        chatId = "c-" + System.nanoTime();
        // Registered on the application context, so the receiver outlives any one activity.
        // Deliveries happen only when the main looper runs, which is why the tests idle it before
        // reading sent.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add((ChatMsgBean) intent.getSerializableExtra("msg"));
            }
        }, new IntentFilter("send_msg"));
    }

    /**
     * Saves one message of the given type to ChatMsgDB for this test's chat before the screen
     * opens. By the tests' assertions, type 1 is a picture path, 2 a voice file and 14 a JSON file
     * description.
     */
    private ChatMsgBean store(int msgId, int msgType, String message) {
        ChatMsgBean bean = new ChatMsgBean(0, String.valueOf(msgId), chatId, ME, message, SERVICE, "chat", 0,
                msgType, 0, System.currentTimeMillis(), "客服小张", ME, 0, "");
        new ChatMsgDB().addChatMsg(bean);
        return bean;
    }

    /**
     * Creates the chat row and marks unread messages, then opens the screen as the app does. The
     * returned activity has already been through setup().
     */
    private NBMessageActivity open(int unread) {
        // the chat as the service stored it; openers hand the screen the chat without its count
        ChatListDB chats = new ChatListDB();
        // Each increateUnread call raises the stored count by one, so open(8) leaves 8 unread,
        // which the banner must show.
        chats.addChat(chatId, "客服小张", "chat", SERVICE, "1", "0", "0");
        for (int i = 0; i < unread; i++) {
            chats.increateUnread(chatId);
        }
        ChatListBean chat = new ChatListBean(0, "", chatId, "客服小张", SERVICE, "chat", "");
        Bundle bundle = new Bundle();
        bundle.putSerializable("chat_bean", chat);
        RouterService.goToChatActivity(RuntimeEnvironment.getApplication(), bundle);
        // started() takes the intent the router queued and checks that it targets
        // NBMessageActivity before building it.
        return started(NBMessageActivity.class);
    }

    private static RecyclerView list(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.rv_list);
        // The huge height makes the RecyclerView bind a holder for every row, so
        // findViewHolderForAdapterPosition is non-null even for row 15. After the data changes,
        // the layout has to be repeated, as the second list(chat) call does.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        return list;
    }

    private static List<?> rows(RecyclerView list) throws Exception {
        // Reads the adapter's private backing list, since RecyclerView exposes only the count. A
        // renamed field fails here with NoSuchFieldException.
        Field data = list.getAdapter().getClass().getDeclaredField("mData");
        data.setAccessible(true);
        return (List<?>) data.get(list.getAdapter());
    }

    private static ChatMsgBean last(RecyclerView list) throws Exception {
        List<?> rows = rows(list);
        // Throws IndexOutOfBoundsException on an empty list, so callers use it only once a message
        // is known to be shown.
        return (ChatMsgBean) rows.get(rows.size() - 1);
    }

    private static void function(Activity chat, String name) {
        // The function panel is hidden behind 更多, so it is opened before the named entry is
        // tapped. If a label is missing, withText returns null and the click throws.
        withText(chat.findViewById(R.id.fl_keyboard), "更多").performClick();
        withText(chat.findViewById(R.id.fl_keyboard), name).performClick();
    }

    @Test
    public void historyPagesUnreadBannerAndIncomingMessages() throws Exception {
        // Fifteen messages is more than one page. The screen must first show only the newest 10,
        // ending at 第15条.
        for (int i = 1; i <= 15; i++) {
            store(i, 0, "第" + i + "条");
        }
        NBMessageActivity chat = open(8);
        RecyclerView list = list(chat);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("第15条", last(list).message);
        TextView banner = chat.findViewById(R.id.tv_unread);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("8 条新消息 ∧", banner.getText().toString());

        // the pull itself is an animation that Robolectric's frozen clock never ends: run its handler
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        PtrFrameLayout pull = chat.findViewById(R.id.tfl_controller);
        ((PtrHandler) handler.get(pull)).onRefreshBegin(pull);
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("第1条", ((ChatMsgBean) rows(list).get(0)).message);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(chat);
        // The message for another chat id must be ignored and the one for this chat appended, so
        // the count rises by one only, from 15 to 16.
        ChatMsgBean other = new ChatMsgBean(0, "99", "another-chat", ME, "别处", SERVICE, "chat", 0, 0, 0, 1L, "", ME, 0, "");
        lbm.sendBroadcast(new Intent("new_msg_get").putExtra("newmsg", other));
        ChatMsgBean mine = new ChatMsgBean(0, "98", chatId, ME, "新消息", SERVICE, "chat", 0, 0, 0, 1L, "", ME, 0, "");
        lbm.sendBroadcast(new Intent("new_msg_get").putExtra("newmsg", mine));
        // LocalBroadcastManager delivers on the main looper, so nothing arrives until the looper
        // is idled.
        shadowOf(chat.getMainLooper()).idle();
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals("新消息", last(list).message);

        // A fresh layout is needed so that a holder exists for the new row 15.
        RecyclerView.ViewHolder row = list(chat).findViewHolderForAdapterPosition(15);
        assertEquals("新消息", ((TextView) row.itemView.findViewById(R.id.tv_msg)).getText().toString());
    }

    @Test
    public void sendTextPictureAndFile() throws Exception {
        NBMessageActivity chat = open(0);
        RecyclerView list = list(chat);
        View keyboard = chat.findViewById(R.id.fl_keyboard);
        // With the input empty, the send button only shows a toast and sends nothing. That keeps
        // sent empty, so index 0 below is the text message.
        withText(keyboard, "发送").performClick();
        assertEquals("请勿发送空消息", ShadowToast.getTextOfLatestToast());

        EditText input = find(keyboard, EditText.class);
        input.setText("你好");
        withText(keyboard, "发送").performClick();
        // Sending must add the row and broadcast send_msg; idling the looper delivers that
        // broadcast to the receiver.
        shadowOf(chat.getMainLooper()).idle();
        assertEquals("你好", last(list).message);
        assertEquals("你好", sent.get(0).message);
        assertEquals(chatId, sent.get(0).chatId);
        assertEquals(SERVICE, sent.get(0).userToId);

        // 照片: the picker stand-in lists the device's images and returns the chosen one
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        // A real JPEG under DCIM on external storage is needed because the picker lists the
        // device's images; with none there, item 0 would not exist.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/p1.jpg");
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        function(chat, "照片");
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The picker is built from the very intent the screen started, so receiveResult can match
        // the result to its request.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        ListView photos = find(picker.getWindow().getDecorView(), ListView.class);
        // Tapping the only image picks it and must finish the picker.
        photos.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(photo.getPath(), last(list).message);
        assertEquals(1, last(list).msgType);

        // 拍照: the camera writes to the address it was given
        StandIn.MediaStoreProvider.install();
        function(chat, "拍照");
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes to the file the provider recorded for that address, as a camera app would. The
        // sent message must point at that same file, so reading it back gives shot.
        FileOutputStream shot = new FileOutputStream(StandIn.MediaStoreProvider.file(target));
        shot.write("shot".getBytes("UTF-8"));
        shot.close();
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals("shot", new String(java.nio.file.Files.readAllBytes(new File(last(list).message).toPath()), "UTF-8"));

        // 文件: the dialog needs the storage permission; not on WiFi, so a confirm comes first
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        function(chat, "文件");
        StandIn.choose((FilePickerDialog) ShadowDialog.getLatestDialog(), photo.getPath());
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("非WiFi环境,确定上传吗?", confirm.getContentView().getText().toString());
        // Confirming starts the upload. The new row is a JSON description whose fileSize is the
        // file's byte length, here that of p1.jpg.
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        JSONObject file = new JSONObject(last(list).message);
        assertEquals(14, last(list).msgType);
        assertEquals("p1.jpg", file.getString("fileName"));
        assertEquals(String.valueOf(photo.length()), file.getString("fileSize"));
        shadowOf(chat.getMainLooper()).idle();
        // Four sends in this test: the text, the picture, the camera shot and the file, in that
        // order, so index 1 is the picture path.
        assertEquals(4, sent.size());
        assertEquals(photo.getPath(), sent.get(1).message);
    }

    @Test
    public void incomingFileImageAndVoice() throws Exception {
        // The file is uploaded first so the stored message names a path the server holds, which
        // the later download needs.
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "报告.pdf");
        FileOutputStream out = new FileOutputStream(source);
        out.write("a pdf body".getBytes("UTF-8"));
        out.close();
        String path = new JSONObject(SOAPUpLoadUtils.upload(source)).getString("data");
        // fileName is URL-encoded in the stored message; the row must show it decoded as 报告.pdf.
        store(501, 14, "{\"fileName\":\"" + java.net.URLEncoder.encode("报告.pdf", "UTF-8") + "\",\"fileFormat\":\"pdf\",\"fileSize\":\"" + source.length()
                + "\",\"path\":\"" + path + "\"}");
        // Only the tap on this image row is checked, and it must open RotatePhotoActivity.
        store(502, 1, "http://127.0.0.1:8888/upload/app/none.jpg");
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.amr");
        voice.createNewFile();
        // ShadowMediaPlayer needs media info for a data source before it can prepare it. Here that
        // is a 1000 ms clip with no preparation delay, for the empty file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        store(503, 2, voice.getPath());
        NBMessageActivity chat = open(0);
        RecyclerView list = list(chat);

        // Rows follow the stored order: file at 0, image at 1, voice at 2.
        View fileRow = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("报告.pdf", ((TextView) fileRow.findViewById(R.id.tv_file)).getText().toString());
        fileRow.performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Off WiFi, a confirm comes before the download, then a progress dialog.
        assertEquals("非WiFi环境,确定下载吗?", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("文件下载中", progress.getContentView().getText().toString());
        // The download runs while await advances the main looper; the status text turning to 已下载
        // marks the end.
        await(() -> "已下载".equals(((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_status)).getText().toString()));
        // A second tap on a downloaded file opens it with ACTION_VIEW. The type follows the pdf
        // format, and the data path must hold the uploaded bytes.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("a pdf body", new String(java.nio.file.Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.biv_img).performClick();
        started(RotatePhotoActivity.class);

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The adapter's private mPlayer is read so the test can see playback start.
        Field player = list.getAdapter().getClass().getDeclaredField("mPlayer");
        player.setAccessible(true);
        android.media.MediaPlayer voicePlayer = (android.media.MediaPlayer) player.get(list.getAdapter());
        // Playback must not start until the main looper runs, so isPlaying is false before the
        // idle and true after it.
        assertTrue(!voicePlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(voicePlayer.isPlaying());

        // The right-hand title button must open the user settings screen.
        chat.findViewById(R.id.img_right_btn).performClick();
        started(NBMessageUserSettingActivity.class);
    }
}
