/*
 * Screen for typing a nickname and returning it to the caller as an activity result. Tapping the
 * toolbar's right text button checks the field. An empty field shows a toast and keeps the screen
 * open. Any other text is put in the result intent under a private key, and the screen finishes
 * with RESULT_OK. Callers read that value back through getNickName, so the key stays inside this
 * class.
 */
package com.evrivex.nbmessage;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.chenenyu.router.annotation.Route;
import com.dorremex.easylinkingutils.utils.EToastUtils;
import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easysourcesdk.baseview.BaseAppCompatActivity;
import com.dorremex.easysourcesdk.view.customtoolbar.CustomToolBar;

@Route("NBMessageUserNickSettingActivity")
public class NBMessageUserNickSettingActivity extends BaseAppCompatActivity {
    /**
     * Extra key shared by the result intent built in bindEvent and the lookup in getNickName.
     */
    private static final String KEY_NICK_NAME = "key_nick_name";
    private CustomToolBar mMessageCtbTitle;
    private EditText mMessageTvNick;

    @Override
    protected int setLayout() {
        return R.layout.message_activity_nbmessage_user_nick_setting;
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
        mMessageCtbTitle = (CustomToolBar) findViewById(R.id.message_ctb_title);
        mMessageTvNick = (EditText) findViewById(R.id.message_tv_nick);
        mMessageCtbTitle.setRightTextColor("#ffffff");
    }

    @Override
    protected void getDate() {

    }

    @Override
    protected void initCustomFunction() {

    }

    @Override
    protected void bindEvent() {
        mMessageCtbTitle.setRightTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a zero-length entry is refused, so text made only of spaces still passes
                // and is returned.
                if (mMessageTvNick.getText().toString().length() == 0) {
                    EToastUtils.makeText("请输入你的昵称");
                } else {
                    Intent i = new Intent();
                    // The text is read again here rather than reused from the check, so both see
                    // the same field contents at click time.
                    i.putExtra(KEY_NICK_NAME, mMessageTvNick.getText().toString());
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });

    }

    /**
     * Returns an empty string for a null intent, for example when the screen was left without a
     * result; otherwise the extra goes to StringUtil.removeEmpty with an empty fallback.
     */
    public static String getNickName(Intent intent) {
        if (intent == null) {
            return "";
        }
        return StringUtil.removeEmpty(intent.getStringExtra(KEY_NICK_NAME), "");
    }
}
