/*
 * Reads an EncrypedKey message, whose entire payload is the client's encrypted session ID.
 */
package com.brivelio.hai.androidlib.updater;

public class UpdaterMsgEncryptedKey extends UpdaterMsg {

	public UpdaterMsgEncryptedKey(byte[] buffer, int count) {
		super(buffer, count);
	}
	
	public byte[] getEncryptedSessionId() {
		return payload;
	}
}
