package hai.SnapLink.Cameras;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads an MJPEG (multipart JPEG) HTTP stream one frame at a time for MjpegView.
 */
public class MjpegCamera extends DataInputStream {

	public MjpegCamera(InputStream in) {
		super(new BufferedInputStream(in));
	}

	/**
	 * Opens the stream at url, with Basic authentication when user and pass are given; null when
	 * it cannot be opened.
	 */
	public static MjpegCamera read(String url, String user, String pass) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			if (user != null && pass != null)
				conn.setRequestProperty("Authorization", "Basic "
						+ Base64.encodeToString((user + ":" + pass).getBytes("UTF-8"), Base64.NO_WRAP));
			return new MjpegCamera(conn.getInputStream());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Skips to the next JPEG start marker (FF D8), reads up to its end marker (FF D9) and decodes
	 * the frame.
	 */
	public Bitmap readMjpegFrame() throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int prev = -1, b;
		while ((b = read()) != -1) {
			if (frame.size() > 0 || (prev == 0xFF && b == 0xD8)) {
				if (frame.size() == 0) frame.write(0xFF);
				frame.write(b);
				if (prev == 0xFF && b == 0xD9)
					return BitmapFactory.decodeByteArray(frame.toByteArray(), 0, frame.size());
			}
			prev = b;
		}
		throw new EOFException();
	}
}
