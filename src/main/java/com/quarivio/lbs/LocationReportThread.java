/*
 * On its own thread, asks the given LbsLocator for a location for the stored string and passes it
 * to LbsLocator.wifiListener.
 */
package com.quarivio.lbs;

final class LocationReportThread extends Thread
{
	LocationReportThread(LbsLocator ref, String recipient) {
		this.callback = ref;
		this.report = recipient;
	}

	@Override
	public final void run()
	{
		LbsLocator.wifiListener.onLocationUpdate(this.callback.queryLocation(this.report));
	}

	private LbsLocator callback;
	private final String report;
}
