/*
 * When run, queries the given LbsLocator with the stored provider name and passes that location to
 * LbsLocator.listener, which must be set.
 */
package com.quarivio.lbs;

final class FixReportThread extends Thread
{
	// constructor
	FixReportThread(LbsLocator ref, String providerName)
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
