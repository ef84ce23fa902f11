/*
 * Camera view that shows a single image read from the app's assets instead of from the network.
 * start opens the URL as an asset path, decodes it and sets it as the view's background; stop,
 * user, password and delay are accepted but do nothing. Until start runs, the connecting image set
 * through setConnectingImage is the background.
 */
package com.brivelio.hai.uitoolkit.uicomponents.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivelio.hai.uitoolkit.properties.HSize;

import java.io.IOException;
import java.io.InputStream;

public class EmbeddedJpegView  extends View implements ICameraView {

	Bitmap _lastBitmap = null; 
	private String URL = "";
	private Context _context;
	
	public EmbeddedJpegView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
	}

	public EmbeddedJpegView(Context context) {
        super(context);
        _context = context;
	}
	

	/**
	 * Left empty, so colour changes from the toolkit never replace the image background.
	 */
	public void setBackgroundColor(int value)
	{
	}
	
	public void start() {
		InputStream ims = null;
		try {
			// URL is an asset path here; a missing asset raises IOException, which is only
			// printed, leaving the previous background in place.
			ims = _context.getAssets().open(URL);
			Bitmap bitmap;
			bitmap = BitmapFactory.decodeStream(ims);
			this.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
		catch(IOException ex) {
			ex.printStackTrace();
		}
		finally {
			// The stream is closed on every path, including after a decode that returned null.
			if (ims != null) {
				try {
					ims.close();
				}
				catch(IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public void stop() {
	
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
		
	}

	public void setPassword(String password)
	{
		
	}
	
	public void setDelay(int delay)
	{
		
	}
	
	public void setConnectingImage(Drawable image)
	{
		// start later replaces this drawable with the decoded asset.
		this.setBackgroundDrawable(image);
	}


}
