/*
 * Runs a TCP server on a background thread that serves one client at a time and receives a file in
 * numbered blocks into temp.temp in the parent's download directory. Each connection gets a random
 * five-byte session ID, which the client must send back encrypted under a session key derived from
 * the shared key; only after that are data blocks accepted. Authentication and data messages are
 * answered with ACK or NAK, and a 2-second timeout closes a client that stops sending. When the
 * last block arrives, the file goes to the parent as a design or, after an MD5 check, as a system
 * update.
 */
package com.brivelio.hai.androidlib.updater;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brivelio.hai.androidlib.md5.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

public class Updater {
	private Thread TCPListenerThread = null;
	/**
	 * Volatile because stop() clears it from the caller's thread while the worker loop reads it.
	 */
	private volatile boolean isRunning = false;
	
	private ServerSocket serverSocket;
	private Socket client = null;
	OutputStream outStream = null;
	private Aes AES = null;
	/**
	 * Regenerated for each connection, sent to the client and XORed into the last five bytes of
	 * the session key.
	 */
	private byte[] sessionId = new byte[5];
	private byte[] sessionKey = new byte[16];
	/**
	 * The worker copies this when each client connects, so a later setKey call takes effect from
	 * the next connection.
	 */
	private byte[] key = new byte[16];
	private FileOutputStream fos;
	private IOT7Application parent;
	private Handler timeoutHandler;
	/**
	 * Read each time a new ServerSocket is opened, so a change applies to the next connection.
	 */
	public int port = 4370;
	
	/**
	 * Posted before each read and removed after it returns; if a read blocks for 2 seconds, this
	 * reports a timeout and closes the socket, which makes the blocked read throw an IOException
	 * in the worker.
	 */
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
				parent.downloadTimeout();
			
