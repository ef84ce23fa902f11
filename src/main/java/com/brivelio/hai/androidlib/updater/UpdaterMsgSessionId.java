/*
 * Message preset to the SessionID type, with no payload until writePayload sets one.
 */
package com.brivelio.hai.androidlib.updater;

public class UpdaterMsgSessionId extends UpdaterMsg {

	public UpdaterMsgSessionId() {
		this.messageType = EnuUpdaterMessageType.SessionID;
	}

}
