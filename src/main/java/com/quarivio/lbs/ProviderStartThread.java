/*
 * Tells LbsLocator.listener, when set, that lbs_provider is disabled, then stops the GPS source in
 * either case.
 */
package com.quarivio.lbs;

final class ProviderStartThread extends Thread
{
	// methods
	public final void run()
	{
		if (LbsLocator.listener != null) {
			LbsLocator.listener.onDisabled("lbs_provider");
		}
		LbsLocator.stopGpsSource();
		return;
	}
}
