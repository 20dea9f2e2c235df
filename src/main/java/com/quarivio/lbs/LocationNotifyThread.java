/*
 * Thread body that queries the given LbsLocator with the stored provider string and reports the
 * location to LbsLocator.wifiListener, which must be set.
 */
package com.quarivio.lbs;

final class LocationNotifyThread extends Thread
{
	// constructor
	LocationNotifyThread(LbsLocator callback, String provider) {
		this.callback = callback;
		this.report = provider;
	}

	// methods
	public final void run()
	{
		LbsLocator.wifiListener.onLocationUpdate(this.callback.queryLocation(this.report));
	}

	// members
	private LbsLocator callback;
	private final String report;
}
