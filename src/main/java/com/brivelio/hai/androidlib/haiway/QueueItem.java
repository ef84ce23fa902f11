/*
 * One queued outgoing message: its payload bytes and sequence number.
 */
package com.brivelio.hai.androidlib.haiway;

class QueueItem {
	public byte
		buffer[];
	public Boolean
		Sent = false;
	public int
		sequenceNumber;
		
	public QueueItem() {
	}
}
