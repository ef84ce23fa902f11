/*
 * Plays a motion-JPEG stream on a SurfaceView. startPlayback launches a MjpegViewThread that opens
 * the stream, with credentials if given. While the surface exists, that thread reads frames,
 * places them by the display mode and draws them. The surface callbacks keep surfaceDone and the
 * display size current, and stopPlayback clears mRun, closes the stream and joins the thread.
 * setURL must be called first, because startPlayback does nothing without a URL.
 */
package hai.SnapLink.Cameras;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class MjpegView extends SurfaceView implements SurfaceHolder.Callback {
	public final static int POSITION_UPPER_LEFT  = 9;
	public final static int POSITION_UPPER_RIGHT = 3;
	public final static int POSITION_LOWER_LEFT  = 12;
	public final static int POSITION_LOWER_RIGHT = 6;

	public final static int SIZE_STANDARD = 1;
	public final static int SIZE_BEST_FIT = 4;
	public final static int SIZE_FULLSCREEN = 8;
	public final static int SIZE_200 = 16;

	private MjpegViewThread thread;
	private volatile MjpegCamera mIn = null;
	private volatile boolean mRun = false;
	private volatile boolean surfaceDone = false;
	private Paint overlayPaint;
	private int displayMode;
	private int dispWidth;
	private int dispHeight;
	private String URL;
	private String Username;
	private String Password;

	public class MjpegViewThread extends Thread {
		private SurfaceHolder mSurfaceHolder;

		public MjpegViewThread(SurfaceHolder surfaceHolder, Context context) {
			mSurfaceHolder = surfaceHolder;
		}

		/**
		 * Example with a 320x240 frame on a 480x320 surface: STANDARD centres the frame at its own
		 * size, giving 80,40,400,280. BEST_FIT first tries width 480 and height 360; 360 is taller
		 * than 320, so it uses height 320 and width 426, giving 27,0,453,320. An unknown mode
		 * returns null.
		 */
		private Rect destRect(int bmw,int bmh) {
			int tempx;
			int tempy;
			Rect rect;

			if (displayMode == MjpegView.SIZE_STANDARD) {
				tempx = (dispWidth / 2) - (bmw / 2);
				tempy = (dispHeight / 2) - (bmh / 2);
				rect = new Rect(tempx, tempy, bmw + tempx, bmh + tempy);
			} else if (displayMode == MjpegView.SIZE_BEST_FIT) {
				float bmasp = (float) bmw / (float) bmh;
				bmw = dispWidth;
				bmh = (int)(dispWidth / bmasp);
				if (bmh > dispHeight) {
					bmh = dispHeight;
					bmw = (int) (dispHeight * bmasp);
				}
				tempx = (dispWidth / 2) - (bmw / 2);
				tempy = (dispHeight / 2) - (bmh / 2);
				rect = new Rect(tempx, tempy, bmw + tempx, bmh + tempy);
			} else if (displayMode == MjpegView.SIZE_200) {
				// Doubling means offsetting by the full width and height instead of half, so the
				// enlarged image stays centred.
				tempx = (dispWidth / 2) - bmw;
				tempy = (dispHeight / 2) - bmh;
				rect = new Rect(tempx, tempy, (bmw * 2) + tempx, (bmh * 2) + tempy);
			} else if (displayMode == MjpegView.SIZE_FULLSCREEN) {
				rect = new Rect(0, 0, dispWidth, dispHeight);
			} else {
				rect = null;
			}

			return rect;
		}

		public void setSurfaceSize(int width, int height) {
			// This takes the same lock as the draw loop, so the size cannot change while a frame
			// is placed and drawn.
			synchronized(mSurfaceHolder) {
				dispWidth = width;
				dispHeight = height;
			}
		}

		public void run() {
			Bitmap bm;
			Rect destRect;
			Canvas c = null;
			Paint paint = new Paint();

			// Credentials are passed only when both are set; a username without a password
			// connects with neither.
			if ((Username != null) && (Password != null)) {
				mIn = MjpegCamera.read(URL, Username, Password);
			} else {
				mIn = MjpegCamera.read(URL, null, null);
			}

			// The loop also ends at once if the stream could not be opened, since mIn is then
			// null.
			while (mRun && mIn != null) {
				if (surfaceDone) {
					try {
						c = mSurfaceHolder.lockCanvas();
						synchronized(mSurfaceHolder) {
							try {
								bm = mIn.readMjpegFrame();

								if (bm != null) {
									destRect = destRect(bm.getWidth(),bm.getHeight());
									c.drawColor(Color.BLACK);
									c.drawBitmap(bm, null, destRect, paint);
								}
							}
							catch (IOException ioe) {
								// A failed read ends the thread; the finally block below still
								// releases the canvas.
								Log.e("MjpegView", "Frame read failed", ioe);
								break;
							}
						}
					}
					catch (Exception e) { }
					finally {
						// Posting in finally returns the locked canvas to the surface even when
						// the read or the draw throws.
						if (c != null)
							mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}

	private void init(Context context) {
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		thread = new MjpegViewThread(holder, context);
		setFocusable(true);
		overlayPaint = new Paint();
		overlayPaint.setTextAlign(Paint.Align.LEFT);
		overlayPaint.setTextSize(12);
		overlayPaint.setTypeface(Typeface.DEFAULT);
		displayMode = MjpegView.SIZE_STANDARD;
		// These are usually 0 before layout; surfaceChanged later replaces them with the surface's
		// real size.
		dispWidth = getWidth();
		dispHeight = getHeight();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		thread.setSurfaceSize(w,h);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag first stops new draws. stopPlayback then blocks until the thread has
		// ended, so nothing draws on a surface that is gone.
		surfaceDone = false;
		stopPlayback();
	}

	public MjpegView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MjpegView(Context context) {
		super(context);
		init(context);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		surfaceDone = true;
	}

	public void startPlayback() {
		if (URL != null) {
			mRun = true;
			// A Thread can be started only once, so a finished thread is replaced. Calling this
			// while the current thread is still alive makes start throw
			// IllegalThreadStateException.
			if (thread.getState() == Thread.State.TERMINATED) {
				thread = new MjpegViewThread(getHolder(), getContext());
			}
			thread.start();
		}
	}

	public void stopPlayback() {
		mRun = false;
		// Closing the stream ends a frame read that is waiting, so the join below returns.
		MjpegCamera in = mIn;
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) { }
		}
		boolean retry = true;
		// join is retried after each interrupt, so this method returns only once the drawing
		// thread has ended.
		while(retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) { }
		}
	}

	public void start() {
		startPlayback();
	}

	public void setURL(String _url) {
		URL = _url;
	}

	public void setUsername(String _username) {
		Username = _username;
	}

	public void setPassword(String _password) {
		Password = _password;
	}

	public void setOverlayPaint(Paint paint) {
		overlayPaint = paint;	
	}

	public void setDisplayMode(int mode) {
		displayMode = mode;
	}
}
