/*
 * Sends one outgoing chat message. run first stores the message locally and refreshes the chat
 * list preview, then dispatches it to the server by message type. Text and position messages go as
 * a GET with the text as a parameter. Image, voice and file messages are first uploaded through a
 * SOAP helper, and the path it returns is then posted to the send endpoint; images are compressed
 * before upload. Results arrive through OkHttp callbacks, which set the stored message's status by
 * uid to "4" on success or "3" on failure.
 */
package com.evrivex.nbmessage.service.handler;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easysourcesdk.base.BaseApplication;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.global.HttpInterface;
import com.dorremex.easysourcesdk.global.constant.BroadCmd;
import com.dorremex.easysourcesdk.global.constant.MsgType;
import com.dorremex.easysourcesdk.util.soapupload.QueryUploadUtil;
import com.dorremex.easysourcesdk.util.soapupload.SoapFileUtil;
import com.dorremex.imagecompressor.core.ECompress;
import com.evrivex.nbmessage.db.ChatListDB;
import com.evrivex.nbmessage.db.ChatMsgDB;
import com.evrivex.nbmessage.model.ChatMsgBean;
import com.evrivex.nbmessage.model.MsgSendFileBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONObject;

public class MsgSendHandler implements Runnable{
    private static final String MULTIPART_FROM_DATA = "multipart/form-data";
    /**
     * Generated once when the class loads, so every upload in the process puts the same boundary
     * string in its Content-Type header.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString();

    private ChatListDB mChatListDB;
    private ChatMsgDB mChatMsgDB;
    private ChatMsgBean mMsgBean;
    private Context mContext;
    private LocalBroadcastManager mLBM;

    /**
     * Keeps the original message while run writes a copy with markers stripped, so the unstripped
     * text can be put back before sending.
     */
    private String oldMsg = "";
    public MsgSendHandler(ChatMsgBean msgBean, LocalBroadcastManager LBM, Context context){
        mMsgBean = msgBean;
        mLBM = LBM;
        mContext = context;
        mChatListDB = new ChatListDB();
        mChatMsgDB = new ChatMsgDB();
    }

    @Override
    public void run() {
        // Checked first so that resending a uid already stored adds no duplicate row; the chat
        // list is refreshed either way.
        boolean isExit = mChatMsgDB.existUid(mMsgBean.uid);
        oldMsg = mMsgBean.message;

        // Removes markers of the form [/@/|id|], where id is made of word characters; for example
        // "hi [/@/|u42|]" becomes "hi ". The stripped text is what the local row and the preview
        // are written with.
        mMsgBean.message = mMsgBean.message.replaceAll("\\[/@/\\|(\\w+)\\|\\]", "");

        if(!isExit)mChatMsgDB.addChatMsg(mMsgBean);
        mChatListDB.updateChat(mMsgBean.chatId);
        mChatListDB.updateLastContent(mMsgBean.chatId , getLastContentByMsgType(mMsgBean));

        // The original text, markers included, is restored before dispatch, so the server receives
        // it unchanged.
        mMsgBean.message = oldMsg;
        dispathMsg(mMsgBean);
    }

    private void dispathMsg(ChatMsgBean mMsgBean) {
        // A message type not listed here is stored and previewed but never sent, and its status is
        // left as it was.
        switch (mMsgBean.msgType){
            case MsgType.MSG_TEXT : {
                snedTextMsg(mMsgBean, "text"); break;
            }
            case MsgType.MSG_IMAGE : {
                snedFileMsg(mMsgBean, "image"); break;
            }
            case MsgType.MSG_VEDIO : {
                // MSG_VEDIO is sent with the "audio" type and previewed as voice; its message
                // field holds a local file path.
                snedFileMsg(mMsgBean, "audio"); break;
            }
            case MsgType.MSG_POSITION : {
                snedTextMsg(mMsgBean, "Position"); break;
            }
            case MsgType.MSG_FILE : {
                snedFileMsg(mMsgBean, "file"); break;
            }
            default:break;
        }

    }

