/*
 * Activity that shows a non-cancelable dialog telling the user to log in again. The text defaults
 * to the signed-in-elsewhere message and switches to the connection-failure text when the "from"
 * extra is "socketconnect". Confirming broadcasts LOGOUT_RSLT_GLOBAL_DIALOG locally and finishes.
 */
package com.evrivex.nbmessage.ui.warm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorremex.easysourcesdk.global.constant.BroadCmd;
import com.evrivex.nbmessage.R;

/**
 * 警告弹出框
 */
public class WarmDialog  extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 让对话框不显示标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.message_activity_warm_dialog);
		// Fills the screen width, with height sized to the content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		try{
			String message = "已从其他移动端登录,请重新登录";
			String from = getIntent().getStringExtra("from");
			// The null check covers intents started without the extra, such as the one from
			// MessageReceiverAsyn.
			if (from!=null&&from.equals("socketconnect")){
				message = "消息服务连接失败,请重新登录";
			}
			new MaterialDialog.Builder(this)
					.title(R.string.app_name)
					.content(message)
					.titleColorRes(R.color.text_main_default)
					.contentColorRes(R.color.text_main_default)
					.positiveText(R.string.dialog_agree)
					.backgroundColorRes(R.color.white)
					.cancelable(false)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							dialog.dismiss();
							// Sends the same action the receiver broadcasts synchronously when the
							// app is in the background, but asynchronously here.
							LocalBroadcastManager.getInstance(WarmDialog.this).sendBroadcast(new Intent(BroadCmd.LOGOUT_RSLT_GLOBAL_DIALOG));
							finish();
						}
					})
					.show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