			if (client != null) {
				try {
					client.close();
				} catch (IOException e) {
					e.printStackTrace();
					parent.downloadError(e);
				}
			}
		}
	};
	
	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one, such as the main thread; timeoutTask then runs on that thread.
	 */
	public Updater(IOT7Application callback) {
		parent = callback;
		timeoutHandler = new Handler();
	}
	
	/**
	 * Copies exactly 16 bytes; a shorter array throws IndexOutOfBoundsException.
	 */
	public void setKey(byte[] newKey) {
		System.arraycopy(newKey, 0, key, 0, 16);
	}
	
	public void start() {
		
		// Make sure we delete any previous temp.temp file before doing anything.
		String tFile = parent.getDownloadDir() + "/temp.temp";
        File nFile = new File(tFile);
        if ( nFile.exists() ) nFile.delete();
		
		// A second start while running only deletes the temp file again.
		if (!isRunning) {
			isRunning = true;
			TCPListenerThread = new Thread(new worker(), "Updater Thread");
            TCPListenerThread.start();
		}
	}
	
	public void stop(){
		// Clearing the flag first lets the worker loop end; closing the sockets unblocks accept or
		// read, which then throw IOException.
		isRunning = false;
		if (TCPListenerThread != null) {
			TCPListenerThread.interrupt();
			// Local copies keep the worker from nulling the fields between the null check and
			// close.
			ServerSocket ss = serverSocket;
			Socket c = client;
			try {
				if (ss != null) ss.close();
				if (c != null) c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			TCPListenerThread = null;
		}
	}
	
	/**
	 * Write failures are only printed; the next read in the worker reveals a dead connection.
	 */
	private void send(UpdaterMsg m) {
		try {
			outStream.write(m.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	private class worker implements Runnable {
		@Override
		public void run() {
			Looper.prepare();
			while (isRunning) {
				try {
					// A new server socket is opened per connection and closed right after accept,
					// so only one client is served until it disconnects.
					serverSocket = new ServerSocket(port);
					client = serverSocket.accept();
					serverSocket.close();
					serverSocket = null;
					InputStream input = client.getInputStream();
					outStream = client.getOutputStream();
					
					Random generator = new Random();
					
		            generator.nextBytes(sessionId);
					UpdaterMsg mSession = new UpdaterMsg();
					mSession.setMessageType(EnuUpdaterMessageType.SessionID);
					mSession.writePayload(sessionId);
		            send(mSession);
		            
		            // Generate the session key.
		            System.arraycopy(key, 0, sessionKey, 0, 16);
		            // Bytes 0 to 10 of the shared key are kept and bytes 11 to 15 are XORed with
		            // the session ID; for example key[11]=0x10 and sessionId[0]=0x01 give
		            // sessionKey[11]=0x11.
		            for (int i = 0; i < 5; ++i)
		            	sessionKey[11+i] ^= sessionId[i];
		            
		            AES = new Aes (sessionKey);
		            boolean authenticated = false;

					byte[] buffer = new byte[5000];
					parent.startedDownload();
					// Each pass handles one read as one message; paths that drop the client set it
					// to null, which ends this loop.
					while (client != null && client.isConnected()) {
						int count;
						timeoutHandler.postDelayed(timeoutTask, 2000);
						
						// Apart from data blocks, whatever a single read returns is treated as one
						// whole message.
						count = input.read(buffer);
						// A data block can arrive over several reads: the rest of the length that its
						// header gives is read before it is parsed.
						if (count >= 8 && EnuUpdaterMessageType.lookup(buffer[3]) == EnuUpdaterMessageType.DataBlock) {
							// The length field (payload bytes 0 to 3) counts the payload, so a
							// length of 1000 reads until count reaches 1004; end is capped at the
							// 5000-byte buffer.
							int end = Math.min(buffer.length, 4 + new UpdaterMsgFileBlock(buffer, count).getMessageLength());
							int n;
							while (count < end && (n = input.read(buffer, count, end - count)) > 0)
								count += n;
						}
						
						if (timeoutHandler != null)
							timeoutHandler.removeCallbacks(timeoutTask);
						
						// End of stream (-1) closes the client and ends this connection.
						if (count > 0) {
							UpdaterMsg rcvMsg = new UpdaterMsg(buffer, count);
							if ( rcvMsg.getMessageType() == EnuUpdaterMessageType.EncrypedKey ) {
								boolean ok = true;
								// Only the first five decrypted bytes are compared with the
								// session ID; any further bytes are ignored.
								UpdaterMsgEncryptedKey Emsg = new UpdaterMsgEncryptedKey(buffer, count);
								byte EncryptedSessionId[] = Emsg.getEncryptedSessionId();
								byte DecryptedSessionId[] = AES.Decrypt(EncryptedSessionId);
								if ( DecryptedSessionId == null || DecryptedSessionId.length < 5 ) {
									ok = false;
								}
								else {
									for (int i = 0; i < 5; ++i ) {
										if ( DecryptedSessionId[i] != sessionId[i] ) ok = false;
									}
								}

								// The authenticated flag is local to this connection, so each new
								// client must authenticate again.
								if ( ok ) {
									authenticated = true;
									Log.i("UPDATER", "Will ACK");
									UpdaterMsg ack = new UpdaterMsg();
									ack.setMessageType(EnuUpdaterMessageType.ACK);
									send(ack);
								}
								else {
									Log.i("UPDATER", "OH NOES! Will NAK");
									UpdaterMsg nack = new UpdaterMsg();
									nack.setMessageType(EnuUpdaterMessageType.NAK);
									send(nack);
									// After a NAK the connection is closed and nulled, ending the
									// inner loop so the outer loop listens again.
									client.close();
									client = null;
								}
								continue;
							}
							else if ( rcvMsg.getMessageType() == EnuUpdaterMessageType.DataBlock ) {
								// Data blocks sent before a successful key exchange are refused
								// and the connection is dropped.
								if ( !authenticated ) {
									UpdaterMsg nack = new UpdaterMsg();
									nack.setMessageType(EnuUpdaterMessageType.NAK);
									send(nack);
									client.close();
									client = null;
									continue;
								}
								UpdaterMsgFileBlock mfb = new UpdaterMsgFileBlock(buffer, count);
								// Block 1 starts a new temp file, closing any stream left open by
								// an earlier transfer; later blocks are appended in arrival order.
								if ( mfb.getBlockNumber() == 1 ) {
									String F = mfb.getFileName();
									if ( fos != null ) fos.close();
									fos = new FileOutputStream(parent.getDownloadDir() + "/temp.temp");
								}
								int L = mfb.getMessageLength();
								int bnum = mfb.getBlockNumber();
								int bcount = mfb.getBlockCount();
								
								// If block 1 has not been seen, fos is null and the data is not
								// written, yet an ACK is still sent.
								if ( fos != null ) fos.write(mfb.getDataBlock());
								UpdaterMsg ack = new UpdaterMsg();
								ack.setMessageType(EnuUpdaterMessageType.ACK);
								send(ack);

								parent.downloadProgress(bnum, bcount);
								
								// The last block is the one whose number equals the count, e.g.
								// block 7 of 7; the file is closed and the client dropped before
								// installing.
								boolean lastBlock = mfb.getBlockCount() == mfb.getBlockNumber();
								if ( lastBlock ) {
                                    if ( fos != null ) {
                                    	fos.flush();
                                        fos.close();
                                        fos = null;
                                    }

                                    client.close();
                                    client = null;

                                    String fileName = mfb.getFileName();

                                    // 'omnitouchpro.zip' is handed over as a new design; a system image
                                    // is installed only when its MD5 matches.
                                    if ( fileName.contains("omnitouchpro.zip") ) {
                                            parent.installNewDesign(parent.getDownloadDir() + "/temp.temp");
                                    }
                                    else if (fileName.contains("system.img")) {
										File f = new File(parent.getDownloadDir() + "/temp.temp");
										
										// Compares the MD5 carried in this last block with the
										// digest of the assembled file; a file matching neither
										// name stays in temp.temp.
										boolean installUpdate = checkMD5(mfb.getMD5(), f);
										if ( installUpdate ) {
											Log.i("UPDATE", "will install");
											parent.installUpdate("system", parent.getDownloadDir() + "/temp.temp");
											if ( f.exists() ) f.delete();
											Log.i("UPDATE", "done");
										}
                                    }
								}
															
							}						

							
						} else {
							client.close();
							client = null;
						}
					}
				} catch (IOException e) {
					// Socket or file errors, including those caused by a timeout or by stop(), are
					// reported, and the loop waits 2 seconds before listening again if still
					// running.
					Log.i("UPDATER", "Inside IOException " + e.getMessage());
					parent.downloadError(e);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						Log.i("UPDATER", "InterruptedException " + e.getMessage());
						e1.printStackTrace();
						parent.downloadError(e1);
					}
				}
			}
			// Closes a server socket that was left open when stop() ended the loop while it was
			// waiting in accept.
			try {
				if (serverSocket != null) {
					serverSocket.close();
				}
			} catch (IOException e) {
				Log.i("UPDATER", "IOException " + e.getMessage());
				e.printStackTrace();
				parent.downloadError(e);
			}
		}
	}
	
	/**
	 * Returns false for a null or empty expected value, a null file, or a failed digest; the
	 * case-insensitive comparison lets uppercase hex match.
	 */
	public static boolean checkMD5(String md5, File updateFile) {
	    if (md5 == null || md5.equals("") || updateFile == null) {
	        return false;
	    }
	    
	    String calculatedDigest = MD5.calculateMD5(updateFile);
	    if (calculatedDigest == null) {
	        return false;
	    }
	    
	    return calculatedDigest.equalsIgnoreCase(md5);
	}
}