    private void snedFileMsg(ChatMsgBean mMsgBean, final String type){
        try{
            // For image and voice messages, message is a local file path; for file messages it is
            // JSON whose deskPath field holds the local path.
            if(type.equals("image")){
                // Compression runs asynchronously and the upload starts in onSuccess, so this
                // method returns before the image is sent, and a compression failure is reported
                // through onFailed rather than the catch below.
                ECompress.init(BaseApplication.getAppContext().get())
                        .setGrade(3)
                        .loadFile(new File(mMsgBean.message))
                        .setListener(new ECompress.OnCompressListener() {
                            @Override
                            public void onSuccess(File mFile) {
                                doPost(mFile, mMsgBean, type);
                            }

                            @Override
                            public void onFailed(String msg) {
                                failedResult();
                                ELog.e(msg);
                            }
                        })
                        .start();
            }else if(type.equals("audio")){
                doPost(new File(mMsgBean.message), mMsgBean, type);
            }else if(type.equals("file")){
                // org.json throws when message is not valid JSON or has no deskPath, and the catch
                // below turns that into a failed status.
                JSONObject jo = new JSONObject(mMsgBean.message);
                doPost(new File(jo.getString("deskPath")), mMsgBean, type);
            }
        }catch (Exception e){
            failedResult();
            ELog.e(e);
        }
    }

