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

/** An MJPEG stream from an HTTP camera: a run of JPEG frames, read one at a time. */
public class MjpegCamera extends DataInputStream {

	public MjpegCamera(InputStream in) {
		super(new BufferedInputStream(in));
	}

	/** Opens the stream, with Basic authentication when user and pass are given; null on failure. */
	public static MjpegCamera read(String url, String user, String pass) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (user != null && pass != null) {
				connection.setRequestProperty("Authorization", "Basic "
						+ Base64.encodeToString((user + ":" + pass).getBytes(), Base64.NO_WRAP));
			}
			return new MjpegCamera(connection.getInputStream());
		} catch (IOException e) {
			return null;
		}
	}

	/** The next frame, from its start-of-image to its end-of-image marker, decoded. */
	public Bitmap readMjpegFrame() throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int previous = 0, b;
		while ((b = read()) != -1 && !(previous == 0xFF && b == 0xD8)) {
			previous = b;
		}
		frame.write(0xFF);
		frame.write(0xD8);
		previous = 0;
		while (b != -1 && !(previous == 0xFF && b == 0xD9)) {
			previous = b;
			b = read();
			frame.write(b);
		}
		if (b == -1) {
			throw new EOFException();
		}
		byte[] data = frame.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
