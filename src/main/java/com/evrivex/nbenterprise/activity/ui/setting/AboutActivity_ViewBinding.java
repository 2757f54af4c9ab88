/*
 * Connects AboutActivity's annotated view fields to the views in its layout, and clears them again
 * on unbind. A binding object holds its target until unbind, which may run only once; a second
 * call throws.
 */
package com.evrivex.nbenterprise.activity.ui.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorremex.easysourcesdk.view.customtoolbar.CustomToolBar;
import com.dorremex.easysourcesdk.view.floatbubbleview.FloatBubbleView;
import com.evrivex.nbenterprise.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    // With no explicit root, the activity window's decor view is searched, so the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class.
    // The quoted field name goes into that error message.
    target.mFbvBg = Utils.findRequiredViewAsType(source, R.id.fbv_bg, "field 'mFbvBg'", FloatBubbleView.class);
    target.mImgLogo = Utils.findRequiredViewAsType(source, R.id.img_logo, "field 'mImgLogo'", ImageView.class);
    target.mTvVersionName = Utils.findRequiredViewAsType(source, R.id.tv_version_name, "field 'mTvVersionName'", TextView.class);
    target.mTvTerms = Utils.findRequiredViewAsType(source, R.id.tv_terms, "field 'mTvTerms'", TextView.class);
    target.mTvCopyright = Utils.findRequiredViewAsType(source, R.id.tv_copyright, "field 'mTvCopyright'", TextView.class);
    target.mCtbTitle = Utils.findRequiredViewAsType(source, R.id.ctb_title, "field 'mCtbTitle'", CustomToolBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // The target field doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.mFbvBg = null;
    target.mImgLogo = null;
    target.mTvVersionName = null;
    target.mTvTerms = null;
    target.mTvCopyright = null;
    target.mCtbTitle = null;
  }
}
