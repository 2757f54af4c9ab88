/*
 * Callback contract for reporting a video's status by chat id and numeric id.
 */
package com.evrivex.nbmessage.util.filemanager;

public interface BaseObserveInterface {

    public void updateVideoStatus(String chatid,int status,int id);
}
