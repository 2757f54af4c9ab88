/*
 * Connects to NBServer's socket port as a client and logs in with a framed LOGIN message. It then
 * sends a group text through the HTTP send endpoint and checks that the server pushes it over the
 * socket with chat, sender, type and EasyLink body. Every frame is a fixed-size MessageHeader
 * followed by a body whose length the header gives.
 */
package com.evrivex.nbmessage.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorremex.easysourcesdk.global.HttpInterface;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

import standin.NBServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SocketServerTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class; both the socket and the HTTP call need it.
        StandIn.start();
    }

    /**
     * Blocks until a whole frame arrives: readFully waits for every header byte, then for exactly
     * getLength() body bytes. It throws EOFException if the stream closes first, and the socket
     * timeout turns a missing frame into a failure after 10 s.
     */
    private static Message read(DataInputStream in) throws Exception {
        byte[] head = new byte[MessageHeader.SIZE];
        in.readFully(head);
        MessageHeader header = new MessageHeader(head);
        byte[] body = new byte[header.getLength()];
        in.readFully(body);
        return new Message(header, body);
    }

    @Test
    public void loginThenAMessageIsPushed() throws Exception {
        Socket socket = new Socket("127.0.0.1", 10001);
        socket.setSoTimeout(10000);
        OutputStream out = socket.getOutputStream();
        byte[] info = "{\"id\":\"13800000002\",\"token\":\"t\"}".getBytes("UTF-8");
        // The header carries the body length, so it is written before the JSON body.
        out.write(new MessageHeader(0, CommandSign.LOGIN, 0, info.length).encode());
        out.write(info);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        MessageHeader login = read(in).getHeader();
        assertTrue(login.isValid());
        // The login answer is read before anything else, so the next read on this socket takes the
        // push.
        assertEquals(CommandSign.LOGIN_SUCCESS, login.getCommand());

        String url = HttpInterface.Document.SEND_CHAT_MESSAGE + "?userFromId=13800000001&userToId=13800000002"
                + "&chatId=g-team-1&dataType=groupchat&message=" + URLEncoder.encode("大家好", "UTF-8");
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new URL(url).openConnection();
        // The YiLian-Type request header marks the message as text.
        connection.setRequestProperty("YiLian-Type", "text");
        assertEquals(NBServer.OK, new JSONObject(new String(NBServer.readAll(connection.getInputStream()), "UTF-8")).getInt("status"));

        // The push arrives on the same socket that logged in as the recipient.
        Message push = read(in);
        assertTrue(push.getHeader().isValid());
        assertEquals(8480, push.getHeader().getCommand());
        JSONObject json = new JSONObject(new String(push.getContent(), "UTF-8"));
        assertEquals("g-team-1", json.getString("chatId"));
        assertEquals("13800000001", json.getString("fromId"));
        assertEquals("groupchat", json.getString("dataType"));
        // The body must be a single EasyLink element that carries the sent text as Value.
        assertEquals("<EasyLink Type=\"Text\" Value=\"大家好\" Title=\"小明\" />", json.getString("msgBody"));
        socket.close();
    }
}
