/*
 * Shows the about screen: a white floating-bubble background and the app's version name, read from
 * the package manager. The bubble view's drawing follows the activity lifecycle. It is resumed in
 * onResume, paused in onPause and destroyed in onDestroy. The view fields are filled by the
 * matching AboutActivity_ViewBinding class.
 */
package com.evrivex.nbenterprise.activity.ui.setting;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dorremex.easysourcesdk.baseview.BaseAppCompatActivity;
import com.dorremex.easysourcesdk.view.customtoolbar.CustomToolBar;
import com.dorremex.easysourcesdk.view.floatbubbleview.BubbleDrawer;
import com.dorremex.easysourcesdk.view.floatbubbleview.FloatBubbleView;
import com.evrivex.nbenterprise.R;

/**
 * @title: 关于页面
 */
public class AboutActivity extends BaseAppCompatActivity {

    @BindView(R.id.fbv_bg)
    FloatBubbleView mFbvBg;
    @BindView(R.id.img_logo)
    ImageView mImgLogo;
    @BindView(R.id.tv_version_name)
    TextView mTvVersionName;
    @BindView(R.id.tv_terms)
    TextView mTvTerms;
    @BindView(R.id.tv_copyright)
    TextView mTvCopyright;
    @BindView(R.id.ctb_title)
    CustomToolBar mCtbTitle;

    @Override
    protected void onResume() {
        super.onResume();
        // The null check skips the bubble call when the field has not been bound yet or has
        // already been cleared.
        if (mFbvBg != null)mFbvBg.onDrawResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mFbvBg != null) mFbvBg.onDrawPause();
    }

    @Override
    protected void onDestroy() {
        // Bubble drawing is destroyed before super.onDestroy runs the base class teardown.
        if (mFbvBg != null) mFbvBg.onDrawDestroy();
        super.onDestroy();
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_about;
    }

    @Override
    protected void destoryPre() {

    }

    @Override
    protected void initDate() {

    }

    @Override
    protected void initView() {
        super.initView();
        BubbleDrawer bd = new BubbleDrawer(this);
        // Both gradient stops are white, so the background behind the bubbles is flat white.
        bd.setBackgroundGradient(new int[]{Color.WHITE, Color.WHITE});
        mFbvBg.setDrawer(bd);
        try {
            // Flag 0 asks for no extra package data. For versionName "1.2.0" the label reads "V
            // 1.2.0". On NameNotFoundException the label keeps its layout text.
            String vName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            mTvVersionName.setText("V " + vName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void getDate() {

    }

    @Override
    protected void initCustomFunction() {

    }

    @Override
    protected void bindEvent() {

    }
}
