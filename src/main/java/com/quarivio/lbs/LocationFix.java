/*
 * Value holding one GPS reading's time, latitude and longitude, filled in by LocationCallback.
 * Time starts at 0 and the coordinates at 0.0; the constructor argument is not kept.
 */
package com.quarivio.lbs;

final class LocationFix
{
	// constructor
	public LocationFix(GpsSource bridge) {
		this.time = 0;
	}

	// getters & setters
	public final double getLatitude() {
		return latitude;
	}

	public final void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public final void setTime(long time)
	{
		this.time = time;
	}

	public final double getLongitude()
	{
		return longitude;
	}

	public final void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public final long getTime()
	{
		return this.time;
	}
	
	private double latitude;
	private double longitude;
	private long time;
}
