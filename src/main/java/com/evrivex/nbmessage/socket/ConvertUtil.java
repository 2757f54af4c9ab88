/*
 * Converts between Java numbers and big-endian byte arrays for frames; for example, 8718 becomes
 * 0, 0, 0x22, 0x0e.
 */
package com.evrivex.nbmessage.socket;

import java.nio.ByteBuffer;

/**
 * Byte conversions of the frame protocol, all in network (big-endian) order.
 */
public class ConvertUtil {

	/**
	 * Reads the four bytes that start at offset; if fewer than four bytes remain there,
	 * ByteBuffer.wrap throws IndexOutOfBoundsException.
	 */
	public static int byteArrayToInt(byte[] b, int offset) {
		return ByteBuffer.wrap(b, offset, 4).getInt();
	}

	public static byte[] intToByteArray(int value) {
		return ByteBuffer.allocate(4).putInt(value).array();
	}

	public static byte[] doubleToBytes(double value) {
		return ByteBuffer.allocate(8).putDouble(value).array();
	}

	public static byte[] longToBytes(long value) {
		return ByteBuffer.allocate(8).putLong(value).array();
	}
}
