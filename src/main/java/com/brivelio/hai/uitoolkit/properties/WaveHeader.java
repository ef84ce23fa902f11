package com.brivelio.hai.uitoolkit.properties;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The RIFF/WAVE header of a sound stream, read up to the start of its PCM data, where the stream
 * is left. A missing or broken header keeps the defaults (44.1 kHz 16-bit mono, no data), so the
 * sound thread never divides by a zero byte rate.
 */
public class WaveHeader {
	private int sampleRate = 44100;
	private int byteRate = 88200;
	private int subChunk2Size = 0;

	public WaveHeader(InputStream stream) {
		if (stream == null) return;
		DataInputStream in = new DataInputStream(stream);
		try {
			byte[] id = new byte[4];
			in.readFully(id);
			if (!"RIFF".equals(new String(id, "US-ASCII"))) return;
			in.skipBytes(8); // size, "WAVE"
			while (true) {
				in.readFully(id);
				int size = Integer.reverseBytes(in.readInt());
				String chunk = new String(id, "US-ASCII");
				if (chunk.equals("data")) {
					subChunk2Size = size;
					return;
				}
				int skip = size + (size & 1);
				if (chunk.equals("fmt ")) {
					in.skipBytes(4); // format, channels
					int rate = Integer.reverseBytes(in.readInt());
					int bytes = Integer.reverseBytes(in.readInt());
					if (rate > 0 && bytes > 0) {
						sampleRate = rate;
						byteRate = bytes;
					}
					skip -= 12;
				}
				in.skipBytes(skip);
			}
		} catch (IOException e) {
			subChunk2Size = 0;
		}
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getByteRate() {
		return byteRate;
	}

	public int getSubChunk2Size() {
		return subChunk2Size;
	}
}
