/*
 * When run, asks the given LbsLocator for a location for the stored provider name and passes it to
 * LbsLocator.listener, which must be set.
 */
package com.quarivio.lbs;

final class StartupReportThread extends Thread
{
	// constructor
	StartupReportThread(LbsLocator ref, String providerName)
	{
		this.callback = ref;
		this.report = providerName;
	}

	// methods
	public final void run()
	{
		LbsLocator.listener.onLocationUpdate(this.callback.queryLocation(this.report));
	}

	// members
	private LbsLocator callback;
	private final String report;
}
