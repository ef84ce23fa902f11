package com.brivelio.hai.androidlib.haiway;

/**
 * LCSTunnel's callbacks: connection state, and each message received (count bytes of buf).
 */
public interface ILCSMsgReceiver {
	void ConnectionStatus(boolean connected);
	void MessageReceived(byte[] buf, int count);
}
