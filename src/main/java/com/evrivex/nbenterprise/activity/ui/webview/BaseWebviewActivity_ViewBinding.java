/*
 * Butter Knife view binding for BaseWebviewActivity. The constructor assigns four toolbar icons
 * and the WebView to the activity's fields. unbind() clears them along with the target and can
 * succeed only once.
 */
package com.evrivex.nbenterprise.activity.ui.webview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evrivex.nbenterprise.R;

public class BaseWebviewActivity_ViewBinding implements Unbinder {
  private BaseWebviewActivity target;

  @UiThread
  public BaseWebviewActivity_ViewBinding(BaseWebviewActivity target) {
    // Searches the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseWebviewActivity_ViewBinding(BaseWebviewActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view is not the expected type, naming the
    // field, such as mIvRerfesh.
    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    target.mIvHome = Utils.findRequiredViewAsType(source, R.id.iv_home, "field 'mIvHome'", ImageView.class);
    target.mIvRerfesh = Utils.findRequiredViewAsType(source, R.id.iv_rerfesh, "field 'mIvRerfesh'", ImageView.class);
    target.mIvSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'mIvSetting'", ImageView.class);
    target.mWvContent = Utils.findRequiredViewAsType(source, R.id.wv_content, "field 'mWvContent'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseWebviewActivity target = this.target;
    // Calling unbind twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views, WebView included, so the activity no longer refers to
    // them.
    target.mIvBack = null;
    target.mIvHome = null;
    target.mIvRerfesh = null;
    target.mIvSetting = null;
    target.mWvContent = null;
  }
}
