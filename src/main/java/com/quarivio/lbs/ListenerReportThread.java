/*
 * On its own thread, queries the given LbsLocator with the stored string and delivers the location
 * to LbsLocator.wifiListener, which must be non-null.
 */
package com.quarivio.lbs;

final class ListenerReportThread extends Thread
{
	// constructor
	ListenerReportThread(LbsLocator callback, String provider) {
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
