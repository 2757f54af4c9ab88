/*
 * Drives HomeWebActivity, the web shell, against NBServer. launch() resets two singletons, stores
 * a logged-in user, starts the service NBApp requested and builds the launch activity. It then
 * takes the web view and the JavaScript interface it exposes as "app". Tests call that bridge
 * directly and check the effects: the last URL loaded, activities started, dialogs, toasts and
 * server-side records. They use await to poll for results of background work. The service is
 * destroyed after every test, so each test starts with its own.
 */
package com.evrivex.nbenterprise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.await;
import static standin.StandIn.started;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.global.HttpInterface;
import com.dorremex.easysourcesdk.model.LoginBean;
import com.dorremex.easysourcesdk.ui.qr.QRActivity;
import com.evrivex.nbenterprise.activity.ui.setting.AboutActivity;
import com.evrivex.nbenterprise.activity.ui.setting.DownLoadDialogActivity;
import com.evrivex.nbenterprise.activity.ui.setting.SettingsActivity;
import com.evrivex.nbenterprise.activity.ui.webview.BaseWebviewActivity;
import com.evrivex.nbenterprise.activity.ui.webview.HomeWebActivity;
import com.evrivex.nbenterprise.activity.ui.webview.NoticeWebActivity;
import com.evrivex.nbenterprise.activity.ui.webview.js.JavaScriptInterface;
import com.evrivex.nbenterprise.db.LocationDB;
import com.evrivex.nbenterprise.location.LocationManager;
import com.evrivex.nbenterprise.utils.ApkUpdateManager;
import com.evrivex.nbenterprise.wxapi.WXEntryActivity;
import com.evrivex.nbmessage.NBMessageActivity;
import com.evrivex.nbmessage.db.ChatMsgDB;
import com.evrivex.nbmessage.model.ChatMsgBean;
import com.github.angads25.filepicker.view.FilePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Map;

