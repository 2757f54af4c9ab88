/*
 * Holds the fixed 16-byte header sent ahead of a message body: four ints, version, command, id and
 * length, at offsets 0, 4, 8 and 12. encode writes them in that order, the byte-array constructor
 * reads them back from the same offsets, and isValid checks the decoded values.
 */
package com.evrivex.nbmessage.socket;

public class MessageHeader {

    public static final int SIZE = 16;

    private int version;//版本
    private int length;//消息内容的大小
    private int id;//消息的id
    private int command;//命令的类型

    public MessageHeader() {
    	length = 0;
        id = 0;
        command = 0;
        version = 0;
    }

    public MessageHeader(byte[] b) {
        this.version = ConvertUtil.byteArrayToInt(b,0);
        this.command = ConvertUtil.byteArrayToInt(b,4);
        this.id = ConvertUtil.byteArrayToInt(b,8);
        this.length = ConvertUtil.byteArrayToInt(b,12);
    }

    public MessageHeader(int version, int command, int id, int length) {
        this.version = version;
        this.command = command;
        this.id = id;
        this.length = length;
    }

    
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
    
    /**
     * Builds a new SIZE-byte array on each call from the 4-byte form of each field; e.g. a login
     * header with a 3-byte body carries command 0x1010 at offset 4 and 3 at offset 12.
     */
    public byte[] encode() {
    	byte[] b = new byte[SIZE];
		
		System.arraycopy(ConvertUtil.intToByteArray(version), 0, b, 0, 4);
		System.arraycopy(ConvertUtil.intToByteArray(command), 0, b, 4, 4);
		System.arraycopy(ConvertUtil.intToByteArray(id), 0, b, 8, 4);
		System.arraycopy(ConvertUtil.intToByteArray(length), 0, b, 12, 4);
		
    	return b;
    }
    
    /**
     * Version must be 8718 and the body 0 to 4096 bytes. A header from the no-arg constructor
     * keeps version 0 and fails here.
     */
    public boolean isValid(){
    	// id must also be non-negative, and command must be one of the fifteen codes in
    	// CommandSign's set.
    	return version == 8718 && CommandSign.isValid(command) && id >= 0 && length >= 0 && length<=4096;
    }
}
