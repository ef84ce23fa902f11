package com.brivelio.hai.uitoolkit.archive;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileArchive 
{
	/**
	 * Entries are looked up under this prefix, so "a.png" resolves to the zip entry
	 * "layout/a.png".
	 */
	private static final String LAYOUT_FOLDER_NAME = "layout/";
	
	/**
	 * Zip file that served as UI file source.
	 */
	private ZipFile archive;

	/**
	 * @param aFile Zip file that serves as UI file source.
	 */
	public FileArchive(ZipFile aFile)
	{
		archive = aFile;
	}

	/**
	 * Gets layout file as input stream for specified file name.
	 * @param aFileName to get
	 * @return input stream of specified file. null if file doesn't exist.
	 */
	public InputStream getLayoutFile(String aFileName)
	{
		InputStream instream = null;
		ZipEntry zipEntry = archive.getEntry( LAYOUT_FOLDER_NAME + aFileName );
		
		if( zipEntry != null )
		{
			try
			{
				instream = archive.getInputStream(zipEntry);
			}
			catch (IOException e)
			{
				// An entry that exists but cannot be opened surfaces as an unchecked exception,
				// while a missing entry returns null.
				throw new RuntimeException(e);
			}
		}
		
		return instream;
	}
	
	/**
	 * Closes the zip file.
	 */
	public void close()
	{
		try
		{
			// Close failures are only logged, so callers never see an exception here.
			if( archive != null )
				archive.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
