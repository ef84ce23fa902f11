/*
 * Checks that WaveHeader walks a RIFF/WAVE stream chunk by chunk: it reads the format values,
 * skips a padded odd-sized chunk, and stops at the first data byte. It also checks that the
 * default values stay when the stream is null or is not a wave file.
 */
package com.brivelio.hai.uitoolkit.properties;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WaveHeaderTest
{
    @Test
    public void walksChunksToTheDataAndKeepsDefaultsForNoHeader() throws Exception
    {
        // RIFF, fmt (22050 Hz stereo 16-bit), an odd-sized LIST chunk (padded), then 4 bytes of data.
        ByteBuffer b = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(56).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(22050).putInt(88200)
                .putShort((short) 4).putShort((short) 16);
        b.put("LIST".getBytes()).putInt(3).put(new byte[] {1, 2, 3, 0});
        b.put("data".getBytes()).putInt(4).put(new byte[] {9, 8, 7, 6});
        // The stream is cut at b.position(), which is 60 bytes, so the unused tail of the 64-byte
        // buffer is never read.
        ByteArrayInputStream in = new ByteArrayInputStream(b.array(), 0, b.position());
        WaveHeader h = new WaveHeader(in);
        assertEquals(22050, h.getSampleRate());
        assertEquals(88200, h.getByteRate());
        assertEquals(4, h.getSubChunk2Size());
        // The next byte read is 9, the first data byte, so the constructor consumed the header
        // exactly up to the data and no further.
        assertEquals(9, in.read());

        for (WaveHeader none : new WaveHeader[] {new WaveHeader(null), new WaveHeader(new ByteArrayInputStream("no wave".getBytes()))})
        {
            assertEquals(44100, none.getSampleRate());
            assertEquals(88200, none.getByteRate());
            assertEquals(0, none.getSubChunk2Size());
        }
    }
}
