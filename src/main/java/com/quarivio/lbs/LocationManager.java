/*
 * Public entry point shaped like android.location.LocationManager. Every method forwards to
 * LocationDelegate, which passes most calls to the system service and serves the extra
 * lbs_provider through LbsLocator. Constructing an instance initializes the delegate, and the
 * static forwards rely on that, so build one before calling anything.
 */
package com.quarivio.lbs;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

public class LocationManager
{
	public static final String KEY_LOCATION_CHANGED = "location";
	public static final String KEY_PROVIDER_ENABLED = "providerEnabled";
	public static final String KEY_PROXIMITY_ENTERING = "entering";
	public static final String KEY_STATUS_CHANGED = "status";
	public static final String GPS_PROVIDER = "gps";
	public static final String NETWORK_PROVIDER = "network";

	/**
	 * Only the first instance in the process initializes the delegate; later ones share it and
	 * ignore ctx and appKey.
	 */
	public LocationManager(Context ctx, String appKey) {
		this.delegate = LocationDelegate.init(ctx, appKey);
	}

	public boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return LocationDelegate.addStatusListener(listener);
	}

	public void addProximityAlert(double lat, double lon, float radius, long expiration, PendingIntent intent) {
		LocationDelegate.addAlert(lat, lon, radius, expiration, intent);
	}

	public void addTestProvider(String name, boolean hasNetwork, boolean hasSatellite, boolean hasCell,
			boolean hasCost, boolean hasAltitude, boolean hasSpeed, boolean hasBearing, int accuracy,
			int powerRequirement) {
		LocationDelegate.addTestProviderInternal(name, hasNetwork, hasSatellite, hasCell, hasCost, hasAltitude, hasSpeed,
				hasBearing, accuracy, powerRequirement);
	}

	public void clearTestProviderEnabled(String name) {
		LocationDelegate.clearEnabled(name);
	}

	public void clearTestProviderLocation(String name) {
		LocationDelegate.clearLocation(name);
	}

	public void clearTestProviderStatus(String name) {
		LocationDelegate.clearStatus(name);
	}

	/**
	 * Always returns true. Afterwards, lbs_provider last-known lookups query LbsLocator with a
	 * null provider, and creating a new instance does not re-enable them.
	 */
	public boolean exitPepLocation() {
		LocationDelegate.shutdown();
		return true;
	}

	/**
	 * The list always includes lbs_provider.
	 */
	public List getAllProviders() {
		return LocationDelegate.allProviders();
	}

	/**
	 * May return lbs_provider for the one criteria shape that LocationDelegate.bestProvider
	 * matches; null criteria goes to the system.
	 */
	public String getBestProvider(Criteria criteria, boolean enabledOnly) {
		return LocationDelegate.bestProvider(criteria, enabledOnly);
	}

	public GpsStatus getGpsStatus(GpsStatus status) {
		return LocationDelegate.systemGpsStatus(status);
	}

	/**
	 * For lbs_provider, refreshes LbsLocator and then asks it for a location.
	 */
	public Location getLastKnownLocation(String provider) {
		return this.delegate.lastKnownLocation(provider);
	}

	/**
	 * Returns null for a name the system does not know, except lbs_provider.
	 */
	public LocationProviderLBS getProvider(String name) {
		return LocationDelegate.getProvider(name);
	}

	public List getProviders(Criteria criteria, boolean enabledOnly) {
		return LocationDelegate.providersFor(criteria, enabledOnly);
	}

	/**
	 * Includes lbs_provider only when enabledOnly is true.
	 */
	public List getProviders(boolean enabledOnly) {
		return LocationDelegate.providerList(enabledOnly);
	}

	/**
	 * Always true for lbs_provider.
	 */
	public boolean isProviderEnabled(String name) {
		return LocationDelegate.isEnabled(name);
	}

	public void removeGpsStatusListener(GpsStatus.Listener listener) {
		LocationDelegate.removeStatusListener(listener);
	}

	/**
	 * Schedules an LbsLocator listener reset and leaves system registrations untouched.
	 */
	public void removePepUpdates() {
		LocationDelegate.stopPepUpdates();
	}

	public void removeProximityAlert(PendingIntent alert) {
		LocationDelegate.removeAlert(alert);
	}

	public void removeTestProvider(String name) {
		LocationDelegate.removeTestProvider(name);
	}

	/**
	 * Also schedules an LbsLocator listener reset for every intent passed.
	 */
	public void removeUpdates(PendingIntent intent) {
		LocationDelegate.removeIntentUpdates(intent);
	}

	/**
	 * A null listener is ignored.
	 */
	public void removeUpdates(LocationListener listener) {
		LocationDelegate.removeListener(listener);
	}

	/**
	 * For lbs_provider the intent is not registered anywhere; LbsLocator runs with a listener that
	 * ignores updates.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, PendingIntent intent) {
		this.delegate.requestIntentUpdates(provider, minTime, minDistance, intent);
	}

	/**
	 * For lbs_provider, starts LbsLocator with minTime as the interval and minDistance unused.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		this.delegate.requestListenerUpdates(provider, minTime, minDistance, listener);
	}

	/**
	 * Unlike the overload without a Looper, this one drops lbs_provider requests.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener,
			Looper looper) {
		LocationDelegate.requestUpdates(provider, minTime, minDistance, listener, looper);
	}

	/**
	 * Returns false for lbs_provider.
	 */
	public boolean sendExtraCommand(String provider, String command, Bundle extras) {
		return LocationDelegate.sendCommand(provider, command, extras);
	}

	public void setTestProviderEnabled(String name, boolean enabled) {
		LocationDelegate.setTestEnabled(name, enabled);
	}

	public void setTestProviderLocation(String name, Location location) {
		LocationDelegate.setTestLocation(name, location);
	}

	public void setTestProviderStatus(String name, int status, Bundle extras, long updatedAt) {
		LocationDelegate.setTestStatus(name, status, extras, updatedAt);
	}

	/**
	 * Every instance holds the same delegate singleton.
	 */
	private LocationDelegate delegate;
}
