/*
 * GPS listener that GpsSource registers to keep GpsSource.lastFix current. Each non-null location
 * becomes a new LocationFix with its time, latitude and longitude, and that fix replaces the
 * previous one. Disabling the provider, or a status of 0 or 1, clears the fix; a null location or
 * any other status leaves it unchanged.
 */
package com.quarivio.lbs;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationCallback implements LocationListener
{
	// constructor
	LocationCallback(GpsSource ref) {
		this.owner = ref;
	}

	// methods
	public final void onLocationChanged(Location location)
	{
		if (location != null) {
			double lat = location.getLatitude();
			double lon = location.getLongitude();
			LocationFix fix = new LocationFix(this.owner);
			fix.setTime(location.getTime());
			fix.setLatitude(lat);
			fix.setLongitude(lon);
			GpsSource.lastFix = fix;
		}
		return;
	}

	public final void onProviderDisabled(String provider)
	{
		GpsSource.lastFix = null;
		return;
	}

	public final void onProviderEnabled(String provider)
	{
		return;
	}

	public final void onStatusChanged(String provider, int status, Bundle extras)
	{
		if ((status == 0) || (status == 1)) {
			GpsSource.lastFix = null;
		}
		return;
	}

	// members
	private GpsSource owner;
}
