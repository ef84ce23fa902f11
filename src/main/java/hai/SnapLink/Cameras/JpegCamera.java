/*
 * Fetches one still JPEG over HTTP on each capture call and decodes it into a Bitmap. Any failure
 * returns null instead of throwing. open and close do nothing, so callers can follow an open,
 * capture, close order as they would with a stream source. Each capture opens and tears down its
 * own connection, with one-second connect and read timeouts.
 */
package hai.SnapLink.Cameras;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class JpegCamera {
	private final static int CONNECT_TIMEOUT = 1000;
	private final static int SOCKET_TIMEOUT = 1000;
	private final String url;
	private final Rect bounds;
	private final Paint paint = new Paint();
	private final boolean preserveAspectRatio;

	public JpegCamera(String url, int width, int height, boolean preserveAspectRatio) {
		this.url = url;
		this.bounds = new Rect(0, 0, width, height);
		this.preserveAspectRatio = preserveAspectRatio;
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
	}

	/**
	 * The bounds start at 0,0, so right and bottom equal the width and height given to the
	 * constructor.
	 */
	public int getWidth() {
		return bounds.right;
	}

	public int getHeight() {
		return bounds.bottom;
	}

	public boolean open() {
		return true;
	}

	public void close() {
	}

	public Bitmap capture() {
		InputStream in = null;
		Bitmap bitmap = null;
		int response = -1;
		HttpURLConnection httpConn = null;

		try {
			URL url = new URL(this.url);
			URLConnection conn = url.openConnection();

			// A non-HTTP URL, such as a file: URL, fails here and falls into the catch, which
			// returns null.
			if (!(conn instanceof HttpURLConnection))
				throw new IOException("Not an HTTP connection.");

			httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setConnectTimeout(CONNECT_TIMEOUT);
			httpConn.setReadTimeout(SOCKET_TIMEOUT);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			response = httpConn.getResponseCode();

			// Any status other than 200 leaves bitmap null, and the body is not read.
			if (response == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
			}

			// The result is null when the status was not 200 or when BitmapFactory could not
			// decode the body.
			return (bitmap != null) ? bitmap : null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) { }
			}
			if (httpConn != null)
				httpConn.disconnect();
		}
	}
}
