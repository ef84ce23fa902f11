/*
 * Frames a message as four header bytes, three fixed marker bytes then the type code, followed by
 * an optional payload. The parsing constructor reads the type from byte 3 and copies bytes 4 to
 * count-1 as the payload, without checking the marker bytes.
 */
package com.brivelio.hai.androidlib.updater;

public class UpdaterMsg {
	EnuUpdaterMessageType messageType;
	byte payload[] = null;

	public UpdaterMsg() { }
	
	/**
	 * count must be at least 4, or the payload allocation throws NegativeArraySizeException.
	 */
	public UpdaterMsg(byte[] buffer, int count) {
		setMessageType(EnuUpdaterMessageType.lookup(buffer[3]));
		payload = new byte[count - 4];
		System.arraycopy(buffer, 4, payload, 0, payload.length);
	}
	
	public void setMessageType(EnuUpdaterMessageType m) {
		messageType = m;
	}
	
	public EnuUpdaterMessageType getMessageType() {
		return messageType;
	}
	
	/**
	 * The array is kept by reference and copied only when toByteArray runs.
	 */
	public void writePayload(byte[] data) {
		payload = data;
	}

	public byte[] toByteArray() {
		byte[] array;
		if ( payload != null ) array = new byte[payload.length + 4];
		else array = new byte[4]; // no payload
		array[0] = 0x4f; // O
		array[1] = 0x54; // T
		array[2] = 0x37; // 7
		// The message type must be set first, or this throws NullPointerException.
		array[3] = (byte) messageType.toInt();
		if ( payload != null ) System.arraycopy(payload, 0, array, 4, payload.length);
		return array;
	}
}
