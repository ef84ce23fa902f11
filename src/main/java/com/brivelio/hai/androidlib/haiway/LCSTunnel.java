/*
 * Carries byte messages over repeated HTTP POSTs of URL-encoded name/value pairs to one URL, and
 * parses each reply back into pairs. connect starts two threads that share the run flag. The
 * receive thread logs in with CL_CONNECT, keeping the session ID and auth token, then polls with
 * CL_RCV and passes each payload to the receiver. The transmit thread drains the queue filled by
 * send, posting each item as CL_SND. Username, Password and DevicePublicID must be set before
 * connect.
 */
package com.brivelio.hai.androidlib.haiway;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class LCSTunnel {
	/* Authentication information */
	public String Username;
	public String Password;
	public String DevicePublicID;
	public String SessionID ;
	public String AuthToken;
	public String MsgType;
	public String haiwayURL;
	public int MTU = 4096;
	/**
	 * Gets status changes and payloads on the worker threads, not the caller's; each callback is
	 * skipped while this is null.
	 */
	private ILCSMsgReceiver MsgReceiver;

	public ILCSMsgReceiver getMsgReceiver() {
		return MsgReceiver;
	}

	public void setMsgReceiver(ILCSMsgReceiver msgReceiver) {
		MsgReceiver = msgReceiver;
	}

	private transient Thread
	ReceiveThread = null,
	TransmitThread = null;

	/**
	 * Messages waiting to go out, in order; send and the transmit thread both lock on the queue
	 * itself.
	 */
	private Queue<QueueItem>
	txQueue = null;

	
	public LCSTunnel() {
		txQueue = new LinkedList<QueueItem>();
	}
	
	public void connect(String url, int mtu) {
		MTU = mtu;
		haiwayURL = url;
		run = true;
		ReceiveThread = new Thread(new rxThread(), "RX Thread");
		ReceiveThread.start();
		TransmitThread = new Thread(new txThread(), "TX Thread");
		TransmitThread.start();
	}

	/**
	 * Only clears run, so each thread ends after its current request or sleep; the receive thread
	 * then reports ConnectionStatus(false).
	 */
	public void disconnect() {
		run = false;
		cleanup();
	}
	
	HttpURLConnection
		conUrlConnection,
		sndUrlConnection,
		rcvUrlConnection;
	public volatile boolean run = true;
	
	public void cleanup() {
		if (conUrlConnection!=null) {
			conUrlConnection.disconnect();
			conUrlConnection = null;
		}
		if (sndUrlConnection!=null) {
			sndUrlConnection.disconnect();
			sndUrlConnection = null;
		}
		if (rcvUrlConnection!=null) {
			rcvUrlConnection.disconnect();
			rcvUrlConnection = null;
		}
	}
	
	private class rxThread implements Runnable
	{
		public rxThread() {
		}

		@Override
		public void run() {

			/* Client Code establishes a connection ==> (send MsgType = CL_CONNECT)  */
			if (cl_connect()) { // Connected
				if(MsgReceiver != null)
					MsgReceiver.ConnectionStatus(true);
			}
			else {
				if(MsgReceiver != null)
					MsgReceiver.ConnectionStatus(false);
				return;
			}

			// The same buffer is reused for every poll, so a receiver must copy the bytes before
			// it returns.
			byte[] buffer = new byte[4096];
			/* for Receive MSGs */
			while (run) {
				/*
				 * Send MsgType = CL_RCV; a count of 0 means no msg was
				 * received, otherwise the msg is in buffer
				 */
				int count = cl_rcv(buffer);
				if (count > 0) {
					if(MsgReceiver != null)
						MsgReceiver.MessageReceived(buffer, count);
				}
			}
			if(MsgReceiver != null)
				MsgReceiver.ConnectionStatus(false);
		}
	}
	
	private class txThread implements Runnable
	{
		public txThread() {
		}

		@Override
		public void run() {

			/* for Transmit MSGs */
			while (run) {
				{
					// The lock is held across the HTTP send and its retry, so send() blocks until
					// they finish.
					synchronized(txQueue) {
						if (txQueue.size() > 0) {
							// peek keeps a failed item at the head, so it is retried on the next
							// pass and later items never overtake it; each failed pass reports
							// ConnectionStatus(false) again.
							QueueItem q = txQueue.peek();
							if (cl_snd(q.buffer, q.sequenceNumber)) {
								txQueue.remove();
							}
							else {
								if(MsgReceiver != null)
									MsgReceiver.ConnectionStatus(false);
							}
						}
					}
				}
				try {
					// send interrupts this wait so a new item goes out early; an interrupt that
					// lands outside the sleep leaves the flag set, so the next sleep ends at once.
					Thread.sleep(1000);
				}
				catch (InterruptedException e) {
				}

			}
		}
	}

	/**
	 * connect must have run first, because this interrupts the transmit thread; the caller must
	 * not change payload until it has been sent.
	 */
	public void send(byte[] payload,int sequenceNumber){
		QueueItem item = new QueueItem();
		item.buffer = payload;
		item.sequenceNumber = sequenceNumber;
		synchronized(txQueue) {
			txQueue.add(item);
		}	
		// Wake the transmit thread from its sleep
		TransmitThread.interrupt();
	}

	/**
	 * Blocks for one request: the pairs form the POST body, the reply's lines are joined without
	 * breaks and parsed as a URI. Returns false on a timeout, any I/O error (an error status
	 * counts, since getInputStream throws then) or a reply that is not a valid URI.
	 */
	public boolean post_cl(List<NameValuePair> sendparams, List<NameValuePair> respparams, HttpURLConnection urlConnection, boolean rcv) {
		boolean retVal = false;

		HttpURLConnection.setFollowRedirects(true);
		try {
			URL url = new URL(haiwayURL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setReadTimeout(60000);
			urlConnection.setConnectTimeout(15000);
			urlConnection.setRequestMethod("POST");
			// Set Post method and enable input and output 
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);

			urlConnection.connect();
			urlConnection.getOutputStream();
			DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
			String t = getQuery(sendparams);
			wr.writeBytes(t);
			wr.flush();
			wr.close();
			
			int responseCode = urlConnection.getResponseCode();
			BufferedReader in = new BufferedReader( new InputStreamReader(urlConnection.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();
			
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			urlConnection.disconnect();
			urlConnection = null;
			List<NameValuePair> tmpParams;
			try {
				// Only the URI's query part becomes pairs, so ?MSG_STATUS=OK&SESSION_ID=7 yields
				// two pairs, while a reply with no query yields none yet still returns true.
				tmpParams = URLEncodedUtils.parse(new URI(response.toString()), "UTF-8");
				respparams.addAll(tmpParams);
				
				retVal = true;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				retVal = false;
			}
		} catch (SocketTimeoutException e) {
			Log.e("LCS","Socket Timeout Exception");
			retVal = false;
		} catch (IOException e) {
			e.printStackTrace();
			retVal = false;
		}
		finally
		{
			if (urlConnection!=null)
				urlConnection.disconnect();
		}

		return retVal;
	}

	/**
	 * Needs MSG_STATUS equal to OK in any case; only then are SESSION_ID and AUTH_TOKEN stored,
	 * each null if the reply lacks it.
	 */
	private boolean cl_connect() {
		boolean retVal = false;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("MSGTYPE", "CL_CONNECT"));
		params.add(new BasicNameValuePair("USER_ID", Username));
		params.add(new BasicNameValuePair("PASSWORD", Password));

		List<NameValuePair> respParams = new ArrayList<NameValuePair>();
		if (post_cl(params, respParams, conUrlConnection, false)) {
			if (respParams != null) {
				String msgStatus = getValue("MSG_STATUS", respParams);
				if (msgStatus != null && msgStatus.equalsIgnoreCase("OK")) {
					this.SessionID = getValue("SESSION_ID", respParams);
					this.AuthToken = getValue("AUTH_TOKEN", respParams);
					retVal = true;
				}
			}
		}
		return retVal;
	}

	/**
	 * Returns the byte count copied to the start of buffer, or 0 when the post fails, MSGTYPE is
	 * not CL_RCV_RSP, or the payload is too long: a 5000-byte payload against the 4096-byte buffer
	 * logs an error and returns 0.
	 */
	public int cl_rcv(byte buffer[]) {
		int retVal = 0;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("MSGTYPE", "CL_RCV"));
		params.add(new BasicNameValuePair("USER_ID", Username));
		params.add(new BasicNameValuePair("PASSWORD", Password));
		params.add(new BasicNameValuePair("SESSION_ID", SessionID));
		params.add(new BasicNameValuePair("AUTH_TOKEN", AuthToken));
		params.add(new BasicNameValuePair("DEVICE_ID", DevicePublicID));

		List<NameValuePair> respParams = new ArrayList<NameValuePair>();
		if (post_cl(params, respParams, rcvUrlConnection, true)) {
			if (respParams != null) {
				if ("CL_RCV_RSP".equalsIgnoreCase(getValue("MSGTYPE", respParams))) {
					byte buff[] = Base64.decode(getValue("RESPONSE_PAYLOAD",
							respParams), 0);
					if (buff.length <= buffer.length) {
						System.arraycopy(buff, 0, buffer, 0, buff.length);
						retVal = buff.length;
					}
					else {
						Log.e("LCS", "Received payload exceeds buffer size");
					}
				}
			}
		}
		return retVal;
	}

	private boolean cl_snd(byte[] payload, int sequenceNumber) {
		boolean retVal = true;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("MSGTYPE", "CL_SND"));
		params.add(new BasicNameValuePair("USER_ID", Username));
		params.add(new BasicNameValuePair("PASSWORD", Password));
		params.add(new BasicNameValuePair("SESSION_ID", SessionID));
		params.add(new BasicNameValuePair("AUTH_TOKEN", AuthToken));
		params.add(new BasicNameValuePair("DEVICE_ID", DevicePublicID));
		params.add(new BasicNameValuePair("MSGUID", String.valueOf(sequenceNumber)));
		Log.e("LCS", ">>> Sending MSGUID = " + String.valueOf(sequenceNumber));
		String encodedurl = Base64.encodeToString(payload, 0);
		params.add(new BasicNameValuePair("REQUEST_PAYLOAD", encodedurl));

		List<NameValuePair> respParams = new ArrayList<NameValuePair>();
		// On failure, retry once before reporting an error
		if (!post_cl(params, respParams, sndUrlConnection, false) || respParams == null
				|| !"OK".equalsIgnoreCase(getValue("MSG_STATUS", respParams))) {
			// A fresh list is needed because getValue returns the first match, so the first
			// reply's pairs would hide the retry's status.
			respParams = new ArrayList<NameValuePair>();
			if (!post_cl(params, respParams, sndUrlConnection, false) || respParams == null
					|| !"OK".equalsIgnoreCase(getValue("MSG_STATUS", respParams))) {
				retVal = false;
			}
		}
		return retVal;
	}

	private String getValue(String key, List<NameValuePair> list) {
		for (NameValuePair nvp : list) {
			if (nvp.getName().equalsIgnoreCase(key))
				return nvp.getValue();
		}
		return null;
	}

	/**
	 * Joins UTF-8 URL-encoded name=value pairs with &; MSGTYPE=CL_RCV and USER_ID=a b give
	 * MSGTYPE=CL_RCV&USER_ID=a+b, and an empty list gives an empty string.
	 */
	private String getQuery(List<NameValuePair> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (NameValuePair pair : params) {
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}
}
