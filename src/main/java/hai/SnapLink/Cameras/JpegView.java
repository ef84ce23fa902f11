/*
 * Shows a camera as a series of stills. A background thread polls a JpegCamera at the selected
 * camera's address about every 100 ms and posts each frame to the UI thread as the view's
 * background. activity and SelectedCamera must be set before start. stop clears the shared running
 * flag and interrupts the thread.
 */
package hai.SnapLink.Cameras;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceView;

import hai.SnapLink.Camera;
import hai.SnapLink.Controller.Controller;

public class JpegView extends SurfaceView {
	public Activity activity;
	public Controller C;
	public Camera SelectedCamera;

	private boolean running = false;

	private Thread ConnectionThread = null;

	public JpegView(Context context) {
		super(context);
	}

	public void start() {
		running = true;
		// The field and the inner class share a name; after new, the name resolves to the Runnable
		// class.
		ConnectionThread = new Thread(new ConnectionThread(), "Connection Thread");
		ConnectionThread.start();
	}

	public void stop() {
		running = false;
		if (ConnectionThread != null) {
			ConnectionThread.interrupt();
			ConnectionThread = null;
		}
	}

	private class ConnectionThread implements Runnable {

		//CONSTRUCTORS----------------------------------------------------
		public ConnectionThread() {
		}

		//METHODS----------------------------------------------------
		public void run() {
			final JpegCamera cs = new JpegCamera(SelectedCamera.NetworkAddress, 320, 240, true);

			if (cs.open()) {
				while (running) {
					Bitmap b = cs.capture();

					UpdateView(b);

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// An interrupt from stop usually arrives during this sleep; clearing the
						// flag ends the loop at its next check.
						running = false;
					}
				}
				cs.close();
			}
		}
	}

	private void UpdateView(final Bitmap b) {
		// Views may only be changed on the UI thread, so the frame is handed to it rather than set
		// from the polling thread.
		activity.runOnUiThread(new Runnable() { public void run(){ setBackgroundDrawable(new BitmapDrawable(b)); }});
	}
}
