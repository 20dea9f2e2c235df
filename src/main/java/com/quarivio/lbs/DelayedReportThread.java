/*
 * Runs on its own thread: asks the given LbsLocator to queryLocation with the stored string and
 * hands the result to LbsLocator.listener, which must be non-null.
 */
package com.quarivio.lbs;

final class DelayedReportThread extends Thread
{
	// constructor
	DelayedReportThread(LbsLocator callback, String recipient) {
		this.callback = callback;
		this.report = recipient;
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
