/*
 * Callbacks for location updates and provider enable or disable notices; the implementers here
 * either forward them or ignore them.
 */
package com.quarivio.lbs;

import android.location.Location;

interface ProviderListener
{
	// interface methods
	public abstract void onDisabled(String provider);
	public abstract void onEnabled(String provider);
	public abstract void onLocationUpdate(Location location);
}
