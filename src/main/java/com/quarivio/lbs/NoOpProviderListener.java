/*
 * ProviderListener that ignores every callback. LocationDelegate uses it when a PendingIntent asks
 * for lbs_provider updates.
 */
package com.quarivio.lbs;

import android.location.Location;

final class NoOpProviderListener implements ProviderListener
{
	// constructor
	NoOpProviderListener(LocationDelegate ref) {}

	// methods
	public final void onLocationUpdate(Location location) {}

	public final void onDisabled(String provider) {}

	public final void onEnabled(String provider) {}
}
