/*
 * Parses a DataBlock payload made of the big-endian message length, block number and block count
 * (four bytes each), a 16-byte MD5, a one-byte name length, the UTF-8 file name and then the file
 * data. Each getter reads fixed offsets, and getMessageLength needs only the first four payload
 * bytes, so Updater can call it before the whole block has arrived.
 */
package com.brivelio.hai.androidlib.updater;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public class UpdaterMsgFileBlock extends UpdaterMsg {

	private static int MD5_START = 12;
	private static int MD5_LENGTH = 16;
	
	private static int NAME_LENGTH_START = MD5_START + MD5_LENGTH;
	private static int NAME_START = NAME_LENGTH_START + 1;
	
	public UpdaterMsgFileBlock(byte[] buffer, int count) {
		super(buffer, count);
	}
	
	/**
	 * Big-endian, so payload bytes 00 00 03 E8 give 1000.
	 */
	public int getMessageLength() {
		int l = (payload[0]&0xff) << 24;
		l += (payload[1]&0xff) << 16;
		l += (payload[2]&0xff) << 8;
		l += (payload[3]&0xff);
		return l; 
	}
	
	public int getBlockNumber() {
		int l = (payload[4]&0xff) << 24;
		l += (payload[5]&0xff) << 16;
		l += (payload[6]&0xff) << 8;
		l += (payload[7]&0xff);
		return l; 
	}
	
	public int getBlockCount() {
		int l = (payload[8]&0xff) << 24;
		l += (payload[9]&0xff) << 16;
		l += (payload[10]&0xff) << 8;
		l += (payload[11]&0xff);
		return l; 
	}
	
	/**
	 * BigInteger drops leading zeros, so a digest starting with byte 0x0a would print as "a..."
	 * without the left padding that restores "0a...".
	 */
	public String getMD5() {
		
		byte[] md5sum = new byte[16];
		System.arraycopy(payload, MD5_START, md5sum, 0, MD5_LENGTH);
	    BigInteger bigInt = new BigInteger(1,md5sum);
	    String output = bigInt.toString(16);
	    // Fill to 32 chars
	    output = String.format("%32s", output).replace(' ', '0');
	    
	    return output;
	}
		
	/**
	 * Masked to the range 0 to 255, so names can be at most 255 bytes.
	 */
	private int getNameLength() {
		return payload[NAME_LENGTH_START] & 0xff;
	}
	
	public String getFileName() {
		String S = nameTostring(payload, NAME_START, getNameLength());
		return S;
	}
	
	private String nameTostring( byte[] Buffer, int S, int L ) {
		String SS = "";
		try {
			SS = new String(Buffer, S, L, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return SS;
	}
	
	/**
	 * The data is everything after the name; with a 1000-byte payload and a 10-byte name it starts
	 * at offset 39 and is 961 bytes long.
	 */
	public byte[] getDataBlock() {
		byte[] array = new byte[payload.length - NAME_START - getNameLength()];
		System.arraycopy(payload, NAME_START + getNameLength(), array, 0, array.length);
		return array;
	}
}
