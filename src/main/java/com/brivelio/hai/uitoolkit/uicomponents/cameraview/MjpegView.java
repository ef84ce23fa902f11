/*
 * Shows an MJPEG camera stream as the view's background. start() sets the run flag and, on its
 * first call, launches a daemon worker thread. That thread builds a MjpegCamera from the stored
 * URL and credentials, reads frames into _newBitmap and posts each one to the UI thread through
 * updateImage. stop() clears the flag, stops the camera and recycles the last frame, and the
 * worker then sleeps in 10-second steps until start() interrupts it. setURL, setUser and
 * setPassword take effect the next time the worker connects.
 */
package com.brivelio.hai.uitoolkit.uicomponents.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivelio.hai.uitoolkit.properties.HSize;

public class MjpegView extends View implements ICameraView {
	/**
	 * Latest frame, written by the worker thread and read on the UI thread; stop() recycles it and
	 * sets it to null.
	 */
	Bitmap _newBitmap = null;
	private boolean mRun = false;
	private MjpegCamera cs;
	private String URL = null;
	private String password = null;
	private String username = null;
	private int threadCount = 0;
	private MJpegViewThread thread;

	@Override
	public void setBackgroundColor(int color) {
	}

	public MjpegView(Context context) {
		super(context);
	}

	public MjpegView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The posted runnable reads _newBitmap when it runs, not when it is posted, so it shows
	 * whatever frame is newest at that moment.
	 */
	public void updateImage() {
		synchronized (_newBitmap) {
			post(new Runnable() {
				public void run() {
					if (_newBitmap != null) {
						setBackgroundDrawable(new BitmapDrawable(_newBitmap));
					}
				}
			});
		}
	}

	public void setImage(final Bitmap bmp) {
		post(new Runnable() {
			public void run() {
				if (bmp != null) {
					setBackgroundDrawable(new BitmapDrawable(bmp));
				}
			}
		});
	}

	public class MJpegViewThread extends Thread {
		private MjpegView _Parent;
		int _SleepTime;

		public MJpegViewThread(Context context, MjpegView Parent) {
			_Parent = Parent;
		}

		/**
		 * The outer loop never exits. Each pass connects once and reads frames while mRun holds
		 * and cs is non-null; with a null URL, cs stays null and no frames are read.
		 */
		public void run() {
			while (true) {
				Log.e("O2", "MJPEGView2 Started");
				if (URL != null) {
					cs = MjpegCamera.create(URL, username, password);
				} else {
					cs = null;
				}
				while ((cs != null) && (mRun)) {
					try {
						if (cs != null) {
							if (_newBitmap == null)
								_newBitmap = cs.readMjpegFrame();
							else
								synchronized (_newBitmap) {
									_newBitmap = cs.readMjpegFrame();
								}
						}
						if (_newBitmap != null) _Parent.updateImage();

					} catch (Exception e) {
						Log.e("o2", "error");
					}
				}
				Log.e("O2", "MJPEGView2: cs = null");
				// Idle while stopped; start() interrupts the sleep to resume
				while (!mRun) {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e2) {
					}
				}

			}
		}
	}

	;

	/**
	 * Only the first call creates the worker; later calls interrupt its idle sleep so it
	 * reconnects. threadCount is used only to number the thread's name.
	 */
	public void start() {
		mRun = true;
		if (thread == null) {
			threadCount++;
			thread = new MJpegViewThread(this.getContext(), this);
			thread.setName("MJPEGVIEW2 Thread #" + threadCount);
			thread.setDaemon(true);
			thread.start();
		} else {
			thread.interrupt();
		}
	}

	/**
	 * Clearing cs ends the worker's read loop. The background is dropped before the frame is
	 * recycled, so the view no longer draws a recycled bitmap.
	 */
	public void stop() {
		mRun = false;
		if (cs != null) {
			cs.stop();
			cs = null;
		}
		setBackgroundDrawable(null);
		if (_newBitmap != null) _newBitmap.recycle();
		_newBitmap = null;
	}


	@Override
	public void setURL(String url) {
		URL = url;
	}

	@Override
	public void setSize(HSize size) {
		// Replaces the layout params with RelativeLayout params of size.w by size.h.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.w, size.h);
		setLayoutParams(params);
	}


	@Override
	public void setUser(String u) {
		username = u;
	}

	@Override
	public void setPassword(String p) {
		password = p;
	}

	@Override
	public void setDelay(int delay) {
	}

	@Override
	public void setConnectingImage(Drawable d) {
		setBackgroundDrawable(d);
	}

}
