/*
 * Keeps the images of a UI, created from XML image elements that load from the source archive or
 * from image files in a directory, and runs a background timer that frees released bitmaps.
 * FromXML and FromDir both start the timer. FromXML copies the current source archive into each
 * new image, so setSourceArchive must be called first. clear and stop cancel the timer, and clear
 * also frees every image and forgets the archive.
 */
package com.brivelio.hai.uitoolkit.properties;

import android.content.Context;

import com.brivelio.hai.uitoolkit.archive.FileArchive;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HImageList extends Vector<HImage> {

	private static final long serialVersionUID = -2009028852549718331L;
	
	private Timer GCTimer = null;
	private FileArchive sourceArchive = null;
	
	public void setSourceArchive(FileArchive archive)
	{
		this.sourceArchive = archive;
	}

	@Override
	public void clear()
	{
		if( GCTimer != null )
		{
			GCTimer.cancel();
			GCTimer.purge();
		}

		for(int i=0; i < size(); i++ )
		{
			HImage img = elementAt(i);
			img.FreeImage();
		}
		
		super.clear();
		this.sourceArchive=null;
	}
	
	private void startGCTimer()
	{
		if( GCTimer != null )
		{
			GCTimer.cancel();
			GCTimer.purge();			
		}
		
		GCTimer = new Timer();
		// The sweep first runs 5 seconds after start and then every 5 seconds on the timer's own
		// thread, so GC runs alongside callers of the list.
		GCTimer.scheduleAtFixedRate( new TimerTask()
		{
			@Override
			public void run() 
			{
				GC();	
			}
		}, 5000, 5000);
	}

	public void stop()
	{
		if( GCTimer != null )
		{
			GCTimer.cancel();
			GCTimer.purge();
		}		
	}
	
	public void GC()
	{
		for(int i=0; i < size(); i++ )
		{
			if(get(i).isReleased())
				get(i).FreeImage();
		}
	}
	
	public HImage ImageById(String _Id) 
	{
		HImage I = null;
		for (int i = 0; i < size(); i++) 
		{
			// _Id must be non-null. Matching ignores case, images with a null Id never match, and
			// the first match wins.
			if( _Id.equalsIgnoreCase(elementAt(i).Id) )
			{
				I = elementAt(i);
				break;	
			}
		}
		return I;
	}

	public void FromDir(String P) 
	{
		File Dir = new File(P);
		startGCTimer();
		File f[];
		if (Dir.exists() == true)
		{
			f = Dir.listFiles();
			for (int i = 0; i < f.length; i++) 
			{
				// Extensions are matched as substrings, so a name like a.png.bak is also taken;
				// each image stores only its path and loads on its first ReloadImage.
				if(f[i].getName().contains(".jpg") || f[i].getName().contains(".png") || f[i].getName().contains(".gif") )
				{
					HImage I = new HImage();
					I.AbsolutePath=f[i].getAbsolutePath();
					add(I);
				}
			}
		}
		
	}
	
	public void FromXML(XmlPullParser P, Context _Context) 
	{
		int eventType;
		startGCTimer();
		try 
		{
			eventType = P.getEventType();
	
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				if (eventType == XmlPullParser.START_TAG)
				{
					String tag = P.getName();
					if(tag != null)
					{
						if (tag.equalsIgnoreCase("image"))
						{
							HImage I = new HImage();
							I.FromXML(P, _Context);
							I.setSourceArchive( this.sourceArchive );
							add(I);
						}
					}
				}
				else if (eventType == XmlPullParser.END_TAG) 
				{
					if( P.getName().equalsIgnoreCase( "images" ) ) 
						return;
				}
				eventType = P.next();
			}
		} 
		catch (XmlPullParserException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
}
