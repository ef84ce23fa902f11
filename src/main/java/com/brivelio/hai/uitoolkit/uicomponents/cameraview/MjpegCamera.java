package com.brivelio.hai.uitoolkit.uicomponents.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An open multipart/x-mixed-replace JPEG stream over HTTP, read one frame at a time.
 */
public class MjpegCamera {
	private static final Pattern CONTENT_LENGTH = Pattern.compile("(?i)content-length:\\s*(\\d+)");
	private final HttpURLConnection conn;
	private final InputStream in;

	private MjpegCamera(HttpURLConnection conn, InputStream in) {
		this.conn = conn;
		this.in = in;
	}

	/**
	 * Opens the stream, with Basic auth when user and password are given. Returns null when it
	 * can't, after a pause, since MjpegView calls again at once.
	 */
	public static MjpegCamera create(String url, String user, String pass) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			if (user != null && pass != null) {
				c.setRequestProperty("Authorization", "Basic "
						+ Base64.encodeToString((user + ":" + pass).getBytes("UTF-8"), Base64.NO_WRAP));
			}
			return new MjpegCamera(c, new BufferedInputStream(c.getInputStream()));
		} catch (Exception e) {
			try { Thread.sleep(1000); } catch (InterruptedException ie) { }
			return null;
		}
	}

	/**
	 * Skips the part headers up to the JPEG start marker, then reads Content-Length bytes, or up to
	 * the end marker when the part gives no length.
	 */
	public Bitmap readMjpegFrame() throws IOException {
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		int prev = -1, b;
		for (; (b = next()) != 0xD8 || prev != 0xFF; prev = b) header.write(b);
		Matcher m = CONTENT_LENGTH.matcher(header.toString("ISO-8859-1"));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		jpeg.write(0xFF);
		jpeg.write(0xD8);
		if (m.find()) {
			byte[] rest = new byte[Integer.parseInt(m.group(1)) - 2];
			for (int off = 0, n; off < rest.length; off += n) {
				if ((n = in.read(rest, off, rest.length - off)) < 0) throw new EOFException();
			}
			jpeg.write(rest);
		} else {
			for (prev = -1; (b = next()) != 0xD9 || prev != 0xFF; prev = b) jpeg.write(b);
			jpeg.write(0xD9);
		}
		return BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
	}

	private int next() throws IOException {
		int b = in.read();
		if (b < 0) throw new EOFException();
		return b;
	}

	public void stop() {
		try { in.close(); } catch (IOException e) { }
		conn.disconnect();
	}
}
