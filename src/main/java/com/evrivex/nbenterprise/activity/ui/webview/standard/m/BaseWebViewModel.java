/*
 * Fetches the current user's profile and chat room from the server and mirrors the results
 * locally, the profile into GlobalVar's shared user record and the chat room into ChatListDB. Both
 * requests follow the same path: cancel any request still pending under the same tag, send a GET,
 * parse the body with fastjson in parseNetworkResponse and reject any status other than 10001.
 * After that, each either updates local state and calls callBack.callBack or reports a fixed
 * message through callBack.onError. A null callback suppresses the local updates as well as the
 * reporting.
 */
package com.evrivex.nbenterprise.activity.ui.webview.standard.m;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easysourcesdk.base.BaseCallBack;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.global.HttpInterface;
import com.dorremex.easysourcesdk.model.LoginBean;
import com.dorremex.easysourcesdk.model.base.BaseObjectBean;
import com.evrivex.nbenterprise.activity.ui.webview.standard.c.BaseWebViewContract;
import com.evrivex.nbmessage.db.ChatListDB;
import com.evrivex.nbmessage.model.ChatListBean;
import com.evrivex.nbmessage.model.ContactBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 功能：BaseWebView<br>
 */

public class BaseWebViewModel implements BaseWebViewContract.BaseWebModel {
    @Override
    public void getUserInfo(final String mobile,final BaseCallBack<ContactBean> callBack) {
        String tag = "GET_USER_INFO";
        // Cancelling the tag first drops an earlier profile request still in flight, so only the
        // latest call's response reaches a callback.
        OkHttpUtils.getInstance().cancelTag(tag);
        OkHttpUtils.get().url(HttpInterface.Document.GET_USER_INFO)
                .addParams("mobile", mobile)
                .tag(tag)
                .build()
                .execute(new Callback<BaseObjectBean<ContactBean>>() {
                    @Override
                    public BaseObjectBean<ContactBean> parseNetworkResponse(Response response, int i) throws Exception {
                        BaseObjectBean<ContactBean> o = JSONObject.parseObject(response.body().string(), new TypeReference<BaseObjectBean<ContactBean>>() {
                        }.getType());
                        // Throwing here makes OkHttpUtils route the response to onError, so any
                        // status other than 10001 is handled like a network failure.
                        if (o.getStatus() != 10001) {
                            throw new NullPointerException("null");
                        }
                        return o;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Logs the underlying cause, while the callback only gets a fixed message.
                        ELog.e(e.getLocalizedMessage());
                        if (null != callBack) {
                            callBack.onError("获取个人信息失败");
                        }
                    }

                    @Override
                    public void onResponse(BaseObjectBean<ContactBean> response, int i) {
                        // Local state is only updated when a callback was given; with a null
                        // callback the parsed response is discarded.
                        if (null != callBack) {
                            ContactBean contact = response.getData();
                            LoginBean user = GlobalVar.getGlobalUserInfo();
                            // The phone comes from the request argument, not from the response, so
                            // the stored phone matches the number that was queried.
                            user.setPhone(mobile);
                            user.setHeadImage(contact.getHeadImage());
                            user.setNickName(contact.getNickName());
                            user.setChatSign(contact.getUserChatSign());
                            user.setCompany(contact.getUserCompany());
                            user.setName(contact.getUserName());

                            // Saved before notifying the caller, so the callback already sees the
                            // updated record.
                            GlobalVar.setGlobalUserInfo(user);
                            callBack.callBack(contact);
                        }
                    }
                });
    }

    @Override
    public void getChatRoom(final String mobile, String chatSign, final BaseCallBack<ChatListBean> callBack) {
        String tag = "GET_USER_CHAT";
        // Same cancel-then-send pattern as getUserInfo but under its own tag, so a chat request
        // and a profile request never cancel each other.
        OkHttpUtils.getInstance().cancelTag(tag);
        OkHttpUtils.get().url(HttpInterface.Document.GET_USER_CHAT)
                .addParams("mobile", mobile)
                .addParams("userChatSign", chatSign)
                .tag(tag)
                .build()
                .execute(new Callback<BaseObjectBean<List<ChatListBean>>>() {

                    @Override
                    public BaseObjectBean<List<ChatListBean>> parseNetworkResponse(Response response, int i) throws Exception {
                        BaseObjectBean<List<ChatListBean>> o = JSONObject.parseObject(response.body().string(), new TypeReference<BaseObjectBean<List<ChatListBean>>>() {
                        }.getType());
                        if (o.getStatus() != 10001) {
                            throw new NullPointerException("null");
                        }
                        return o;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Reached both on transport failures and on a non-10001 status thrown
                        // during parsing.
                        if (null != callBack) {
                            callBack.onError("获取会话失败");
                        }
                    }

                    @Override
                    public void onResponse(BaseObjectBean<List<ChatListBean>> response, int i) {
                        if (null != callBack) {
                            List<ChatListBean> list = response.getData();
                            // Only the first chat in the list is used; an empty or missing list is
                            // reported through onError, the same as a failed request.
                            if (list != null && list.size() != 0) {
                                ChatListBean bean = list.get(0);
                                String manageId = bean.getManagerId();
                                LoginBean user = GlobalVar.getGlobalUserInfo();
                                String phone = user.getPhone();
                                String chatId = bean.getChatId();
                                ChatListDB listDB = new ChatListDB();
                                // Insert-or-update keyed by chat id keeps one local row per chat,
                                // so a second call for the same chatId updates that row instead of
                                // adding another.
                                if (!listDB.isExistChatId(chatId)) {   //如果不存在,则添加
                                    listDB.addChat(
                                            bean.getChatId(),                    //会话Id
                                            bean.getChatName(),                  //会话名称
                                            bean.getChatType(),                  //会话类型
                                            bean.getAssisToId(),                 //会话关联的用户
                                            bean.getDisturb(),                   //免打扰属性
                                            bean.getSave(),                      //是否保存该会话
                                            phone.equals(manageId) ? "1" : "0"   //当前用户是否是此会话的管理者，0：不是1：是
                                    );
                                } else {      //如果存在，则更新
                                    listDB.updateChat(
                                            bean.getChatId(),                    //会话Id
                                            bean.getChatName(),                  //会话名称
                                            bean.getChatType(),                  //会话类型
                                            bean.getAssisToId(),                 //会话关联的用户
                                            bean.getDisturb(),                   //免打扰属性
                                            bean.getSave(),                      //是否保存该会话
                                            phone.equals(manageId) ? "1" : "0"   //当前用户是否是此会话的管理者，0：不是1：是
                                    );
                                }
                                // The callback receives only the chosen first chat, matching the
                                // single ChatListBean type the contract declares.
                                callBack.callBack(bean);
                            } else {
                                callBack.onError("获取会话失败");
                            }
                        }
                    }
                });
    }
}
