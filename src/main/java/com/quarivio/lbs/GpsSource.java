/*
 * Keeps one GpsSource and the system location service in static fields. acquire must run first,
 * because every other method reads the service it stores. startGps registers a LocationCallback
 * for GPS updates with no minimum time or distance, and that callback writes lastFix, which
 * getLastFix reads. stopAndClear unregisters the listener and drops the last fix. release
 * unregisters the listener and drops the instance, so the next acquire builds a new one.
 */
package com.quarivio.lbs;

import android.content.Context;
import android.location.LocationListener;

final class GpsSource
{
	// delegate methods
	protected static GpsSource acquire(Context context) {
		if (bridge == null) {
			locationManager = (android.location.LocationManager) context.getSystemService("location");
			bridge = new GpsSource();
		}
		return bridge;
	}

	protected static void stopAndClear() {
		if (listener != null) {
			locationManager.removeUpdates(listener);
		}
		lastFix = null;
		return;
	}

	protected static void release() {
		if (listener != null) {
			locationManager.removeUpdates(listener);
		}
		bridge = null;
		return;
	}

	protected static LocationFix getLastFix() {
		return lastFix;
	}

	// delegate method (instance part)
	protected final void startGps() {
		listener = new LocationCallback(this);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, listener);
		locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	// members
	private static android.location.LocationManager locationManager;
	private static GpsSource bridge;
	static LocationFix lastFix;
	private static LocationListener listener;
}
