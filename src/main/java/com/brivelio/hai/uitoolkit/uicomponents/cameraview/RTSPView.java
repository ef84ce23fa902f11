package com.brivelio.hai.uitoolkit.uicomponents.cameraview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.brivelio.hai.uitoolkit.properties.HSize;

/**
 * Plays an rtsp:// stream with the platform's media player. Credentials go into the URL's user
 * part; the connecting image shows until the stream is prepared.
 */
public class RTSPView extends VideoView implements ICameraView {
	private String URL = "";
	private String username = null;
	private String password = null;
	private Uri playing = null;

	public RTSPView(Context context) {
		super(context);
		setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				setBackgroundDrawable(null);
			}
		});
		// A stream that fails keeps the connecting image, with no error dialog over the page.
		setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return true;
			}
		});
	}

	/**
	 * VideoView calls start() itself once prepared, so the stream is opened only when it is not
	 * the one already set.
	 */
	public void start() {
		Uri uri = Uri.parse(URL);
		if (username != null && password != null && uri.getUserInfo() == null) {
			uri = uri.buildUpon().encodedAuthority(Uri.encode(username) + ":" + Uri.encode(password)
					+ "@" + uri.getEncodedAuthority()).build();
		}
		if (!uri.equals(playing)) {
			playing = uri;
			setVideoURI(uri);
		}
		super.start();
	}

	public void stop() {
		playing = null;
		stopPlayback();
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public void setSize(HSize newSize) {
		setLayoutParams(new RelativeLayout.LayoutParams(newSize.w, newSize.h));
	}

	public void setUser(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDelay(int delay) {
	}

	public void setConnectingImage(Drawable image) {
		setBackgroundDrawable(image);
	}
}