    private void doPost(File mFile, ChatMsgBean mMsgBean, String type) {
        try {
            // Blocking upload of the file as a Base64 string; the data field of the JSON reply is
            // the server path of the stored file.
            String result = uploadPic(mFile);
            JSONObject jo = new JSONObject(result);
            String data = jo.getString("data");
            String message = "";
            // For files, the message JSON is parsed again, its path is replaced with the uploaded
            // path, and the whole object is URL-encoded; for image and voice, the uploaded path is
            // sent unchanged.
            if(type.equals("file")){
                MsgSendFileBean quoteBean = com.alibaba.fastjson.JSONObject.parseObject(mMsgBean.message, new TypeReference<MsgSendFileBean>() {}.getType());
                quoteBean.setPath(data);
                message = URLEncoder.encode(JSON.toJSONString(quoteBean), "UTF-8");
            }else{
                message = data;
            }
            // Every field goes in the query string of this POST URL; only the file message and the
            // file name are URL-encoded.
            String url = HttpInterface.Document.SEND_ALLFILE_MESSAGE
                    +"?userFromId="+mMsgBean.userId+"&userToId="+mMsgBean.userToId+"&chatId="+mMsgBean.chatId
                    +"&message="+message+"&dataType="+mMsgBean.chatType;
            if(type.equals("file")){
                MsgSendFileBean quoteBean = com.alibaba.fastjson.JSONObject.parseObject(mMsgBean.message, new TypeReference<MsgSendFileBean>() {}.getType());
                // The file name is read from the same message JSON and URL-encoded on its own.
                url += "&fileName="+URLEncoder.encode(quoteBean.getFileName(), "UTF-8");
            }
            // A final copy for the callback, which prefixes it with PIC_HOST when it updates a
            // stored image or voice message.
            final String s = message;

            PostFormBuilder builder = OkHttpUtils.post();
            PostFormBuilder post = builder.url(url)
                    .tag("PicUpLoadUtils")
                    .addHeader("connection", "keep-alive")
                    .addHeader("Charsert", "UTF-8")
                    .addHeader("Yilian-Type", type)
                    .addHeader("Content-Disposition", "form-data")
                    .addHeader("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
            // Asynchronous: the callbacks run after doPost has returned, so errors inside them are
            // handled there and not by the outer catch.
            post.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    failedResult();
                    ELog.e(e);
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        ELog.e(response);
                        JSONObject jo = new JSONObject(response);
                        int code = jo.getInt("status");
                        // On 10001, save reads the same status again and marks the message sent.
                        // Image and voice rows then get their message set to PIC_HOST followed by
                        // the uploaded path.
                        if(10001 == code) {
                            save(jo);
                            if(mMsgBean.msgType == MsgType.MSG_IMAGE){
                                mChatMsgDB.updateChatMsgByUid(mMsgBean.uid, GlobalVar.PIC_HOST+s);
                            }else if(mMsgBean.msgType == MsgType.MSG_VEDIO){
                                mChatMsgDB.updateChatMsgByUid(mMsgBean.uid, GlobalVar.PIC_HOST+s);
                            }else if(mMsgBean.msgType == MsgType.MSG_FILE){
                                // File rows get the value 8 instead, and an UPLOAD_FILE_PROGRESS
                                // broadcast carries the chatId, uid and status 8.
                                mChatMsgDB.UpdateNumRadioStatusByUId(mMsgBean.uid , 8);
                                Intent intent = new Intent(BroadCmd.UPLOAD_FILE_PROGRESS);
                                intent.putExtra("chatId" , mMsgBean.chatId);
                                intent.putExtra("uid" , mMsgBean.uid);
                                intent.putExtra("status" , 8);
                                mLBM.sendBroadcast(intent);
                            }
                        }else{
                            failedResult();
                        }
                    }catch (Exception e){
                        failedResult();
                    }
                }
            });
        } catch (Exception e) {
            failedResult();
            ELog.e(e);
        }
    }

    /**
     * Sender, receiver, chat id, chat type and message go as query parameters, and the type goes
     * in the "YiLian-Type" header.
     */
    private void snedTextMsg(ChatMsgBean mMsgBean, String type) {
        try {
            OkHttpUtils.get()
                    .url(HttpInterface.Document.SEND_CHAT_MESSAGE)
                    .addParams("userFromId", mMsgBean.userId)
                    .addParams("userToId", mMsgBean.userToId)
                    .addParams("chatId", mMsgBean.chatId)
                    .addParams("dataType", mMsgBean.chatType)
                    .addHeader("YiLian-Type", type)
                    .addParams("message", mMsgBean.message)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            failedResult();
                            ELog.e(e);
                        }

                        @Override
                        public void onResponse(final String response, int id) {
                            // The response is parsed and saved on a new thread rather than in the
                            // callback itself; a null response counts as a failure.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (response != null) {
                                        try {
                                            ELog.e(response);
                                            JSONObject jo = new JSONObject(response);
                                            save(jo);
                                        }catch (Exception e){
                                            ELog.e(e);
                                            failedResult();
                                        }
                                    }else{
                                        failedResult();
                                    }
                                }
                            }).start();
                        }
                    });

        }catch (Exception e){
            failedResult();
        }
    }

    /**
     * Builds the chat list preview: the text itself for text messages, a fixed bracketed label for
     * the other four handled types, and an empty string for any other type.
     */
    private String getLastContentByMsgType(ChatMsgBean mMsgBean) {
        String tLastContent = "";
        switch (mMsgBean.msgType){
            case MsgType.MSG_TEXT : {
                tLastContent = mMsgBean.message; break;
            }
            case MsgType.MSG_IMAGE : {
                tLastContent = "[图片]"; break;
            }
            case MsgType.MSG_VEDIO : {
                tLastContent = "[语音]"; break;
            }
            case MsgType.MSG_POSITION : {
                tLastContent = "[位置]"; break;
            }
            case MsgType.MSG_FILE : {
                tLastContent = "[文件]"; break;
            }
            default:break;
        }
        return tLastContent;
    }

    /**
     * getString also accepts a numeric status, so 10001 counts as success whether the JSON holds
     * it as a number or a string; a missing status marks the message failed.
     */
    private void save(JSONObject jsonObj) {
        try {
            String status = jsonObj.getString("status");
            if("10001".equals(status)){
                successResult();
            }else{
                failedResult();
            }
        }catch (Exception e){
            failedResult();
        }
    }

    private void successResult(){
        // Writes status "4" on success and "3" on failure, keyed by the uid of the message this
        // handler was built with.
        mChatMsgDB.updateChatStatusByUid(mMsgBean.uid, "4");
    }

    private void failedResult(){
        mChatMsgDB.updateChatStatusByUid(mMsgBean.uid, "3");
    }

    /**
     * Returns the text after the last '/', for example "a/b/c.png" gives "c.png"; a path with no
     * slash comes back whole, and an empty path gives null.
     */
    private String getFileName(String path){
        String s = null;
        if(StringUtil.isEmpty(path))return s;
        int cutIndex = path.lastIndexOf("/");
        s = path.substring(cutIndex + 1, path.length());
        return s;
    }

    /**
     * Calls UploadPictureOrFileFromByte with the file content as Base64 and a file type taken from
     * its path; call blocks and returns the raw reply string.
     */
    private String uploadPic(File mFile) throws Exception {
        String u = GlobalVar.UPLOAD_URL;
        String u1 = u + "?op=UploadPictureOrFileFromByte";

        QueryUploadUtil quu = new QueryUploadUtil("http://tempuri.org/", "UploadPictureOrFileFromByte", u1, SoapFileUtil.getBase64String(mFile), SoapFileUtil.getFileType(mFile.getAbsolutePath()));
        return quu.call();
    }

}
