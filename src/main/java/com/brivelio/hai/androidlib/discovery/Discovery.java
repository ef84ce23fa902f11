package com.brivelio.hai.androidlib.discovery;

import android.util.Log;

import com.brivelio.hai.androidlib.updater.EnuUpdaterMessageType;
import com.brivelio.hai.androidlib.updater.IOT7Application;
import com.brivelio.hai.androidlib.updater.UpdaterMsg;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Lets the update tool find this device on the LAN: a UDP listener on the updater's port number
 * answers each datagram that starts with the updater's 3-byte magic, to its sender, with an ACK
 * message whose payload is the version (UTF-8). The reply's source address is where the Updater listens.
 */
public class Discovery {
	public int port = 4370;
	private String version = "";
	private Thread UDPListenerThread = null;
	private boolean isRunning = false;

	public Discovery(IOT7Application callback) {
	}

	public void setVersion(String newVersion) {
		version = newVersion;
	}

	public void start() {
		if (!isRunning) {
			isRunning = true;
			UDPListenerThread = new Thread(new worker(), "Discovery Thread");
			UDPListenerThread.start();
		}
	}

	private class worker implements Runnable {
		@Override
		public void run() {
			try (DatagramSocket socket = new DatagramSocket(port)) {
				byte[] buffer = new byte[512];
				while (isRunning) {
					DatagramPacket in = new DatagramPacket(buffer, buffer.length);
					socket.receive(in);
					if (in.getLength() < 4 || buffer[0] != 0x4f || buffer[1] != 0x54 || buffer[2] != 0x37)
						continue;
					UpdaterMsg reply = new UpdaterMsg();
					reply.setMessageType(EnuUpdaterMessageType.ACK);
					reply.writePayload(version.getBytes("UTF-8"));
					byte[] out = reply.toByteArray();
					socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
				}
			} catch (IOException e) {
				Log.i("DISCOVERY", "IOException " + e.getMessage());
			}
			isRunning = false;
		}
	}
}
