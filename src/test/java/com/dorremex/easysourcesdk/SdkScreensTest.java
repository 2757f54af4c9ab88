/*
 * Drives SDK screens under Robolectric: the rotating photo viewer, the QR screen, voice recording
 * limits, and CustomToolBar along with DialogFactory dialogs and EToastUtils toasts. Screens are
 * opened through RouterService and then fetched with started(). Dialogs are read back through
 * ShadowDialog, so each check follows the path a user would take.
 */
package com.dorremex.easysourcesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorremex.easylinkingutils.utils.EToastUtils;
import com.dorremex.easysourcesdk.global.NBCachePath;
import com.dorremex.easysourcesdk.router.RouterService;
import com.dorremex.easysourcesdk.ui.qr.QRActivity;
import com.dorremex.easysourcesdk.util.MsgRadio;
import com.dorremex.easysourcesdk.view.RotatePhotoActivity;
import com.dorremex.easysourcesdk.view.customtoolbar.CustomToolBar;
import com.dorremex.easysourcesdk.view.dialog.DialogFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static standin.StandIn.picture;
import static standin.StandIn.qr;
import static standin.StandIn.started;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {

    @Test
    public void photoViewerShowsClosesAndSaves() throws Exception {
        // Pictures go into the app cache folder, whose path contains the package name.
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        String first = picture(new File(cache, "one.png"), 40, 30, Color.BLUE).getPath();
        assertTrue(first.contains(RuntimeEnvironment.getApplication().getPackageName()));
        String second = picture(new File(cache, "two.png"), 40, 30, Color.BLUE).getPath();
        android.os.Bundle bundle = new android.os.Bundle();
        // The viewer reads its pictures from the urls string array.
        bundle.putStringArray("urls", new String[]{first, second});
        RouterService.goToRotatePhotoActivity(RuntimeEnvironment.getApplication(), bundle);
        RotatePhotoActivity viewer = started(RotatePhotoActivity.class);

        ViewPager pager = viewer.findViewById(R.id.vp_photo);
        View page = pager.getChildAt(0);
        assertTrue(page instanceof ImageView);
        // A long press on a page asks whether to save the picture.
        page.performLongClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否保存该图片", dialog.getContentView().getText().toString());
        // Confirming copies the file into the public Pictures folder under the same name, with the
        // byte length unchanged.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "one.png");
        assertTrue(saved.exists());
        assertEquals(new File(first).length(), saved.length());

        // A single tap closes the viewer.
        page.performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void qrScreenOpensHttpTextAndRetriesOtherText() throws Exception {
        // The QR screen reads the image to decode from the nb.qr.image property. Plain text that
        // is not a web address leads to the error dialog.
        System.setProperty("nb.qr.image", qr("plain words").getPath());
        RouterService.goToQRActivity(RuntimeEnvironment.getApplication(), null);
        QRActivity screen = started(QRActivity.class);
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("二维码有误,请重新扫描", error.getContentView().getText().toString());

        // The property is changed before the retry, so the rescan decodes a web address.
        System.setProperty("nb.qr.image", qr("http://127.0.0.1:8888/notice").getPath());
        error.getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the work posted by the retry; an http result closes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Cleared so later tests do not decode a leftover image.
        System.clearProperty("nb.qr.image");
    }

    @Test
    public void recordingsUnder800msAreRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MsgRadio radio = new MsgRadio(activity);
        // Stopping at once returns null and shows a toast saying the recording is too short.
        radio.ShowAndStartRadio();
        assertNull(radio.HideAndStopRadio());
        assertEquals("录音时间太短请重新录制", ShadowToast.getTextOfLatestToast());

        radio.ShowAndStartRadio();
        // 850 ms is past the 800 ms minimum, so a file path under the radio cache folder comes
        // back, and the elapsed time then reads as 0.
        Thread.sleep(850);
        String path = radio.HideAndStopRadio();
        assertTrue(path.startsWith(NBCachePath.getRadioCachePath(activity)));
        assertEquals("0", radio.getPastTime());
    }

    @Test
    public void toolbarFromAttributesAndDialogs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds the toolbar purely from XML attributes: the title, the right button's text and
        // color, the back icon, and a hidden bottom line.
        CustomToolBar toolbar = new CustomToolBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tg_title, "聊天")
                .addAttribute(R.attr.tg_right_text_btn_title, "设置")
                .addAttribute(R.attr.tg_right_text_btn_color, "#ff0000")
                .addAttribute(R.attr.tg_back_btn, "@drawable/btn_back_white")
                .addAttribute(R.attr.tg_show_bottom_line, "false")
                .build());
        assertEquals("聊天", ((TextView) toolbar.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("设置", ((TextView) toolbar.findViewById(R.id.tv_right_btn)).getText().toString());
        // The color #ff0000 parses to Color.RED.
        assertEquals(Color.RED, ((TextView) toolbar.findViewById(R.id.tv_right_btn)).getCurrentTextColor());
        ImageView back = toolbar.findViewById(R.id.img_back_btn);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertTrue(toolbar.findViewById(R.id.tv_bottom_line).getVisibility() != View.VISIBLE);
        // The back button finishes the hosting activity.
        back.performClick();
        assertTrue(activity.isFinishing());

        // The factory's dialogs take a title, content and a boolean, and once shown they display
        // the given title and content.
        MaterialDialog progress = DialogFactory.getUnkonwProgressDialog(activity, "定位", "定位中", false);
        progress.show();
        assertEquals("定位", progress.getTitleView().getText().toString());
        assertEquals("定位中", progress.getContentView().getText().toString());
        assertTrue(progress.isShowing());
        MaterialDialog download = DialogFactory.getIndeterminateProgressDialog(activity, "文件下载", "文件下载中", true);
        download.show();
        assertEquals("文件下载中", download.getContentView().getText().toString());

        EToastUtils.makeText("定位失败");
        // A null message leaves the earlier toast as the latest one.
        EToastUtils.makeText(activity, null);
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
    }
}
