/*
 * Plays a 16-bit PCM wave read from a source-archive entry through a streaming AudioTrack,
 * repeating it until a requested total duration is used up. load opens the archive stream when the
 * sound is free. play reads the header from that stream and writes the remaining bytes to the
 * track. free closes the stream and marks the sound free, so the next pass reopens it from the
 * start. stop resets the remaining duration and frees the stream.
 */
package com.brivelio.hai.uitoolkit.properties;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.brivelio.hai.uitoolkit.archive.FileArchive;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class HSound
{
	private FileArchive archive;
	public String name;
	public InputStream stream;
	public String AbsolutePath;
	public String Id;
	public Boolean isFree = true;
	private AudioTrack at;
	private static int BUFFER_SIZE = 512;
	int totalPlayDuration = 0;
	
	public HSound()
	{
		isFree = true;
	}
	
	public void setSourceArchive(FileArchive sourceArchive)
	{
		this.archive= sourceArchive;
	}
		
	public void play()
	{
		play(0);
	}
	
	public void stop()
	{
		totalPlayDuration = 0;
		this.free();
	}

	/**
	 * Runs on the caller's thread and blocks until playback ends. Example: with aTotalPlayDuration
	 * 10 and a 3-second wave, passes run with 10, 7, 4 and 1 remaining, four plays in all; play(0)
	 * plays once.
	 */
	public void play(int aTotalPlayDuration)
	{
		totalPlayDuration = aTotalPlayDuration;
		
		do
		{
			load();

			byte s[] = new byte[BUFFER_SIZE];

			WaveHeader whdr = new WaveHeader(stream); // read wave header

			int sr = whdr.getSampleRate();
			// Whole seconds by integer division: for example, 264600 data bytes at a byte rate of
			// 88200 give 3.
			int wavDuration = (int)( whdr.getSubChunk2Size() / whdr.getByteRate() );

			// 16-bit samples: the byte rate gives the channel count from the header.
			int channelConfig = ( whdr.getByteRate() / (sr * 2) == 2 )
					? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;

			// With sr 44100, a byte rate of 176400 divides to 2 and selects stereo, and 88200
			// gives 1 and mono. The minimum buffer for that format becomes the track's buffer
			// size.
			int minBufferSize = AudioTrack.getMinBufferSize(
					sr, // sampling rate
					channelConfig, // channels from header
					AudioFormat.ENCODING_PCM_16BIT); // pcm 16 bit

			// Releases a track left from an earlier pass before creating the next one.
			if( at != null )
			{
				at.release();
				at = null;
			}

			at = new AudioTrack(
					AudioManager.STREAM_MUSIC,
					sr, // sampling rate
					channelConfig, // channels from header
					AudioFormat.ENCODING_PCM_16BIT, // pcm 16 bit
					minBufferSize, // buffer size
					AudioTrack.MODE_STREAM); // streaming mode

			int i = 0;
			int count = 0;

			try {
				if( at != null )
				{
					while( stream != null )
					{
						i = stream.read(s, 0, BUFFER_SIZE);

						if ((i > -1))
						{
							at.write(s, 0, i);
							// Playback starts only after the first chunk is written, so the track
							// already has data queued when it begins.
							if (count == 0)
								at.play();
							count += i;
						}
						else // end of stream
						{
							break;
						}
					}
					if( at != null )
					{
						at.stop();
						at.release();
						at = null;
					}
				}
				this.free();
			} catch (IOException e) {
				e.printStackTrace();
				this.free();
			}
			catch( NullPointerException npe )
			{
				//the stream was nulled.
			}
			
			totalPlayDuration -= wavDuration;
			
		}while( totalPlayDuration > 0 );
	}
	
	public void free()
	{
		try {
			if( stream != null )
				stream.close();
		} catch (IOException e) 
		{
			
			e.printStackTrace();
		}
		this.stream=null;
		this.isFree = true;
	}
	
	public void load()
	{
		if(this.isFree)
		{
			if(this.archive != null)
				loadFromArchive();
		}
		// Without an archive no stream is opened, and stream stays null.
		this.isFree = false;
	}
	
	private void loadFromArchive()
	{
		synchronized (this) 
		{	
			stream = archive.getLayoutFile(name);
			isFree = false;
		}
	}	
	
		
	public void FromXML(XmlPullParser P, Context _Context) 
	{
		int attrCount = P.getAttributeCount();
		for (int i = 0; i < attrCount; i++) 
		{
			String name = P.getAttributeName(i);
			String val = P.getAttributeValue(i);
			if (name.equalsIgnoreCase("name")) 
				this.name = val;							
			else if (name.equalsIgnoreCase("guid"))
				this.Id=val;
		}
	}

}
