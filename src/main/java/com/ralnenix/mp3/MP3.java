package com.ralnenix.mp3;

import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * MP3 (MPEG audio layer III) decoder of PlayMp3Engine. It finds the frames itself and hands each
 * one on to JLayer, which keeps what a frame borrows from the ones before it.
 */
public class MP3 {

	private final Feed feed = new Feed();
	private Bitstream bitstream;
	private Decoder decoder;

	/** The first frame of a file, given its first block: past an ID3v2 tag if there is one. */
	public Mp3Info init(byte[] block) {
		int start = 0;
		if (block.length >= 10 && block[0] == 'I' && block[1] == 'D' && block[2] == '3') {
			start = 10 + ((block[6] & 0x7f) << 21 | (block[7] & 0x7f) << 14 | (block[8] & 0x7f) << 7 | block[9] & 0x7f);
			if ((block[5] & 0x10) != 0) {
				start += 10; // footer
			}
		}
		return find(block, start);
	}

	/** The first frame anywhere in a later block of the file. */
	public Mp3Info GetInforegain(byte[] block) {
		return find(block, 0);
	}

	/** A frame is taken where its header is followed by another one, or by the block's end. */
	private static Mp3Info find(byte[] b, int from) {
		Mp3Info info = new Mp3Info();
		for (int o = from; o + 4 <= b.length; o++) {
			int len = frameLength(b, o);
			if (len > 0 && (o + len + 4 > b.length || frameLength(b, o + len) > 0)) {
				int version = version(b[o + 1]);
				info.headSize = o;
				info.smpRate = Header.frequencies[version][b[o + 2] >> 2 & 3];
				info.bsRate = Header.bitrates[version][2][b[o + 2] >> 4 & 15];
				info.numChannels = (b[o + 3] >> 6 & 3) == 3 ? 1 : 2;
				info.pcmBufSize = (version == 1 ? 1152 : 576) * 2 * info.numChannels;
				break;
			}
		}
		return info;
	}

	/** JLayer's index of the MPEG version in a header's second byte. */
	private static int version(byte b) {
		int v = b >> 3 & 3;
		return v == 3 ? Header.MPEG1 : v == 2 ? Header.MPEG2_LSF : Header.MPEG25_LSF;
	}

	/** Length of the layer III frame whose header starts at b[o], or 0 if none starts there. */
	private static int frameLength(byte[] b, int o) {
		if (o + 4 > b.length || (b[o] & 0xff) != 0xff || (b[o + 1] & 0xe6) != 0xe2 || (b[o + 1] & 0x18) == 0x08) {
			return 0;
		}
		int version = version(b[o + 1]), rate = b[o + 2] >> 2 & 3;
		int bitRate = Header.bitrates[version][2][b[o + 2] >> 4 & 15];
		if (rate == 3 || bitRate == 0) {
			return 0;
		}
		return (version == 1 ? 144 : 72) * bitRate / Header.frequencies[version][rate] + (b[o + 2] >> 1 & 1);
	}

	/**
	 * Decodes the first whole frame in in into 16-bit little-endian PCM. Returns {PCM bytes,
	 * input bytes used (any bytes before the frame too)}; {0, -1} when no frame starts in in, and
	 * {0, n} when the frame starting at n does not end in it.
	 */
	public int[] decode(byte[] in, byte[] pcmOut) {
		for (int o = 0; o + 4 <= in.length; o++) {
			int len = frameLength(in, o);
			if (len == 0) {
				continue;
			}
			if (o + len > in.length) {
				return new int[] { 0, o > 0 ? o : -1 };
			}
			return new int[] { decodeFrame(in, o, len, pcmOut), o + len };
		}
		return new int[] { 0, -1 };
	}

	private int decodeFrame(byte[] in, int offset, int len, byte[] pcmOut) {
		feed.set(in, offset, len);
		try {
			if (bitstream == null) {
				bitstream = new Bitstream(feed);
				decoder = new Decoder();
			}
			SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(bitstream.readFrame(), bitstream);
			bitstream.closeFrame();
			short[] pcm = samples.getBuffer();
			int n = Math.min(samples.getBufferLength(), pcmOut.length / 2);
			for (int i = 0; i < n; i++) {
				pcmOut[2 * i] = (byte) pcm[i];
				pcmOut[2 * i + 1] = (byte) (pcm[i] >> 8);
			}
			return 2 * n;
		} catch (Exception e) {
			// a damaged frame: start afresh at the next one
			Destroy();
			return 0;
		}
	}

	public void Destroy() {
		bitstream = null;
		decoder = null;
	}

	/** Hands JLayer one frame at a time: its Bitstream reads on from this one stream. */
	private static class Feed extends InputStream {
		private byte[] data;
		private int pos, end;

		void set(byte[] data, int offset, int len) {
			this.data = data;
			pos = offset;
			end = offset + len;
		}

		@Override
		public int read() {
			return pos < end ? data[pos++] & 0xff : -1;
		}

		@Override
		public int read(byte[] b, int off, int len) {
			if (pos >= end) {
				return -1;
			}
			int n = Math.min(len, end - pos);
			System.arraycopy(data, pos, b, off, n);
			pos += n;
			return n;
		}
	}
}
