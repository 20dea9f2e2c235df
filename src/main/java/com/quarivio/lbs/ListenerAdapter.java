/*
 * Wraps a platform LocationListener as a ProviderListener and forwards location, enable and
 * disable callbacks unchanged; the delegate argument is not kept. LocationDelegate.removeListener
 * compares the listener field by identity to recognise its own adapter.
 */
package com.quarivio.lbs;

import android.location.Location;
import android.location.LocationListener;

final class ListenerAdapter implements ProviderListener
{
	// constructor
	ListenerAdapter(LocationDelegate delegate, LocationListener params) {
		this.listener = params;
	}

	// methods
	public final void onLocationUpdate(Location location) {
		listener.onLocationChanged(location);
	}

	public final void onDisabled(String provider) {
		listener.onProviderDisabled(provider);
	}

	public final void onEnabled(String provider) {
		listener.onProviderEnabled(provider);
	}

	// members
	final LocationListener listener;
}
