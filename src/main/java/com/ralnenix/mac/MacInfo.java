package com.ralnenix.mac;

/**
 * What Macdecode.init read from the header of a mac file. A header it does not know gives bit
 * rate 0, which PlayMacEngine takes for a file it cannot play.
 */
public class MacInfo {

	int smpRate, numChannels, bsRate, macBufSize, pcmBufSize;

	/** Samples per second. */
	public int getSmpRate() {
		return smpRate;
	}

	public int getNumChannels() {
		return numChannels;
	}

	/** Bits of file per second of sound. */
	public int getBsRate() {
		return bsRate;
	}

	/** Bytes before the first frame. */
	public int getHeadSize() {
		return Macdecode.HEAD_SIZE;
	}

	/** Bytes of one frame in the file. */
	public int getMacBufSize() {
		return macBufSize;
	}

	/** Bytes of 16-bit PCM that one frame decodes to. */
	public int getPcmBufSize() {
		return pcmBufSize;
	}
}
