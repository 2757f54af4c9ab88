/*
 * Walks a user with no nickname from the portal's 客服 call through the settings and nickname
 * screens to the chat. It checks that the nickname reaches NBServer and the local user, that
 * exactly one socket connect is requested, and which chat opens. The JavaScript bridge named app
 * is taken from the WebView and called directly, so no page script runs.
 */
package com.evrivex.nbmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.await;
import static standin.StandIn.started;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.model.LoginBean;
import com.evrivex.nbenterprise.activity.ui.webview.HomeWebActivity;
import com.evrivex.nbenterprise.activity.ui.webview.js.JavaScriptInterface;
import com.evrivex.nbmessage.model.ChatListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import standin.NBServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {

    @Test
    public void firstNicknameIsSavedThenTheChatOpens() throws Exception {
        // The server is kept so the test can read what the save request stored.
        NBServer server = StandIn.start();
        // An empty user, so the settings screen has no nickname to show until one is set.
        GlobalVar.setGlobalUserInfo(new LoginBean());
        final List<String> connects = new ArrayList<>();
        // Collects CONNECT_SCOKET broadcasts; exactly one must follow the save.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                connects.add(intent.getAction());
            }
        }, new IntentFilter("CONNECT_SCOKET"));

        // a user without a nickname logs in on the portal and taps 客服
        HomeWebActivity home = Robolectric.buildActivity(HomeWebActivity.class).setup().get();
        JavaScriptInterface app = (JavaScriptInterface) shadowOf((WebView) home.findViewById(R.id.wv_content)).getJavascriptInterface("app");
        app.bind("13800000002");
        app.openChat();
        // openChat finishes asynchronously, so the looper is advanced until an activity start is
        // queued. peek leaves that intent for started() to take.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        NBMessageUserSettingActivity settings = started(NBMessageUserSettingActivity.class);
        TextView nick = settings.findViewById(R.id.message_tv_nick);
        // 去设置 is the prompt shown while the nickname is empty.
        assertEquals("去设置", nick.getText().toString());
        assertEquals("13800000002", ((TextView) settings.findViewById(R.id.message_tv_account)).getText().toString());

        nick.performClick();
        ShadowActivity.IntentForResult ask = shadowOf(settings).getNextStartedActivityForResult();
        // Built from the settings screen's own request intent so that receiveResult can match the
        // answer.
        NBMessageUserNickSettingActivity nickScreen = Robolectric.buildActivity(NBMessageUserNickSettingActivity.class, ask.intent).setup().get();
        View save = nickScreen.findViewById(R.id.tv_right_btn);
        // The save button must reach the right edge of its parent.
        assertEquals(((View) save.getParent()).getWidth(), save.getRight());
        ((EditText) nickScreen.findViewById(R.id.message_tv_nick)).setText("小红");
        save.performClick();
        assertTrue(nickScreen.isFinishing());
        // Feeding the result back must show the new nickname on the settings screen before
        // anything is saved.
        shadowOf(settings).receiveResult(ask.intent, shadowOf(nickScreen).getResultCode(), shadowOf(nickScreen).getResultIntent());
        assertEquals("小红", nick.getText().toString());

        settings.findViewById(R.id.message_tv_save).performClick();
        // Saving goes through the server, so the looper runs until the screen finishes.
        await(settings::isFinishing);
        assertEquals("小红", server.users.get("13800000002").get("nickName"));
        GlobalVar.getGlobalUserInfo().setPhone("");
        assertEquals("小红", GlobalVar.getGlobalUserInfo().getNickName());
        assertEquals(1, connects.size());
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NBMessageActivity.class.getName(), chat.getComponent().getClassName());
        // The chat comes from the server's answer, here chat id c-service-2 with the service's
        // name.
        ChatListBean bean = (ChatListBean) chat.getSerializableExtra("chat_bean");
        assertEquals("c-service-2", bean.chatId);
        assertEquals("客服小张", bean.chatName);
    }
}
