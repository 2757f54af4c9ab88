/*
 * Frames socket traffic as a fixed-size MessageHeader followed by an optional body whose byte
 * count the header carries. getMsg reads and validates the header, then reads exactly that many
 * body bytes. Each send helper builds a header with id 0 and a command code, writes the body, and
 * flushes. The send helpers all lock on MessageUtil.class, so their writes do not interleave with
 * one another, while getMsg locks on MessageReceiverAsyn.class. Text bodies are encoded as UTF-8.
 */
package com.evrivex.nbmessage.socket;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 消息处理工具类
 */
public class MessageUtil {

    // 默认编码
    public static final String DEFAULT_ENCODE = "UTF-8";

    /**
     * 读取消息
     *
     * @param is 输入流
     * @return Message
     */
    public static Message getMsg(InputStream is) throws Exception {
        synchronized (MessageReceiverAsyn.class) {
            int len = 0;
            byte[] h = new byte[MessageHeader.SIZE];

            // A single read may return fewer bytes than asked for, so this repeats until the
            // header buffer is full.
            while (len < h.length) {
                len += is.read(h, len, h.length - len);
            }

            MessageHeader header = new MessageHeader(h);
            if (header.isValid()) {
                // len is reused as the body length; zero or a negative value leaves content null.
                len = header.getLength();
                byte[] content = null;

                if (len > 0) {
                    // Reads at most 8192 bytes at a time; for example, a 20000-byte body is read
                    // as 8192, 8192 and 3616.
                    byte[] chunk = new byte[Math.min(len, 8192)];
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);

                    int remaining = len;
                    while (remaining > 0) {
                        int n = is.read(chunk, 0, Math.min(chunk.length, remaining));
                        // End of stream partway through a body throws rather than returning a
                        // short message.
                        if (n < 0) {
                            throw new EOFException("unexpected end of message.");
                        }
                        buffer.write(chunk, 0, n);
                        remaining -= n;
                    }
                    content = buffer.toByteArray();
                }

                return new Message(header, content);
            } else {
                // The receiver loop handles this exception by reconnecting.
                throw new IOException("invalid message head.");
            }

        }
    }

    /**
     * 发送消息
     *
     * @param os      输出流
     * @param code    消息类型
     * @param msg     消息体
     * @return boolean
     */
    public static boolean sendMessage(OutputStream os, int code, String msg) {
        synchronized (MessageUtil.class) {
            try {
                if (os != null) {
                    MessageHeader header = new MessageHeader();
                    header.setCommand(code);
                    header.setId(0);
                    // A null msg sends a header only, with no setLength call.
                    if (msg != null) {
                        byte[] content = msg.getBytes(DEFAULT_ENCODE);
                        header.setLength(content.length);
                        os.write(header.encode());
                        os.write(content);
                    } else {
                        os.write(header.encode());
                    }
                    os.flush();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * 位置共享
     *
     * @param longitude 经度
     * @param latitude  纬度
     * @return boolean
     */
    public static boolean shareLocation(double longitude, double latitude) {
        synchronized (MessageUtil.class) {
            try {

                // A null socket throws NullPointerException here, which the catch turns into
                // false.
                OutputStream os = ConnectionManager.getSocket().getOutputStream();
                if (os != null) {
                    MessageHeader header = new MessageHeader();
                    header.setCommand(CommandSign.LOCATION);
                    header.setId(0);
                    // The body is 16 bytes: two 8-byte doubles, longitude first, then latitude.
                    header.setLength(16);
                    os.write(header.encode());
                    os.write(ConvertUtil.doubleToBytes(longitude));
                    os.write(ConvertUtil.doubleToBytes(latitude));
                    os.flush();
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * 消息回执
     *
     * @param msgid 消息ID
     * @return boolean
     */
    public static boolean messageReceipt(String msgid) {
        synchronized (MessageUtil.class) {
            try {
                // A msgId that is not numeric throws NumberFormatException, so no receipt is
                // written and the method returns false.
                long id = Long.parseLong(msgid);
                OutputStream os = ConnectionManager.getSocket().getOutputStream();
                if (os != null) {
                    MessageHeader header = new MessageHeader();
                    header.setCommand(CommandSign.MESSAGE2C_SUCCESS);
                    header.setId(0);
                    // The body is the message id as one 8-byte long.
                    header.setLength(8);
                    os.write(header.encode());
                    os.write(ConvertUtil.longToBytes(id));
                    os.flush();
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * 心跳消息
     */
    public static void heartbeat() throws Exception {
        // Unlike the other senders, heartbeat passes failures to its caller and sends a header
        // with no length set.
        synchronized (MessageUtil.class) {
            OutputStream os = ConnectionManager.getSocket().getOutputStream();
            if (os != null) {
                MessageHeader header = new MessageHeader();
                header.setCommand(CommandSign.HEARTBEAT);
                header.setId(0);

                os.write(header.encode());
                os.flush();
                return;
            }
            throw new IOException("connection is null");
        }
    }

}
