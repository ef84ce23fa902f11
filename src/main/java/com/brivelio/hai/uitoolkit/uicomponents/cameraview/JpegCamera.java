/*
 * Fetches single camera frames over HTTP with the Apache client. Each capture builds a fresh
 * client with 1000 ms connect and read timeouts, adds basic credentials when both username and
 * password are set, runs a GET on the URL and decodes the body through CameraUtils. The client is
 * shut down after every capture, so no connection is reused, and close shuts down the most recent
 * one.
 */
package com.brivelio.hai.uitoolkit.uicomponents.cameraview;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class JpegCamera {
	/**
	 * Milliseconds a read may block before the request fails and capture returns null.
	 */
	private static final int SOCKET_TIMEOUT = 1000;
	private static final int CONNECT_TIMEOUT = 1000;
	
	HttpURLConnection httpConn = null;
	DefaultHttpClient c = null;
	
	private final String url;
	/**
	 * Holds the size given at construction; left and top are zero, so right is the width and
	 * bottom the height.
	 */
	private final Rect bounds;
	private String username = null;
	private String password = null;
	private boolean alreadyTriedAuthenticating = false;
	public JpegCamera(String url, int width, int height, String username, String password) {
		this.url = url;
		this.bounds = new Rect(0, 0, width, height);
		this.username = username;
		this.password = password;
	}
	
	public int getWidth() {
		return bounds.right;
	}
	public int getHeight() {
		return bounds.bottom;
	}
	
	public boolean open() {
		// Always reports success; connecting happens inside each capture.
		return true;
	}
	public Bitmap capture() {
		c = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(c.getParams(), CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(c.getParams(), SOCKET_TIMEOUT);
		if(username != null && password != null)
		{
			// A null host with port -1 makes the credentials apply to any host and port.
			c.getCredentialsProvider().setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials(username, password));
		}
		try {
			HttpGet g = new HttpGet(url);
			HttpResponse r = null;
			
			// Timeouts and network errors surface as IOException and end in a null result.
			r = c.execute(g);
			InputStream contentStream = r.getEntity().getContent();
			BufferedInputStream buf = new BufferedInputStream(contentStream);
			Bitmap bitmap = CameraUtils.decodeBitmap(buf);
			buf.close();
			contentStream.close();
			return bitmap;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success too, so the next capture needs a new client.
			c.getConnectionManager().shutdown();
		}
		
		return null;
	}
	public void close() {
		if(httpConn != null)
		{
			httpConn.disconnect();
			httpConn = null;
		}
		// Shuts down the client from the last capture, if any.
		if(c != null)
		{
			c.getConnectionManager().shutdown();
			c = null;
		}
	}
}
