/*
 * Keeps the sounds of a UI parsed from XML sound elements and plays queued requests one at a time
 * on a single background thread. play appends a request and either starts the thread or interrupts
 * its sleep. The thread drains the queue in order, each sound blocking it until that sound
 * finishes, and then sleeps for up to a minute. close ends the loop after the current pass, and
 * clear frees every sound's stream.
 */
package com.brivelio.hai.uitoolkit.properties;

import android.content.Context;

import com.brivelio.hai.uitoolkit.archive.FileArchive;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HSoundList extends Vector<HSound> 
{
	private static final long serialVersionUID = -2009028852549718331L;
	
	private FileArchive sourceArchive = null; 
	private Thread playThread;
	private boolean isRunning = false;
	/**
	 * Shared with the play thread, and Vector synchronizes each call. The head item is removed
	 * only after its sound finishes, so it stays queued while it plays.
	 */
	private Vector<SoundItem> queue = new Vector<SoundItem>(); 

	public class SoundItem
	{
		public HSound sound;
		public int duration = 0;
	}
	
	public void setSourceArchive(FileArchive archive)
	{
		this.sourceArchive = archive;
	}

	@Override
	public void clear()
	{
		for(int i=0; i < size(); i++ )
		{
			HSound img = elementAt(i);
			img.free();
		}
		
		super.clear();
		this.sourceArchive=null;
	}
	
	public void play( HSound aSound, int aTotalPlayDuration )
	{
		SoundItem item = new SoundItem();
		item.sound = aSound;
		item.duration = aTotalPlayDuration;
		queue.add( item );
		
		isRunning = true;
		// A dead or never-started thread is replaced, and a live one is woken from its sleep. A
		// request added while a sound is playing is picked up when the current drain loop reaches
		// it.
		if( playThread == null || !playThread.isAlive() )
		{
			playThread = new Thread( new PlayThread(), "Sound Play Thread" );
			playThread.start();
		}
		else
		{
			//Tell the thread that it is time to play.
			playThread.interrupt();
		}
	}

	public void close()
	{
		isRunning = false;
		if( playThread != null )
		{
			playThread.interrupt();
		}
	}
	
	public void FromXML(XmlPullParser P, Context _Context) 
	{
		int eventType;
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
						if (tag.equalsIgnoreCase("sound"))
						{
							HSound I = new HSound();
							I.FromXML(P, _Context);
							// Copies the archive set at parse time, so setSourceArchive must be
							// called before FromXML.
							I.setSourceArchive( this.sourceArchive );
							add(I);
						}
					}
				}
				else if (eventType == XmlPullParser.END_TAG) 
				{
					if( P.getName().equalsIgnoreCase( "sounds" ) ) 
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
	
	private class PlayThread implements Runnable 
	{
		public PlayThread() {}

		@Override
		public void run() 
		{
			while( isRunning )
			{
				while( queue.size() > 0 )
				{
					SoundItem s = queue.elementAt(0);
					s.sound.play(s.duration);
					queue.remove(0);
				}
				try 
				{
					Thread.sleep( 60000 );//1 Minute.
				} 
				catch (InterruptedException e)
				{ }
			}
		}
	}
}
