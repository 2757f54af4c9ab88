/*
 * Shows a contact's mobile, name, nickname and head image, lets the user pick a nickname and saves
 * it to the server. The contact and a have-nick flag arrive in the launching intent's extras in
 * getDate, and the flag decides in initCustomFunction whether saving goes through the toolbar
 * button or a separate save text. Tapping the nickname opens the nickname screen for a result,
 * which onActivityResult copies into the label. A successful save updates the global login info.
 * When the flag was false, the save then fetches the user's chats, stores the first one in
 * ChatListDB, broadcasts a socket-connect command and opens that chat.
 */
package com.evrivex.nbmessage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.chenenyu.router.annotation.Route;
import com.dorremex.easylinkingutils.utils.EToastUtils;
import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easysourcesdk.base.BaseCallBack;
import com.dorremex.easysourcesdk.baseview.BaseAppCompatActivity;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.global.HttpInterface;
import com.dorremex.easysourcesdk.global.constant.BroadCmd;
import com.dorremex.easysourcesdk.global.constant.BundleConstant;
import com.dorremex.easysourcesdk.image.imageloader.ImageLoaderHelper;
import com.dorremex.easysourcesdk.model.LoginBean;
import com.dorremex.easysourcesdk.model.base.BaseObjectBean;
import com.dorremex.easysourcesdk.router.RouterService;
import com.dorremex.easysourcesdk.view.customtoolbar.CustomToolBar;
import com.evrivex.nbmessage.db.ChatListDB;
import com.evrivex.nbmessage.model.ChatListBean;
import com.evrivex.nbmessage.model.ContactBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

@Route("NBMessageUserSettingActivity")
public class NBMessageUserSettingActivity extends BaseAppCompatActivity {
    /**
     * Request code that links the nickname-screen launch in bindEvent to the branch in
     * onActivityResult.
     */
    private static final int REQUEST_SET_NICK_NAME = 100;
    private CustomToolBar mCtbTitle;
    private ImageView mIvHead;
    private TextView mTvSettingHead;
    private TextView mTvNick;
    private TextView mTvName;
    private TextView mTvAccount;
    private TextView mTvSave;
    /**
     * Contact taken from the intent extras; its mobile is sent with both server requests.
     */
    private ContactBean mUserBean;
    /**
     * True when the launching bundle says the user already has a nickname; it chooses the save
     * control and whether a successful save just finishes or goes on into the group chat.
     */
    private boolean mHaveNick;

    @Override
    protected int setLayout() {
        return R.layout.message_activity_nbmessage_user_setting;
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
        mCtbTitle = (CustomToolBar) findViewById(R.id.message_ctb_title);
        mIvHead = (ImageView) findViewById(R.id.message_iv_head);
        mTvSettingHead = (TextView) findViewById(R.id.message_tv_setting_head);
        mTvNick = (TextView) findViewById(R.id.message_tv_nick);
        mTvName = (TextView) findViewById(R.id.message_tv_name);
        mTvAccount = (TextView) findViewById(R.id.message_tv_account);
        mTvSave = (TextView) findViewById(R.id.message_tv_save);
    }

    @Override
    protected void getDate() {
        // mHaveNick is set here, and initCustomFunction reads it to choose the save control.
        Bundle bundle = getIntent().getExtras();
        mUserBean = (ContactBean) bundle.getSerializable(BundleConstant.KEY_USER);
        // Without a contact, the labels stay unset and mHaveNick keeps its default of false.
        if (mUserBean == null) {
            return;
        }
        mHaveNick = bundle.getBoolean(BundleConstant.KEY_USER_HAVE_NICK, false);
        mTvAccount.setText(mUserBean.getMobile());
        mTvName.setText(mUserBean.getUserName());
        // An empty nickname shows the prompt text in blue; the save-text click handler later
        // compares the label against that exact text to tell that no nickname was chosen.
        if (StringUtil.isEmpty(mUserBean.getNickName())) {
            mTvNick.setText("去设置");
            mTvNick.setTextColor(Color.parseColor("#14509F"));
        } else {
            mTvNick.setTextColor(Color.parseColor("#a8a8a8"));
            mTvNick.setText(mUserBean.getNickName());
        }
        // The head image comes from the contact bean, not from the global login info.
        ImageLoaderHelper.displayHeadImage(mUserBean.getHeadImage(), mIvHead);
    }