import standin.NBServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class WebShellTest {
    private NBServer server;
    private HomeWebActivity home;
    private WebView web;
    private JavaScriptInterface app;
    private ServiceController<? extends Service> service;

    @After
    public void stopService() {
        service.destroy();
    }

    /** Singletons that hold the context of the application that made them; each test has its own. */
    private static void forget(Class<?> type, String field) throws Exception {
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void launch() throws Exception {
        server = StandIn.start();
        // External storage is marked mounted because the upload test writes its picture under the
        // external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        forget(LocationManager.class, "manager");
        forget(ApkUpdateManager.class, "manager");
        // This resets a flag a previous test may have left set, so the test does not behave as if
        // a chat screen were showing.
        GlobalVar.isChatView = false;
        LoginBean user = new LoginBean();
        user.setPhone("13800000001");
        user.setNickName("小明");
        user.setChatSign("c-service-1");
        // The chat sign and channel are read back later. bridgeIdentityBadgeAndLogout expects
        // channel-7 both in the server's bind record and in getChannelId().
        user.setChannel("channel-7");
        GlobalVar.setGlobalUserInfo(user);
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The service is started before the activity is built, the same order StartApp follows.
        service = StandIn.startRequestedService();
        home = (HomeWebActivity) Robolectric.buildActivity(HomeWebActivity.class, launcher).setup().get();
        web = home.findViewById(R.id.wv_content);
        // The page's HTML calls app.openChat(), so the interface must be registered under exactly
        // the name "app".
        app = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("app");
    }

    /** The last thing the web view was asked to load: a page or a page callback. */
    private String page() {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The screen's own history of pages. */
    private List<?> pages() throws Exception {
        // This reads BaseWebviewActivity's private URL list by reflection, so renaming that field
        // breaks every test that calls pages().
        Field history = BaseWebviewActivity.class.getDeclaredField("mUrlsCollection");
        history.setAccessible(true);
        return (List<?>) history.get(home);
    }

    @Test
    public void launcherLoadsHomeAndNavigates() throws Exception {
        // Right after launch the history holds only the home page. The last load is setBadge(0)
        // because the badge is pushed after the page and no unread messages exist yet.
        assertEquals("[http://127.0.0.1:8888/portal/index.html]", pages().toString());
        assertEquals("javascript:setBadge(0)", page());
        String html = new String(NBServer.readAll(new URL(HttpInterface.Document.HOME_PAGE).openStream()), "UTF-8");
        assertTrue(html.contains("app.openChat()"));
        // On the home screen the back arrow's container is GONE.
        assertEquals(View.GONE, ((View) home.findViewById(R.id.iv_back).getParent()).getVisibility());
        System.out.println("launcher " + home.getClass().getSimpleName() + " loaded " + pages()
                + "; controls: 首页, 刷新, 设置; the page offers the bridge calls of its buttons");

        // Pages /a and /b are pushed onto the history, and back returns to /a.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8888/a");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8888/b");
        home.onBackPressed();
        assertEquals("http://127.0.0.1:8888/a", page());
        // Host localhost is not the shell's 127.0.0.1. The web view stays on /a and the URL is
        // instead given to a separately started activity as its data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8888/elsewhere");
        assertEquals("http://127.0.0.1:8888/a", page());
        assertEquals(Uri.parse("http://localhost:8888/elsewhere"), shadowOf(home).getNextStartedActivity().getData());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8888/missing");
        // A main-frame connection error for /missing swaps in the bundled 404 page, with the
        // failed URL as its url parameter.
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://127.0.0.1:8888/missing"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "refused"; }
        });
        assertEquals("file:///android_asset/web/404.html?url=http://127.0.0.1:8888/missing", page());
        // Back from the error page returns to /a, skipping /missing.
        home.onBackPressed();
        assertEquals("http://127.0.0.1:8888/a", page());
        home.findViewById(R.id.iv_home).performClick();
        assertEquals("http://127.0.0.1:8888/portal/index.html", page());
        home.findViewById(R.id.iv_rerfesh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        home.findViewById(R.id.iv_setting).performClick();
        started(SettingsActivity.class);
        // From here two back presses are expected to finish the home screen.
        for (int i = 0; i < 2; i++) {
            home.onBackPressed();
        }
        assertTrue(home.isFinishing());
    }

    @Test
    public void bridgeIdentityBadgeAndLogout() throws Exception {
        // bind() reaches the server in the background, so the test waits until the server has
        // recorded the phone number before checking the channelId the stored user supplied.
        app.bind("13800000009");
        await(() -> server.binds.containsKey("13800000009"));
        assertEquals("channel-7", server.binds.get("13800000009").get("channelId"));
        assertEquals("13800000009", app.getMobile());
        assertEquals("channel-7", JSON.parseObject(app.getChannelId()).getString("channel"));

        // One stored incoming message addressed to the bound number makes getBadge() return 1.
        new ChatMsgDB().addChatMsg(new ChatMsgBean(0, "9001", "c-x", "13800000009", "hi", "13900000000", "chat",
                0, 0, 0, 1L, "", "13800000009", 0, ""));
        assertEquals(1, app.getBadge());
        Robolectric.buildActivity(HomeWebActivity.class).setup().pause().resume();
        // The new-message broadcast is handled on the main looper. Idling the looper lets home
        // push setBadge(1) into the page.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("new_msg_get"));
        shadowOf(home.getMainLooper()).idle();
        assertEquals("javascript:setBadge(1)", page());

        // logout() finishes on the main looper, after which the mobile is empty and both
        // login_stat and sockect_conn are false.
        app.logout();
        shadowOf(home.getMainLooper()).idle();
        assertEquals("", app.getMobile());
        assertTrue(!GlobalVar.login_stat && !GlobalVar.sockect_conn);
    }

    @Test
    public void bridgeUploadsAndLocation() throws Exception {
        // StandIn.picture writes a 30 by 30 magenta image at that path, and the file is then used
        // as the upload source for both picture and file uploads.
        File photo = StandIn.picture(new File(Environment.getExternalStorageDirectory(), "upload-me.png"), 30, 30, Color.MAGENTA);
        // uploadPicture opens a picker for a result. Feeding back RESULT_OK with SELECTED_PHOTOS
        // first reports status 1 with an empty path, and later status 2 with the stored path under
        // files/.
        app.uploadPicture(3, "pic-1");
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new java.util.ArrayList<>(java.util.Collections.singletonList(photo.getPath()))));
        assertEquals("javascript:updateUploadPictureStatus('pic-1',1,'')", page());
        await(() -> page().startsWith("javascript:updateUploadPictureStatus('pic-1',2,'files/"));

        // The permission is granted first so that uploadFile shows the file picker dialog, which
        // StandIn.choose then answers with the photo's path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        app.uploadFile("file-1");
        StandIn.choose((FilePickerDialog) ShadowDialog.getLatestDialog(), photo.getPath());
        await(() -> page().startsWith("javascript:updateUploadFileStatus('file-1',2,'files/"));
        // This keeps the last quoted argument. For
        // javascript:updateUploadFileStatus('file-1',2,'files/x.png') it yields files/x.png, which
        // is fetched from PIC_HOST and compared byte for byte with the source.
        String stored = page().replaceAll(".*,'(.*)'\\)", "$1");
        assertArrayEquals(java.nio.file.Files.readAllBytes(photo.toPath()), NBServer.readAll(new URL(GlobalVar.PIC_HOST + stored).openStream()));

        // With no last-known location, getLocation shows the 定位失败 toast.
        app.getLocation();
        shadowOf(home.getMainLooper()).idle();
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
        Location here = new Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(29.87);
        here.setLongitude(121.55);
        // After a GPS fix is planted, the LocationManager singleton is dropped so a new one reads
        // it. setLocation receives longitude first (121.55), then latitude (29.87), and the fix is
        // also saved to LocationDB.
        shadowOf((android.location.LocationManager) home.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        forget(LocationManager.class, "manager");
        app.getLocation();
        shadowOf(home.getMainLooper()).idle();
        assertTrue(page().startsWith("javascript:setLocation(121.55,29.87,"));
        assertEquals(29.87, new LocationDB().getLastLocation().latitude, 1e-9);
    }

    @Test
    public void bridgeNewTabShareAndQr() throws Exception {
        // openNewTab starts NoticeWebActivity with the address in its url extra.
        app.openNewTab("http://127.0.0.1:8888/news");
        NoticeWebActivity tab = started(NoticeWebActivity.class);
        assertEquals("http://127.0.0.1:8888/news", tab.getIntent().getStringExtra("url"));

        // sharePage shows a list dialog. Choosing item 0 starts a chooser whose wrapped send
        // intent carries the page URL in EXTRA_TEXT, and the page is told shareCallback(1).
        app.sharePage("", "门户", "介绍", "http://127.0.0.1:8888/portal/index.html");
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("微信", board.getItems()[0].toString());
        board.clickOnItem(0);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:8888/portal/index.html"));
        assertEquals("javascript:shareCallback(1)", page());

        // nb.qr.image points at an image from StandIn.qr that encodes the scan URL. Scanning
        // starts QRActivity and then NoticeWebActivity with that URL. The property is cleared in
        // finally so no other test sees it.
        System.setProperty("nb.qr.image", StandIn.qr("http://127.0.0.1:8888/scan").getPath());
        try {
            app.scanQRCode();
            started(QRActivity.class);
            NoticeWebActivity scanned = started(NoticeWebActivity.class);
            assertEquals("http://127.0.0.1:8888/scan", scanned.getIntent().getStringExtra("url"));
        } finally {
            System.clearProperty("nb.qr.image");
        }
    }

    @Test
    public void bridgeCheckVersion() throws Exception {
        // checkVersion asks the server in the background, so the test waits until some activity is
        // queued. That activity should be DownLoadDialogActivity, showing the server's version
        // message.
        app.checkVersion();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        DownLoadDialogActivity dialog = started(DownLoadDialogActivity.class);
        assertEquals("新版本: 修复了已知问题", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        List<Integer> progress = new java.util.ArrayList<>();
        // The listener is registered before the confirm click so that every download percentage is
        // recorded, and the list is then checked with StandIn.assertNeverFalls.
        ApkUpdateManager.singleton().addUploadListener("test", new ApkUpdateManager.UploadListener() {
            public void onStart() { }
            public void onDownloading(int percent) { progress.add(percent); }
            public void onFinish() { }
            public void onFail(ApkUpdateManager.DownloadCode code) { }
            public void onCancel() { }
        });
        dialog.findViewById(R.id.success).performClick();
        await(dialog::isFinishing);
        StandIn.assertNeverFalls(progress);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent carries the package-archive MIME type, and the file it points to must
        // be as long as the APK the server serves.
        assertEquals(server.apk().length, new File(install.getData().getPath()).length());

        // With the server's versionID at 1 the check finds nothing newer and shows 当前已是最新版本. The
        // finally block puts back 2, the value the other checks run against.
        server.version.put("versionID", "1");
        try {
            app.checkVersion();
            await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.version.put("versionID", "2");
        }
    }

    @Test
    public void bridgeOpenChat() throws Exception {
        // openChat starts NBMessageActivity, and the socket session must then reach both
        // login_stat and sockect_conn.
        app.openChat();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        started(NBMessageActivity.class);
        await(() -> GlobalVar.login_stat && GlobalVar.sockect_conn);
    }

    @Test
    public void settingsCleanAndAbout() throws Exception {
        home.findViewById(R.id.iv_setting).performClick();
        SettingsActivity settings = started(SettingsActivity.class);
        // A file is put into the settings screen's cache directory so the clean action has
        // something to delete, and its absence is checked afterwards.
        File cached = new File(settings.getCacheDir(), "old.tmp");
        cached.createNewFile();
        settings.findViewById(R.id.tv_clean).performClick();
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!cached.exists());
        settings.findViewById(R.id.tv_about).performClick();
        AboutActivity about = started(AboutActivity.class);
        // The about screen is expected to show the version name as V 1.0.
        assertEquals("V 1.0", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());

        // the WeChat callback screen hands its start on and closes
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
