/*
 * Camera view that polls a JPEG URL on a background thread and shows each frame as its background.
 * start builds a JpegCamera from the current size and credentials, then creates the polling thread
 * or wakes an idle one. The thread, an inner class, reads the enclosing view's cs, mRun and
 * _currentBitmap, captures a frame, posts it to the UI thread through updateImage, and sleeps.
 * stop clears mRun, which parks the thread, and frees the current bitmap.
 */
package com.brivelio.hai.uitoolkit.uicomponents.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivelio.hai.uitoolkit.properties.HSize;

public class JpegView extends View implements ICameraView {
	
	Bitmap _currentBitmap = null;
	private JpegCamera cs;
	private JpegViewThread thread;
	private boolean mRun = false;
	private String URL = "";
	private String username = null;
	private String password = null;
	private boolean _isSnapShot = false;
	/**
	 * Copied into the thread only when it is first created, so later setDelay calls do not change
	 * a running thread's interval.
	 */
	private int _delayTime = 150;
	
	public JpegView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JpegView(Context context) {
        super(context);
        
	}

	public void setBackgroundColor(int value)
	{
	}

	
	public void updateImage() {
		synchronized (_currentBitmap) {
			// post moves the drawable change onto the UI thread, since the capture thread may not
			// touch the view.
			this.post(new Runnable(){
				
		            public void run()
		            {
		            	if(_currentBitmap != null)
		        		{
		        			JpegView.this.setBackgroundDrawable(new BitmapDrawable(_currentBitmap));
		        		}
		            }
		        });
        }
	}
	
	public void start() {
		// The view's current width and height are passed, so a view not yet laid out passes zero.
		cs = new JpegCamera(URL,this.getWidth(), this.getHeight(), username, password);
		if (cs!=null)
		{
			mRun = true;
			if (thread == null) 
			{
				thread = new JpegViewThread(getContext(), this, _delayTime);
				thread.start();
			}
			else
			{
				// A thread already exists: interrupting it ends its 10-second idle sleep so it
				// sees mRun sooner.
				thread.interrupt();
			}
		}
	}

	public void stop() {
		mRun = false;
		// Clearing the background before recycling stops the view from drawing a freed bitmap.
		JpegView.this.setBackgroundDrawable(null);
		if(_currentBitmap != null)
		{
			synchronized(_currentBitmap) {
				if(_currentBitmap != null) _currentBitmap.recycle();
				_currentBitmap = null;
			}
		}
	}
	
	public void setURL(String URL) {
		this.URL = URL;
	}
	
	public void setSize(HSize newSize)
	{
		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(newSize.w,newSize.h);
		this.setLayoutParams(l);
	}

	public void setUser(String username)
	{
		this.username = username;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setDelay(int delay)
	{
		_delayTime = delay;
	}
	
	
	public void setConnectingImage(Drawable image)
	{
		JpegView.this.setBackgroundDrawable(image);
	}


    public class JpegViewThread extends Thread {
        private JpegView _Parent;
        int _SleepTime; 
         
        public JpegViewThread(Context context, JpegView Parent, int sleep) {
        	_Parent = Parent;
        	_SleepTime = sleep;
        }

        @Override
        public void run() {
            
			// Loops for the view's lifetime; stop only parks it in the idle loop.
			while (true) 
			{
				if (!mRun)
				{
					// idle while stopped; start() interrupts the sleep to resume sooner
					while (!mRun)
					{
						try
						{
							Thread.sleep(10000L);
						}catch(InterruptedException ex)
						{
						}
					}
					continue;
				}
				try
				{
					if(_currentBitmap == null)
					{
						// A failed capture yields null, so nothing is posted and the loop sleeps
						// and retries.
						_currentBitmap = cs.capture();
					}
					else
					{
			        	synchronized(_currentBitmap)
			        	{
			        		_currentBitmap = cs.capture();
			        	}
					}
					if(_currentBitmap != null)
					{
						_Parent.updateImage();
					}
		        	// With a 150 ms delay and a frame that takes 200 ms to fetch, one frame shows
		        	// about every 350 ms.
		        	Thread.sleep(_SleepTime);
				}catch(Exception ex)
				{
				}
			}
        }	
    }
}
