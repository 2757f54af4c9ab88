/*
 * Dialog-style screen that offers an app update and shows its download progress. It reads the
 * message, and whether the update is required, from the shared ApkUpdateManager singleton. It
 * registers a progress listener under TAG, which onDestroy removes again. Tapping confirm swaps
 * the info panel for the progress panel and starts the download. The listener installs the package
 * when the download finishes, or returns to the info panel when it fails.
 */
package com.evrivex.nbenterprise.activity.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorremex.easysourcesdk.view.numberprogress.NumberProgressBar;
import com.evrivex.nbenterprise.R;
import com.evrivex.nbenterprise.utils.ApkUpdateManager;

public class DownLoadDialogActivity extends Activity {

  private static final String TAG = DownLoadDialogActivity.class.getSimpleName();
  @BindView(R.id.tv_title)
  TextView mTvTitle;
  @BindView(R.id.tv_msg)
  TextView mTvMsg;
  @BindView(R.id.tv_line)
  TextView mTvLine;
  @BindView(R.id.exit)
  TextView mExit;
  @BindView(R.id.success)
  TextView mSuccess;
  @BindView(R.id.ll_download_info)
  LinearLayout mLlDownloadInfo;
  @BindView(R.id.npb_download_up)
  NumberProgressBar mNpbDownloadUp;
  @BindView(R.id.bt_updata_cancel)
  TextView mBtUpdataCancel;
  @BindView(R.id.ll_download_progress)
  LinearLayout mLlDownloadProgress;
  @BindView(R.id.dialog)
  LinearLayout mDialog;
  private ApkUpdateManager apkUpdateManager;
  /**
   * Counts download failures; the third failure closes the dialog.
   */
  private int attemptTimes = 0;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_down_load_dialog);
    ButterKnife.bind(this);
    // Called after setContentView so the window spans the full width and is only as tall as its
    // content.
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    apkUpdateManager = ApkUpdateManager.singleton();
    mTvMsg.setText(apkUpdateManager.getTargetMessage());
    // For a required update, the exit button and its divider line are hidden, so downloading is
    // the only choice left.
    if (apkUpdateManager.isTargetIsNecessary()) {
      mExit.setVisibility(View.GONE);
      mTvLine.setVisibility(View.GONE);
    }
    bindEvent();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removing the listener by TAG stops the manager from calling into this closed activity.
    apkUpdateManager.removeListener(TAG);
  }

  protected void bindEvent() {
    mSuccess.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        mLlDownloadInfo.setVisibility(View.GONE);
        mLlDownloadProgress.setVisibility(View.VISIBLE);
        apkUpdateManager.download(true);
      }
    });

    mExit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        apkUpdateManager.download(false);
        finish();
      }
    });

    mBtUpdataCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        apkUpdateManager.cancel();
        finish();
      }
    });

    apkUpdateManager.addUploadListener(TAG, new ApkUpdateManager.UploadListener() {
      @Override
      public void onStart() {
      }

      @Override
      public void onDownloading(int progress) {
        mNpbDownloadUp.setProgress(progress);
      }

      @Override
      public void onFinish() {
        apkUpdateManager.installApk();
        finish();
      }

      @Override
      public void onFail(ApkUpdateManager.DownloadCode msg) {
        mTvMsg.setText("下载失败:" + msg.getMsg());
        // After the first failure attemptTimes is 1, and the panels below reset so confirm can
        // retry. finish() at 3 does not return early, so the panel reset still runs on the closing
        // screen.
        attemptTimes++;
        if (attemptTimes == 3) finish();
        mLlDownloadInfo.setVisibility(View.VISIBLE);
        mLlDownloadProgress.setVisibility(View.GONE);
      }

      @Override
      public void onCancel() {
      }
    });
  }
}
