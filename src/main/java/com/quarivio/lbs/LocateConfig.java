package com.quarivio.lbs;

/**
 * The update interval of a listener for "lbs_provider", in seconds, as LbsLocator.handleTick
 * compares it with the seconds since the last locate (30 per poll).
 */
final class LocateConfig
{
	private long minInterval;

	/** minTime of requestLocationUpdates: a fix once new scans are in and minTime has passed. */
	final void setInterval(long minTimeMs) {
		minInterval = minTimeMs / 1000;
	}

	final long getMinInterval() {
		return minInterval;
	}

	/** Past twice minTime a fix is sent even without new scans. */
	final long getMaxInterval() {
		return 2 * minInterval;
	}

	/** Mode 0: any scan since the last locate will do; nothing asks for the stricter modes. */
	final int getMode() {
		return 0;
	}
}
