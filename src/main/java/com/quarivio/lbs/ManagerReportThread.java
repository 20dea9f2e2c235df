/*
 * When run, asks the owning LbsLocator for a location for the stored provider name and hands it to
 * LbsLocator.listener, which must be non-null.
 */
package com.quarivio.lbs;

final class ManagerReportThread extends Thread
{
	// constructor
	ManagerReportThread(LbsLocator owner, String providerName) {
		this.owner = owner;
		this.report = providerName;
	}

	// methods
	public final void run()
	{
		LbsLocator.listener.onLocationUpdate(this.owner.queryLocation(this.report));
	}

	// members
	private LbsLocator owner;
	private final String report;
}
