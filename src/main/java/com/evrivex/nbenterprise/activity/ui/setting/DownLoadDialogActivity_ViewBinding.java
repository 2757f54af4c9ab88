/*
 * Looks up each of DownLoadDialogActivity's ten annotated view fields in its layout, and clears
 * them on unbind. The single-argument constructor searches the window's decor view. Unbind nulls
 * every field and may run only once.
 */
package com.evrivex.nbenterprise.activity.ui.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorremex.easysourcesdk.view.numberprogress.NumberProgressBar;
import com.evrivex.nbenterprise.R;

public class DownLoadDialogActivity_ViewBinding implements Unbinder {
  private DownLoadDialogActivity target;

  @UiThread
  public DownLoadDialogActivity_ViewBinding(DownLoadDialogActivity target) {
    // The decor view holds the content set in onCreate, so binding must happen after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DownLoadDialogActivity_ViewBinding(DownLoadDialogActivity target, View source) {
    // The target is kept so unbind can later clear the same activity's fields.
    this.target = target;

    // Each lookup throws if the id is missing or belongs to another view class, and names the
    // field in the message.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvMsg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'mTvMsg'", TextView.class);
    target.mExit = Utils.findRequiredViewAsType(source, R.id.exit, "field 'mExit'", TextView.class);
    target.mTvLine = Utils.findRequiredViewAsType(source, R.id.tv_line, "field 'mTvLine'", TextView.class);
    target.mSuccess = Utils.findRequiredViewAsType(source, R.id.success, "field 'mSuccess'", TextView.class);
    target.mLlDownloadInfo = Utils.findRequiredViewAsType(source, R.id.ll_download_info, "field 'mLlDownloadInfo'", LinearLayout.class);
    target.mNpbDownloadUp = Utils.findRequiredViewAsType(source, R.id.npb_download_up, "field 'mNpbDownloadUp'", NumberProgressBar.class);
    target.mBtUpdataCancel = Utils.findRequiredViewAsType(source, R.id.bt_updata_cancel, "field 'mBtUpdataCancel'", TextView.class);
    target.mLlDownloadProgress = Utils.findRequiredViewAsType(source, R.id.ll_download_progress, "field 'mLlDownloadProgress'", LinearLayout.class);
    target.mDialog = Utils.findRequiredViewAsType(source, R.id.dialog, "field 'mDialog'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownLoadDialogActivity target = this.target;
    // A null target means the bindings were already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field lets the views be released along with the activity.
    target.mTvTitle = null;
    target.mTvMsg = null;
    target.mExit = null;
    target.mTvLine = null;
    target.mSuccess = null;
    target.mLlDownloadInfo = null;
    target.mNpbDownloadUp = null;
    target.mBtUpdataCancel = null;
    target.mLlDownloadProgress = null;
    target.mDialog = null;
  }
}
