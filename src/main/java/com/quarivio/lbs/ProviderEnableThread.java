/*
 * Tells LbsLocator.listener that lbs_provider is enabled; the listener must be non-null when this
 * runs.
 */
package com.quarivio.lbs;

final class ProviderEnableThread extends Thread
{
	// methods
	public final void run()
	{
		LbsLocator.listener.onEnabled("lbs_provider");
		return;
	}
}
