/*
 * Writes files in the stand-in "mac" format that com.ralnenix.mac.Macdecode reads (stubs/): for
 * the replacement server's media files and the tests.
 */
package com.ralnenix.stubs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MacFiles {

	/** Samples per channel in one frame. */
	public static final int FRAME_SAMPLES = 1024;

	/** A mac file of 16-bit little-endian interleaved PCM; the last frame is padded with silence. */
	public static byte[] encode(byte[] pcm, int sampleRate, int channels) {
		int frame = FRAME_SAMPLES * 2 * channels;
		ByteBuffer mac = ByteBuffer.allocate(14 + (pcm.length + frame - 1) / frame * frame);
		mac.put(new byte[] { 'M', 'A', 'C', '1' }).putInt(sampleRate).putShort((short) channels).putInt(frame);
		return mac.put(pcm).array();
	}

	/** A mac file of a sine tone, the same on each channel. */
	public static byte[] tone(double hz, double seconds, int sampleRate, int channels) {
		int n = (int) (seconds * sampleRate);
		ByteBuffer pcm = ByteBuffer.allocate(n * 2 * channels).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < n; i++) {
			short s = (short) (8000 * Math.sin(2 * Math.PI * hz * i / sampleRate));
			for (int c = 0; c < channels; c++) {
				pcm.putShort(s);
			}
		}
		return encode(pcm.array(), sampleRate, channels);
	}
}
