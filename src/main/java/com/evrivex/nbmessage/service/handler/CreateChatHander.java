/*
 * Opens a one-to-one chat or creates a group chat on a worker thread, then tells the app the
 * outcome through a local broadcast. run chooses the path from the request type. A one-to-one chat
 * that already exists locally is reused without a network call. Otherwise a blocking GET goes to
 * the server, and the chat it returns is inserted or updated in the local chat list before being
 * broadcast. Outcomes go out as CREATE_CHAT_RETURN broadcasts, with the chat attached on success
 * and no extra on failure.
 */
package com.evrivex.nbmessage.service.handler;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.global.HttpInterface;
import com.dorremex.easysourcesdk.global.constant.BroadCmd;
import com.dorremex.easysourcesdk.global.constant.BundleConstant;
import com.dorremex.easysourcesdk.model.base.BaseObjectBean;
import com.evrivex.nbmessage.db.ChatListDB;
import com.evrivex.nbmessage.db.StrangerDB;
import com.evrivex.nbmessage.model.ChatListBean;
import com.evrivex.nbmessage.model.CreateChatBean;
import com.evrivex.nbmessage.util.ConcurrentUserInfoService;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

public class CreateChatHander implements Runnable {

    private ChatListDB mChatListDB;
    private StrangerDB mStrangerDB;

    private CreateChatBean mBean;
    private Context mContext;
    private LocalBroadcastManager mLBM;
    private ConcurrentUserInfoService userInfoService;

    /**
     * Values compared against the request type in run; any other type is ignored, and no broadcast
     * is sent for it.
     */
    private final static int CHAT = 0;
    private final static int GROUP_CHAT = 1;

    /**
     * Each handler builds its own database helpers and user-info service, so handler instances
     * share none of them.
     */
    public CreateChatHander(CreateChatBean bean, Context context, LocalBroadcastManager LBM){
        mBean = bean;
        mContext = context;
        mLBM = LBM;
        mChatListDB = new ChatListDB();
        mStrangerDB = new StrangerDB();
        userInfoService = new ConcurrentUserInfoService(mContext);
    }

    @Override
    public void run() {
        int type = mBean.getType();
        if(type == CHAT){
            // A local one-to-one chat with this user, looked up under the "chat" type, skips the
            // server request and is broadcast as is.
            ChatListBean chat = mChatListDB.getChatByUserId(mBean.getToId(), "chat");
            if(chat != null){
                Successed(chat);
            }else{
                createChat(mBean);
            }
        }else if(type == GROUP_CHAT){
            createGroup(mBean);
        }
    }

    private void createChat(CreateChatBean bean) {
        // The other user's info is stored first, so the chat screen can show their name.
        userInfoService.getUserInfoById(bean.getToId());
        // Sender and receiver ids go as query parameters; save then waits for the response on this
        // thread.
        save(OkHttpUtils.get().url(HttpInterface.Document.CREATE_CHAT)
                .addParams("userFromId", bean.getFromId())
                .addParams("userToId", bean.getToId()));
    }

    private void createGroup(CreateChatBean bean) {
        // numberIds and chatName are sent exactly as the request bean holds them, with no checks
        // here.
        save(OkHttpUtils.get().url(HttpInterface.Document.CREATE_GROUP)
                .addParams("userFromId", bean.getFromId())
                .addParams("numberIds", bean.getNumberIds())
                .addParams("chatName", bean.getChatName()));
    }

    /**
     * Runs the request on this worker thread and stores the chat the server made.
     */
    private void save(GetBuilder request) {
        try {
            BaseObjectBean<ChatListBean> reply = JSONObject.parseObject(request.build().execute().body().string(),
                    new TypeReference<BaseObjectBean<ChatListBean>>() {}.getType());
            ChatListBean chat = reply.getData();
            // Only status 10001 with a non-null data object counts as success; any other status, a
            // parse error or a network exception ends in Failed.
            if (reply.getStatus() != 10001 || chat == null) {
                Failed();
                return;
            }
            // The flag is "1" when the logged-in user's phone string equals the chat's managerId,
            // and "0" otherwise, including when managerId is null; a null phone throws and is
            // reported as a failure.
            String isManager = GlobalVar.getGlobalUserInfo().getPhone().equals(chat.getManagerId()) ? "1" : "0";
            // An existing row is updated instead of added again, so repeating the request for the
            // same chat id keeps a single row.
            if (mChatListDB.isExistChatId(chat.getChatId())) {
                mChatListDB.updateChat(chat.getChatId(), chat.getChatName(), chat.getChatType(), chat.getAssisToId(),
                        chat.getDisturb(), chat.getSave(), isManager);
            } else {
                mChatListDB.addChat(chat.getChatId(), chat.getChatName(), chat.getChatType(), chat.getAssisToId(),
                        chat.getDisturb(), chat.getSave(), isManager);
            }
            // The row is read back after it is written, so the broadcast carries the stored state
            // rather than the raw server object.
            Successed(mChatListDB.getChatById(chat.getChatId()));
        } catch (Exception e) {
            ELog.e(e);
            Failed();
        }
    }

    /**
     * The chat is put under KEY_CHAT, and receivers tell success from failure by whether that
     * extra is present.
     */
    private void Successed(ChatListBean chat){
        Intent intent = new Intent(BroadCmd.CREATE_CHAT_RETURN);
        intent.putExtra(BundleConstant.KEY_CHAT, chat);
        mLBM.sendBroadcast(intent);
    }

    private void Failed(){
        // The same action with no extra marks a failure.
        mLBM.sendBroadcast(new Intent(BroadCmd.CREATE_CHAT_RETURN));
    }
}
