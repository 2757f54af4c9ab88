/*
 * Runs two local database updates for one chat id, in this order: updateChatStatusById on the
 * message helper, then readAll on the chat list helper. Nothing is broadcast.
 */
package com.evrivex.nbmessage.service.handler;

import android.content.Context;

import com.evrivex.nbmessage.db.ChatListDB;
import com.evrivex.nbmessage.db.ChatMsgDB;

public class MsgReadHandler implements Runnable {

    private Context context;
    private String chatId;

    public MsgReadHandler(Context context, String chatId){
        this.context = context;
        this.chatId = chatId;
    }

    @Override
    public void run() {
        ChatMsgDB msgDB = new ChatMsgDB();
        msgDB.updateChatStatusById(chatId);
        ChatListDB listDB = new ChatListDB();
        listDB.readAll(chatId);
    }
}
