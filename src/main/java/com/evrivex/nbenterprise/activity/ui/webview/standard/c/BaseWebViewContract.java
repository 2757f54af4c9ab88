/*
 * Defines the MVP contract for the web screen. The presenter exposes user-info and chat-room
 * requests, and the model performs them and reports through a BaseCallBack. The view receives one
 * success method and one error method per request. The presenter is bound to this view and model
 * pair through BasePresenter's type parameters.
 */
package com.evrivex.nbenterprise.activity.ui.webview.standard.c;

import com.dorremex.easysourcesdk.base.BaseCallBack;
import com.dorremex.easysourcesdk.base.BaseModel;
import com.dorremex.easysourcesdk.base.BasePresenter;
import com.dorremex.easysourcesdk.base.BaseView;
import com.evrivex.nbmessage.model.ChatListBean;
import com.evrivex.nbmessage.model.ContactBean;

/**
 * 功能：BaseWebView MVP contract<br>
 */

public interface BaseWebViewContract {

    /**
     * Both methods answer through the given callback rather than a return value, so results arrive
     * asynchronously.
     */
    interface BaseWebModel extends BaseModel {
        /**
         * 获取用户信息
         */
        void getUserInfo(String mobile, BaseCallBack<ContactBean> callBack);

        /**
         * 更新会话列表
         */
        void getChatRoom(String mobile, String userChatSign, BaseCallBack<ChatListBean> callBack);
    }

    interface BaseWebView extends BaseView {
        /**
         * 获取用户信息成功
         * @param contact
         */
        void getUserInfoScuuessed(ContactBean contact);

        /**
         * 出错
         * @param errorMsg
         */
        void getUserInfoError(String errorMsg);

        /**
         * 获取会话列表成功
         * @param chatList
         */
        void getChatRoomSuccessed(ChatListBean chatList);

        /**
         * 获取会话列表失败
         * @param errorMsg
         */
        void getChatRoomError(String errorMsg);
    }

    abstract class BaseWebPresenter extends BasePresenter<BaseWebView, BaseWebModel> {
        /**
         * 获取用户信息
         */
        public abstract void getUserInfo(String mobile);

        /**
         * 更新会话列表
         */
        public abstract void getChatRoom(String mobile, String userChatSign);
    }
}
