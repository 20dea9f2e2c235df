package com.ralnenix.mac;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in (see README) for the decoder of the maker's own "mac" audio format, which no package
 * serves: the plainest format PlayMacEngine can play. A 14-byte header, big-endian: "MAC1",
 * sample rate (4 bytes), channels (2), frame size in bytes (4); then frames of that size, each
 * 16-bit little-endian PCM that decodes on its own. stubs/ MacFiles writes such files.
 */
public class Macdecode {

	static final int HEAD_SIZE = 14;

	/** Reads the header and leaves the stream at the first frame. */
	public MacInfo init(FileInputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		MacInfo info = new MacInfo();
		int magic = data.readInt(), rate = data.readInt(), channels = data.readShort(), frame = data.readInt();
		if (magic == 0x4d414331 && rate > 0 && (channels == 1 || channels == 2) && frame > 0
				&& frame % (2 * channels) == 0) {
			info.smpRate = rate;
			info.numChannels = channels;
			info.bsRate = rate * 16 * channels;
			info.macBufSize = info.pcmBufSize = frame;
		}
		return info;
	}

	/** Decodes one frame; returns the PCM bytes written. */
	public int decode(byte[] frame, byte[] pcmOut) {
		int n = Math.min(frame.length, pcmOut.length);
		System.arraycopy(frame, 0, pcmOut, 0, n);
		return n;
	}
}
