/*
 * Scans a QR or bar code with the zxing capture fragment and opens any web address it reads.
 * initView puts a capture fragment with a custom camera layout into the container and hooks up
 * analyzeCallback. A decoded string starting with http opens in the web activity and this screen
 * closes. Otherwise a dialog that cannot be dismissed asks for a rescan, and restart re-arms the
 * preview. Pausing also closes the screen, so each scan session needs a fresh launch.
 */
package com.dorremex.easysourcesdk.ui.qr;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chenenyu.router.annotation.Route;
import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easysourcesdk.R;
import com.dorremex.easysourcesdk.baseview.BaseAppCompatActivity;
import com.dorremex.easysourcesdk.router.RouterService;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * @Description 扫描二维码/条形码
 */
@Route("QRActivity")
public class QRActivity extends BaseAppCompatActivity {

    /**
     * Created in initView; restart checks for null, so a click before that point does nothing.
     */
    private CaptureFragment captureFragment;

    @Override
    protected int setLayout() {
        return R.layout.activity_qr;
    }

    @Override
    protected void initDate() {

    }

    @Override
    protected void initView() {
        super.initView();

        //自定义layout
        captureFragment = new CaptureFragment();

        // Sets the fragment's arguments, which Android allows only before the fragment is
        // attached, so this call precedes the transaction below.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.activity_qr_camera);
        captureFragment.setAnalyzeCallback(analyzeCallback);

        // The fragment fills R.id.fl_my_container; replace removes any fragment already placed
        // there.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
    }

    @Override
    protected void getDate() {

    }

    @Override
    protected void initCustomFunction() {

    }

    @Override
    protected void bindEvent() {
        findViewById(R.id.restart_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restart();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void destoryPre() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means leaving the screen ends it, rather than coming back to a live
        // camera preview.
        finish();
    }

    /**
     * 二维码解析回调函数
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            if (!StringUtil.isEmpty(result) && result.startsWith("http")) {
                Bundle bundle = new Bundle();
                bundle.putString("url", result);
                RouterService.goToNoticeWebActivity(getActivity() , bundle);
                finish();
            } else {
                // cancelable(false) leaves the button as the only way out, so the preview is
                // restarted after each bad read.
                new MaterialDialog.Builder(getActivity())
                        .title("扫一扫")
                        .content("二维码有误,请重新扫描")
                        .positiveText(R.string.dialog_agree)
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                restart();
                            }
                        })
                        .show();

            }
        }

        @Override
        public void onAnalyzeFailed() {
            new MaterialDialog.Builder(getActivity())
                    .title("扫一扫")
                    .content("二维码有误,请重新扫描")
                    .positiveText(R.string.dialog_agree)
                    .cancelable(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            restart();
                        }
                    })
                    .show();
        }
    };

    /**
     * Sends the zxing restart_preview message to the fragment's handler so the same fragment
     * resumes decoding after a result has been delivered.
     */
    private void restart() {
        if (captureFragment != null) {
            captureFragment.getHandler().sendEmptyMessage(com.uuzuche.lib_zxing.R.id.restart_preview);
        }
    }

}
