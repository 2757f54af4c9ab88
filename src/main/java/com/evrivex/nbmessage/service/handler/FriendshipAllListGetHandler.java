/*
 * Takes a context and a broadcast manager but keeps neither, and run does no work.
 */
package com.evrivex.nbmessage.service.handler;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

public class FriendshipAllListGetHandler implements Runnable {
    public FriendshipAllListGetHandler(Context context, LocalBroadcastManager lbm){
    }

    @Override
    public void run() {
    }
}
