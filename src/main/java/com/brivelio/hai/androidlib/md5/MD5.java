/*
 * Computes an MD5 digest of a file or stream as a 32-digit lowercase hexadecimal string. The File
 * overload opens the file, delegates to the stream overload and closes the stream in finally. A
 * missing file or an unavailable MD5 algorithm returns null, while a read failure is rethrown as
 * RuntimeException.
 */
package com.brivelio.hai.androidlib.md5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5
{
    public static String calculateMD5(File updateFile)
    {
        InputStream is;
        try
        {
            is = new FileInputStream(updateFile);
        }
        catch (FileNotFoundException e)
        {
            return null;
        }
        
        String result;
        try
        {
            result = calculateMD5(is);
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
            }
        }
        return result;
    }

    public static String calculateMD5(InputStream is)
    {
        MessageDigest digest;
        try
        {
            digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            return null;
        }
        byte[] buffer = new byte[8192];
        int read;
        try
        {
            // The loop ends at end of stream, where read returns -1.
            while ((read = is.read(buffer)) > 0)
            {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            // BigInteger drops leading zero digits, so a digest whose first byte is 0x0f yields 31
            // hex digits and is left-padded back to 32 with '0'.
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unable to process file for MD5", e);
        }
    }
    
    
}