    @Override
    protected void initCustomFunction() {
        // With a nickname already set, only the toolbar's right button saves; otherwise the
        // toolbar text is blanked and the visible save text is used instead.
        if (mHaveNick) {
            mTvSave.setVisibility(View.GONE);
            mCtbTitle.setRightTextTitle("保存");
            mCtbTitle.setRightTextColor("#ffffff");
        } else {
            mTvSave.setVisibility(View.VISIBLE);
            mCtbTitle.setRightTextTitle("");
        }

    }

    @Override
    protected void bindEvent() {
        // The save text is visible only when mHaveNick is false, as set in initCustomFunction.
        mTvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A label still showing the prompt means no nickname was entered, so no request is
                // sent.
                if (mTvNick.getText().toString().equals("去设置")) {
                    EToastUtils.makeText("请设置昵称");
                } else {
                    updataUserInfo();
                }
            }
        });
        mTvNick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen nickname comes back in onActivityResult under REQUEST_SET_NICK_NAME.
                RouterService.goToeNickSettingResult(getActivity(), null, REQUEST_SET_NICK_NAME);
            }
        });

        // The toolbar button sends the update directly, without the prompt-text check the save
        // text performs.
        mCtbTitle.setRightTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updataUserInfo();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the label unchanged, including the prompt text.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SET_NICK_NAME:
                String nickName = NBMessageUserNickSettingActivity.getNickName(data);
                // The label doubles as storage, because updataUserInfo sends its current text as
                // the nickname.
                mTvNick.setText(nickName);
                break;
        }
    }

    /**
     * 更新用户信息
     */
    private void updataUserInfo() {
        // Requests still pending under the same tag are cancelled first, so repeated taps leave
        // only the latest update in flight.
        OkHttpUtils.getInstance().cancelTag(HttpInterface.Document.UPDATE_USER_INFO);
        // The nickname is sent as a GET query parameter together with the contact's mobile.
        OkHttpUtils
                .get()
                .url(HttpInterface.Document.UPDATE_USER_INFO)
                .addParams("mobile", mUserBean.getMobile())
                .addParams("nickName", mTvNick.getText().toString())
                .tag(HttpInterface.Document.UPDATE_USER_INFO)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EToastUtils.makeText("昵称修改失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // An empty body counts as a failure and is not parsed.
                        if (StringUtil.isEmpty(response)) {
                            EToastUtils.makeText("昵称修改失败");
                            return;
                        }
                        // Success is a parsed status of 10001, as getChatRoom checks it.
                        int status = 0;
                        // A body that is not JSON leaves status at 0, so it is reported as a
                        // failure below.
                        try {
                            status = JSONObject.parseObject(response).getIntValue("status");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (status == 10001) {
                            // The global login info is read, changed and written back, so later
                            // reads through GlobalVar see the new nickname.
                            LoginBean loginBean = GlobalVar.getGlobalUserInfo();
                            loginBean.setNickName(mTvNick.getText().toString());
                            GlobalVar.setGlobalUserInfo(loginBean);
                            // A user who had no nickname continues into joining the chat;
                            // otherwise the screen simply closes.
                            if (!mHaveNick) {
                                getChatRoom(mUserBean.getMobile(), mUserBean.getUserChatSign(), new BaseCallBack<ChatListBean>() {
                                    @Override
                                    public void callBack(ChatListBean data) {
                                        //连接socket
                                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(NBMessageUserSettingActivity.this.getActivity());
                                        // The socket-connect broadcast is sent before the chat
                                        // screen is opened with the chat in its bundle.
                                        localBroadcastManager.sendBroadcast(new Intent(BroadCmd.CONNECT_SCOKET));
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable(BundleConstant.KEY_CHAT, data);
                                        RouterService.goToChatActivity(getActivity(), bundle);
                                        finish();
                                    }

                                    @Override
                                    public void onError(String errorMsg) {
                                        // If the chat cannot be fetched, the nickname is already
                                        // saved and the screen stays open.
                                        EToastUtils.makeText("进入群聊失败");
                                    }

                                    @Override
                                    public void onTaskIdOrTag(String tag, int taskId) {

                                    }
                                });
                            } else {
                                finish();
                            }
                        } else {
                            EToastUtils.makeText("昵称修改失败");
                        }
                    }
                });
    }

    /**
     * 获取我的群
     */
    private void getChatRoom(String phone, String sign, final BaseCallBack<ChatListBean> callBack) {
        // Earlier chat-list requests under the same tag are cancelled, so only one stays pending.
        OkHttpUtils.getInstance().cancelTag("GET_USER_CHAT");
        OkHttpUtils
                .get()
                .url(HttpInterface.Document.GET_USER_CHAT)
                .addParams("mobile", phone)
                .addParams("userChatSign", sign)
                .tag("GET_USER_CHAT")
                .build()
                .execute(new Callback<BaseObjectBean<List<ChatListBean>>>() {
                    @Override
                    public BaseObjectBean<List<ChatListBean>> parseNetworkResponse(Response response, int id) throws Exception {
                        // Parsing runs in parseNetworkResponse. Any status other than 10001
                        // throws, and the library then calls onError, so onResponse receives only
                        // successful bodies.
                        BaseObjectBean<List<ChatListBean>> baseObjectBean = JSONObject.parseObject(response.body().string(), new TypeReference<BaseObjectBean<List<ChatListBean>>>() {
                        }.getType());
                        if (baseObjectBean.getStatus() == 10001) {
                            return baseObjectBean;
                        } else {
                            throw new NullPointerException("null");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // With a null callBack, both failures and results are dropped.
                        if (callBack != null) {
                            callBack.onError("获取会话失败");
                        }
                    }

                    @Override
                    public void onResponse(BaseObjectBean<List<ChatListBean>> response, int id) {
                        if (callBack != null) {
                            List<ChatListBean> list = response.getData();
                            // A missing or empty list is treated as a failure, because the code
                            // needs a first chat to store and return.
                            if (list == null || list.size() == 0) {
                                callBack.onError("获取会话失败");
                                return;
                            }
                            //会话存入数据库
                            ChatListBean chatListBean = list.get(0);
                            String managerId = chatListBean.getManagerId();
                            LoginBean loginBean = GlobalVar.getGlobalUserInfo();
                            String phone = loginBean.getPhone();
                            String chatId = chatListBean.getChatId();
                            ChatListDB db = new ChatListDB();
                            // The chat is inserted when its id is new and updated otherwise, so a
                            // repeated save rewrites the same entry instead of adding another.
                            if (!db.isExistChatId(chatId)) {
                                // The last argument is "1" when the logged-in phone equals the
                                // chat's managerId and "0" otherwise; for example, a user who
                                // manages the chat gets "1".
                                db.addChat(chatListBean.getChatId(), chatListBean.getChatName(), chatListBean.getChatType(), chatListBean.getAssisToId(), chatListBean.getDisturb(), chatListBean.getSave(), phone.equals(managerId) ? "1" : "0");
                            } else {
                                db.updateChat(chatListBean.getChatId(), chatListBean.getChatName(), chatListBean.getChatType(), chatListBean.getAssisToId(), chatListBean.getDisturb(), chatListBean.getSave(), phone.equals(managerId) ? "1" : "0");
                            }
                            // The callback receives the chat only after the database write above
                            // has been made.
                            callBack.callBack(chatListBean);
                        }
                    }
                });
    }
}
