/*
 * Holds one bitmap that is loaded on demand, either from a layout archive entry or from a file
 * path, with flags that let the owning list drop pixels no longer needed. ReloadImage loads the
 * bitmap when the image is free, ReleaseImage marks it for a later sweep, and FreeImage drops the
 * bitmap and returns the image to the free state. getDrawable wraps whatever bitmap is currently
 * loaded. Name and guid come from XML attributes, and the archive must be set before ReloadImage
 * for archive loading to happen.
 */
package com.brivelio.hai.uitoolkit.properties;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.brivelio.hai.uitoolkit.archive.FileArchive;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class HImage
{

	private FileArchive archive;
	private Bitmap bitmap;
	public String name;
	public String AbsolutePath;
	public String Id;
	/**
	 * Set by ReleaseImage and cleared by FreeImage or a reload; HImageList's periodic GC frees
	 * images that have this flag.
	 */
	private Boolean isReleased = false;
	/**
	 * True while no bitmap is expected to be loaded; ReloadImage loads only when this is true.
	 */
	public Boolean isFree = true;
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public HImage()
	{
		isFree = true;
	}
	
	public void setSourceArchive(FileArchive sourceArchive)
	{
		this.archive= sourceArchive;
	}

	public Boolean isReleased()
	{
		synchronized (this) 
		{
			return this.isReleased;
		}
	}
	
	public int getWidth()
	{
		return bitmap != null ? bitmap.getWidth() : 0;
	}
	
	public int getHeight()
	{
		return bitmap != null ? bitmap.getHeight() : 0;
	}
	
	public void ReleaseImage()
	{
		this.isReleased = true;
	}	
	
	public void FreeImage()
	{
		synchronized (this) 
		{
			this.bitmap=null;
			this.isReleased = false;
			this.isFree = true;
		}
	}

	public void ReloadImage()
	{
		synchronized (this) 
		{
			// The archive takes precedence over AbsolutePath. When neither is set nothing loads,
			// yet the flags below still mark the image loaded, so bitmap stays null and getWidth
			// and getHeight return 0.
			if(this.isFree)
			{
				if(this.archive != null)
					loadFromArchive();
				else if( AbsolutePath != null )
					this.loadFromFile(this.AbsolutePath);
			}
			this.isFree = false;
			this.isReleased = false;
		}
	}
	
	private void loadFromArchive()
	{
		synchronized (this) 
		{	
			InputStream is = archive.getLayoutFile(name);
			loadFromStream( is );
		}
	}	
	
	public void loadFromStream(InputStream is)
	{
		synchronized (this) 
		{	
			// BitmapFactory returns null when the data can't be decoded, which leaves bitmap null
			// instead of throwing.
			bitmap = BitmapFactory.decodeStream(is);
			try {
				if( is != null )
					is.close();
			}
			catch (IOException e) {}
		}		
	}
	
	private void loadFromFile(String aFilePath)
	{
		synchronized (this)
		{
			try
			{
				InputStream is;
				is = new BufferedInputStream( new FileInputStream( aFilePath ) );
				Bitmap B = BitmapFactory.decodeStream(is);
				bitmap = B;
				this.AbsolutePath = aFilePath;
				isReleased = false;
				isFree = false;
				try {
					if( is != null )
						is.close();
				}
				catch (IOException e) {}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			
			// The name becomes the path even when opening the file failed.
			this.name = aFilePath;
		}
	}
	
	public Drawable getDrawable()
	{
		Drawable drawable = null; 
		if( bitmap != null )
		{
			// A bitmap decoded from a compiled nine-patch carries a chunk. Only a valid chunk
			// gives a stretchable NinePatchDrawable with zero padding; otherwise a plain
			// BitmapDrawable is used.
			byte[] chunk = bitmap.getNinePatchChunk();
			boolean result = false;
			if( chunk != null )
				result = NinePatch.isNinePatchChunk(chunk);
			
			if( result )
			{
				drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null );
			}
			else
			{
				drawable = new BitmapDrawable(bitmap);
			}
		}
		return drawable;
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
