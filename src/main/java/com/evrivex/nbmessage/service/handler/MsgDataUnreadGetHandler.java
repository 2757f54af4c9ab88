/*
 * Reads a page of unread messages for one chat from the local database on a worker thread and
 * broadcasts the list under the "msglist" extra with the MSGATA_UNREAD_RERESH action.
 */
package com.evrivex.nbmessage.service.handler;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dorremex.easysourcesdk.global.constant.BroadCmd;
import com.evrivex.nbmessage.db.ChatMsgDB;
import com.evrivex.nbmessage.model.ChatMsgBean;

import java.io.Serializable;
import java.util.List;

public class MsgDataUnreadGetHandler implements Runnable {

    private Context context;
    private LocalBroadcastManager lbm;
    private String chatId;
    private int pos;
    /**
     * These are passed to getUnReadChatMsgs as (count, pos, chatId), which is not the order the
     * constructor takes them in, so keep that order in mind when changing either call.
     */
    private int count;

    public MsgDataUnreadGetHandler(Context context, LocalBroadcastManager lbm, String chatId, int pos, int count){
        this.context = context;
        this.lbm = lbm;
        this.chatId = chatId;
        this.pos = pos;
        this.count = count;
    }
    @Override
    public void run() {
        ChatMsgDB msgDB = new ChatMsgDB();
        List<ChatMsgBean> ls = msgDB.getUnReadChatMsgs(count, pos, chatId);
        Intent intent = new Intent(BroadCmd.MSGATA_UNREAD_RERESH);
        // The cast works only when the returned list is Serializable, as ArrayList is; any other
        // List type would throw ClassCastException here.
        intent.putExtra("msglist", (Serializable) ls);
        lbm.sendBroadcast(intent);
    }
}
