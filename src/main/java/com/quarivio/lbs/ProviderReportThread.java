/*
 * On its own thread, queries the given LbsLocator with the stored provider name and delivers the
 * result to LbsLocator.wifiListener, which must be non-null.
 */
package com.quarivio.lbs;

final class ProviderReportThread extends Thread
{
	// constructor
	ProviderReportThread(LbsLocator ref, String providerName) {
		this.callback = ref;
		this.report = providerName;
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
