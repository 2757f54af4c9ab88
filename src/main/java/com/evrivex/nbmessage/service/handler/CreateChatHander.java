package com.evrivex.nbmessage.service.handler;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.evrivex.nbmessage.db.ChatListDB;
import com.evrivex.nbmessage.db.StrangerDB;
import com.evrivex.nbmessage.model.ChatListBean;
import com.evrivex.nbmessage.model.CreateChatBean;
import com.evrivex.nbmessage.util.ConcurrentUserInfoService;

/**
 * Handles a create-chat request on a worker thread. A one-to-one chat reuses an existing chat-list
 * row, and a group request goes to group creation.
 */
public class CreateChatHander implements Runnable {

    private ChatListDB mChatListDB;
    private StrangerDB mStrangerDB;

    private CreateChatBean mBean;
    private Context mContext;
    private LocalBroadcastManager mLBM;
    private ConcurrentUserInfoService userInfoService;

    private final static int CHAT = 0;
    private final static int GROUP_CHAT = 1;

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
        // Type 0 first looks up a stored "chat" entry for the target user, so a second request for
        // the same user does not create a duplicate. Any type other than 0 or 1 does nothing.
        if(type == CHAT){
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
    }

    private void createGroup(CreateChatBean bean) {
    }

    private void Successed(ChatListBean chat){
    }

    private void Failed(){
    }
}
