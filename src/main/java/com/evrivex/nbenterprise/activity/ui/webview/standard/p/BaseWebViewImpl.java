/*
 * Presenter that sends user-info and chat-room lookups by mobile number to the inherited model and
 * passes each result or error message on to the inherited view. Both methods work the same way:
 * they do nothing if the model is null, hand the model a callback, and let that callback check the
 * view before delivering, so a cleared view gets nothing.
 */
package com.evrivex.nbenterprise.activity.ui.webview.standard.p;

import com.dorremex.easysourcesdk.base.BaseCallBack;
import com.evrivex.nbenterprise.activity.ui.webview.standard.c.BaseWebViewContract;
import com.evrivex.nbmessage.model.ChatListBean;
import com.evrivex.nbmessage.model.ContactBean;

public class BaseWebViewImpl extends BaseWebViewContract.BaseWebPresenter{

    @Override
    public void getUserInfo(String mobile) {
        if(mModel!=null){
            // The task id and tag reported by the model are registered through addTask, inherited
            // from the presenter base.
            mModel.getUserInfo(mobile, new BaseCallBack<ContactBean>() {
                @Override
                public void callBack(ContactBean data) {
                    // The view is checked when the result is delivered rather than when the call
                    // is made, so a view cleared in between receives nothing.
                    if(mView!=null){
                        mView.getUserInfoScuuessed(data);
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    if(mView!=null){
                        mView.getUserInfoError(errorMsg);
                    }
                }

                @Override
                public void onTaskIdOrTag(String taskId, int tag) {
                    addTask(taskId,tag);
                }
            });
        }
    }

    @Override
    public void getChatRoom(String mobile, String userChatSign) {
        if(mModel!=null){
            // Same flow as getUserInfo, with the chat sign passed along with the mobile number.
            mModel.getChatRoom(mobile,userChatSign, new BaseCallBack<ChatListBean>() {
                @Override
                public void callBack(ChatListBean data) {
                    if(mView!=null){
                        mView.getChatRoomSuccessed(data);
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    if(mView!=null){
                        mView.getChatRoomError(errorMsg);
                    }
                }

                @Override
                public void onTaskIdOrTag(String taskId, int tag) {
                    addTask(taskId,tag);
                }
            });
        }
    }
}
