package com.ralnenix.mp3;

/**
 * What MP3.init or GetInforegain found in a block of an mp3 file: where its first frame starts
 * and that frame's facts (the player takes the bit rate as constant), and the block sizes the
 * player reads and decodes with. A block with no frame gives sample rate 0 and head size -1.
 */
public class Mp3Info {

	int smpRate, bsRate, numChannels, pcmBufSize;
	int headSize = -1;

	/** Bytes that must be left in the input for a whole frame: the largest is 1441. */
	public static int getMinBufSize() {
		return 2048;
	}

	/** Bytes read from the file at a time. */
	public static int getMainBufSize() {
		return 8192;
	}

	/** Bytes dropped when the input holds no frame; less than the least input MP3.decode sees. */
	public static int getFindFramSkipSize() {
		return 1024;
	}

	/** Samples per second. */
	public int getSmpRate() {
		return smpRate;
	}

	/** Bits per second. */
	public int getBsRate() {
		return bsRate;
	}

	public int getNumChannels() {
		return numChannels;
	}

	/** Offset of the first frame in the block, e.g. past an ID3v2 tag. */
	public int getHeadSize() {
		return headSize;
	}

	/** Bytes of 16-bit PCM that one frame decodes to. */
	public int getPcmBufSize() {
		return pcmBufSize;
	}
}
