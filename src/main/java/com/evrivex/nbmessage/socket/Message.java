/*
 * Pairs a MessageHeader with a raw byte body and keeps the header's length field equal to the body
 * size whenever a body is supplied. The nested interfaces hold only string constants: Type lists
 * message kind names, DataType chat kinds, DemandType demand phases and ObjName field keys, none
 * of which the class itself reads.
 */
package com.evrivex.nbmessage.socket;

import java.io.Serializable;

public class Message implements Serializable{

    /**
     * Values are matched as written, so case matters: text holds "Text" while demand and news are
     * lowercase and mediaCall is "mediacall".
     */
    public static interface Type {
        String VCard = "VCard";// 个人名片
        String text = "Text";// 文本消息
        String image = "Image";// 图片消息
        String audio = "Audio";// 音频消息
        String video = "Video";// 视频消息
        String gcmd = "GCMD";// 通讯制定义控制指令
        String Transfer = "Transfer";// 普通数据通过TCP传输
        String position = "Position";// 个人位置信息
        String msgBox = "MsgBox";// 消息列表
        String command = "Command";// 远程端控制指令
        String announcement = "Announcement";// 公告
        String applyFriend = "ApplyFriend";
        String File = "File";
        String newVersion = "NewVersion"; //新版本
        String demand = "demand";   //需求
        String news = "news";   //滚动新闻
        String mediaBox = "mediaBox";
        String mediaCall = "mediacall";
        String duration = "call_duration";
        String yueMsg = "yueMsg";
        String yueNotice = "yueNotice";
        String companyIssues = "companyIssues";
        String companyAnno = "companyAnno";
        String groupNotice = "GroupNotice";
        String updateFriendList = "UpdateFriendList";
    }

    public static interface DataType {
        String chat = "chat";
        String groupChat = "groupchat";
    }

    public static interface DemandType {
        String check = "check";
        String request = "request";
        String response = "response";
    }

    public static interface ObjName {
        String createdAt = "createdAt";
        String msgId = "msgId";
        String toId = "toId";
        String chatId = "chatId";
        String fromId = "fromId";
        String dataType = "dataType";
        String demandId = "demandId";
        String type = "Type";
        String title = "Title";
        String value = "Value";
        String userId = "userId";
        String msgType = "msgType";
        String cType = "cType";
        String dType = "dType";
        String msgBody = "msgBody";
    }

    private MessageHeader header;
    private byte[] content;
    
    public Message() {
    }

    /**
     * A null content leaves the header's length untouched; otherwise the length is overwritten, so
     * header must not be null when content is given.
     */
    public Message(MessageHeader header, byte[] content) {
        this.header = header;
        this.content = content;
        if(content!=null)
            header.setLength(content.length);
    }

    public MessageHeader getHeader() {
        return header;
    }

    public void setHeader(MessageHeader header) {
        this.header = header;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * A header must be set first, since a Message from the no-arg constructor has none; content
     * must be non-null here, unlike in the two-argument constructor.
     */
    public void setContent(byte[] content) {
        this.content = content;
        header.setLength(content.length);
    }
}
