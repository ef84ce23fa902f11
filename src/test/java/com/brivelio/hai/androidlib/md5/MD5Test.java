package com.brivelio.hai.androidlib.md5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class MD5Test
{
    @Test
    public void digestsAFileAndAStream() throws Exception
    {
        File file = File.createTempFile("md5", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.US_ASCII));
        assertEquals("5d41402abc4b2a76b9719d911017c592", MD5.calculateMD5(file));
        // The digest of "jk8ssl" starts with a zero byte: the result keeps its leading zeros.
        assertEquals("0000000018e6137ac2caab16074784a6",
                MD5.calculateMD5(new ByteArrayInputStream("jk8ssl".getBytes(StandardCharsets.US_ASCII))));
        assertNull(MD5.calculateMD5(new File(file.getPath() + ".missing")));
    }
}
