/*
 * Static backing for the public LocationManager. It forwards calls to the system location service
 * and adds a provider named lbs_provider that LbsLocator serves. init must run first, since it
 * stores the system service and the LbsLocator backend that almost every other method reads. For
 * lbs_provider, listener requests start LbsLocator through a ListenerAdapter, and last-known
 * lookups refresh and then query the backend. List, best-provider and enabled queries add or
 * accept that name, and other names pass to the system unchanged.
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

final class LocationDelegate
{
	// delegate methods
	protected static GpsStatus systemGpsStatus(GpsStatus status) {
		return systemManager.getGpsStatus(status);
	}

	/**
	 * Only the first call builds the instance, sets enabled and looks up the backend and the
	 * system service. Later calls return that instance and ignore their arguments, even after
	 * shutdown.
	 */
	protected static LocationDelegate init(Context context, String appKey) {
		LocationDelegate delegate;
		if (instance == null) {
			delegate = new LocationDelegate();
			instance = delegate;
			enabled = true;
			backend = LbsLocator.getInstance(context, appKey);
			systemManager = (android.location.LocationManager)context.getSystemService("location");
			// A GPS scan is triggered only when LbsLocator.getInstance returned a backend.
			if ((backend != null) && (backend != null)) {
				LbsLocator.triggerGpsScan();
			}
		}
		return instance;
	}

	/**
	 * lbs_provider is chosen only when criteria asks for accuracy 2 and power 2, with altitude,
	 * bearing, speed and cost all not required. For example, the same criteria with bearing
	 * required goes to the system. enabledOnly is not applied to lbs_provider.
	 */
	protected static String bestProvider(Criteria criteria, boolean enabledOnly) {
		String best;
		// Null criteria is passed straight to the system service.
		if (criteria == null) {
			best = systemManager.getBestProvider(criteria, enabledOnly);
		}
		else {
			int accuracy = criteria.getAccuracy();
			int power = criteria.getPowerRequirement();
			boolean noAltitude = criteria.isAltitudeRequired() == false;
			boolean noBearing = criteria.isBearingRequired() == false;
			boolean freeCost = criteria.isCostAllowed() == false;
			boolean noSpeed = criteria.isSpeedRequired() == false;
			if ((accuracy == 2) && (power == 2) && (noAltitude == true) && (noBearing == true) && (freeCost == true) && (noSpeed == true)) {
				best = "lbs_provider";
			}
			else {
				best = systemManager.getBestProvider(criteria, enabledOnly);
			}
		}
		return best;
	}

	/**
	 * lbs_provider is appended only when enabledOnly is true; with false the list comes from the
	 * system alone.
	 */
	protected static List providerList(boolean enabledOnly) {
		List providers;
		providers = (List)systemManager.getProviders(enabledOnly);
		if (enabledOnly == true) {
			providers.add("lbs_provider");
		}
		return providers;
	}

	/**
	 * Afterwards lastKnownLocation queries the backend with a null provider. The backend and
	 * instance are kept, so a later init does not set enabled back to true.
	 */
	protected static void shutdown() {
		enabled = false;
		if (backend != null) {
			LbsLocator.shutdown();
		}
		return;
	}

	protected static void addAlert(double lat, double lon, float radius, long expiration, PendingIntent alert) {
		systemManager.addProximityAlert(lat, lon, radius, expiration, alert);
		return;
	}

	protected static void removeAlert(PendingIntent intent) {
		systemManager.removeProximityAlert(intent);
		return;
	}

	/**
	 * A null listener is ignored. If LbsLocator's current listener is a ListenerAdapter wrapping
	 * this exact object, an LbsLocator listener reset is scheduled. The system removal runs in
	 * both cases.
	 */
	protected static void removeListener(LocationListener listener) {
		if (listener != null) {
			if ((LbsLocator.listener instanceof ListenerAdapter) && (((ListenerAdapter)LbsLocator.listener).listener == listener)) {
				LbsLocator.scheduleListenerReset();
			}
			systemManager.removeUpdates(listener);
		}
		return;
	}

	protected static void setCurrentProvider(String provider) {
		currentProvider = provider;
		return;
	}

	protected static void setTestStatus(String provider, int status, Bundle extras, long when) {
		systemManager.setTestProviderStatus(provider, status, extras, when);
		return;
	}

	/**
	 * This overload drops lbs_provider requests without registering anything; only
	 * requestListenerUpdates hands them to LbsLocator.
	 */
	protected static void requestUpdates(String provider, long minTime, float minDistance,
			LocationListener listener, Looper looper) {
		if ("lbs_provider".equals(provider) != true) {
			systemManager.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
		}
		return;
	}

	protected static void setTestLocation(String provider, Location location) {
		systemManager.setTestProviderLocation(provider, location);
		return;
	}

	protected static void setTestEnabled(String provider, boolean enabled) {
		systemManager.setTestProviderEnabled(provider, enabled);
		return;
	}

	protected static void addTestProviderInternal(String provider, boolean requiresNetwork, boolean requiresSatellite,
			boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed,
			boolean supportsBearing, int powerRequirement, int accuracy) {
		systemManager.addTestProvider(provider, requiresNetwork, requiresSatellite, requiresCell, hasMonetaryCost,
				supportsAltitude, supportsSpeed, supportsBearing, powerRequirement, accuracy);
		return;
	}

	protected static boolean addStatusListener(GpsStatus.Listener listener) {
		return systemManager.addGpsStatusListener(listener);
	}

	/**
	 * Returns false for lbs_provider without calling the system.
	 */
	protected static boolean sendCommand(String provider, String command, Bundle extras) {
		boolean success;
		if ("lbs_provider".equals(provider) != true) {
			success = systemManager.sendExtraCommand(provider, command, extras);
		}
		else {
			success = false;
		}
		return success;
	}

	/**
	 * lbs_provider is appended to every result.
	 */
	protected static List allProviders() {
		List providers;
		providers = (List)systemManager.getAllProviders();
		providers.add("lbs_provider");
		return providers;
	}

	/**
	 * Applies the same criteria test as bestProvider, but asks the system first, even for null
	 * criteria, and appends lbs_provider to that list on a match.
	 */
	protected static List providersFor(Criteria criteria, boolean enabledOnly) {
		List providers;
		int accuracy;
		int power;
		boolean noAltitude;
		boolean noBearing;
		boolean freeCost;
		boolean noSpeed;
		int addLbs;
		providers = (List)systemManager.getProviders(criteria, enabledOnly);
		if (criteria != null) {
			accuracy = criteria.getAccuracy();
			power = criteria.getPowerRequirement();
			noAltitude = criteria.isAltitudeRequired() == false;
			noBearing = criteria.isBearingRequired() == false;
			freeCost = criteria.isCostAllowed() == false;
			noSpeed = criteria.isSpeedRequired() == false;
			if ((accuracy == 2) && (power == 2) && (noAltitude == true) && (noBearing == true) && (freeCost == true) && (noSpeed == true)) {
				addLbs = 1;
			}
			else {
				addLbs = 0;
			}
		}
		else {
			addLbs = 0;
		}
		if (addLbs != 0) {
			providers.add("lbs_provider");
		}
		return providers;
	}

	/**
	 * Schedules an LbsLocator listener reset for any intent, whether or not it asked for
	 * lbs_provider, before the system removal.
	 */
	protected static void removeIntentUpdates(PendingIntent intent) {
		LbsLocator.scheduleListenerReset();
		systemManager.removeUpdates(intent);
		return;
	}

	protected static void removeStatusListener(GpsStatus.Listener listener) {
		systemManager.removeGpsStatusListener(listener);
		return;
	}

	protected static void clearEnabled(String provider) {
		systemManager.clearTestProviderEnabled(provider);
		return;
	}

	/**
	 * Touches only LbsLocator; system registrations stay in place.
	 */
	protected static void stopPepUpdates() {
		LbsLocator.scheduleListenerReset();
		return;
	}

	protected static void clearLocation(String provider) {
		systemManager.clearTestProviderLocation(provider);
		return;
	}

	protected static void clearStatus(String provider) {
		systemManager.clearTestProviderStatus(provider);
		return;
	}

	/**
	 * lbs_provider is always wrapped, without asking the system service about it.
	 */
	protected static LocationProviderLBS getProvider(String name) {
		LocationProviderLBS provider;
		provider = new LocationProviderLBS(systemManager, name);
		// other providers are only wrapped when the system knows them
		if (("lbs_provider".equals(name) != true) && (systemManager.getProvider(name) == null)) {
			return null;
		}
		return provider;
	}

	/**
	 * lbs_provider is reported enabled even after shutdown has cleared the enabled flag.
	 */
	protected static boolean isEnabled(String provider) {
		if ("lbs_provider".equals(provider) == true) {
			return true;
		}
		else {
			return systemManager.isProviderEnabled(provider);
		}
	}

	protected static void removeTestProvider(String provider) {
		systemManager.removeTestProvider(provider);
		return;
	}

	// delegate methods (instance part)
	protected final void requestListenerUpdates(String provider, long minTime, float minDistance,
			LocationListener listener) {
		LocateConfig config;
		// For lbs_provider, minTime becomes the LocateConfig interval and minDistance is not used.
		if ("lbs_provider".equals(provider) == true) {
			config = new LocateConfig();
			config.setInterval(minTime);
			LbsLocator.startLocating(config, new ListenerAdapter(this, listener));
		}
		else {
			systemManager.requestLocationUpdates(provider, minTime, minDistance, listener);
		}
		return;
	}
	
	/**
	 * For lbs_provider, while enabled it refreshes the backend and then queries it with the name
	 * stored by setCurrentProvider, which is null until set. After shutdown it queries with null.
	 * It returns null when no backend was obtained.
	 */
	protected final Location lastKnownLocation(String provider) {
		Location result;
		String currentProvider;
		if ("lbs_provider".equals(provider) != true) {
			result = systemManager.getLastKnownLocation(provider);
		}
		else {
			if (enabled == true) {
				if (backend != null) {
					backend.refresh();
				}
				currentProvider = LocationDelegate.currentProvider;
			}
			else {
				currentProvider = null;
			}
			result = (backend != null) ? backend.queryLocation(currentProvider) : null;
		}
		return result;
	}

	/**
	 * For lbs_provider, LbsLocator gets a NoOpProviderListener with minTime as the interval; the
	 * PendingIntent and minDistance are not passed on.
	 */
	protected final void requestIntentUpdates(String provider, long minTime, float minDistance,
			PendingIntent intent) {
		LocateConfig config;
		if ("lbs_provider".equals(provider) != true) {
			systemManager.requestLocationUpdates(provider, minTime, minDistance, intent);
		} else {
			config = new LocateConfig();
			config.setInterval(minTime);
			LbsLocator.registerListener(config, new NoOpProviderListener(this));
		}
		return;
	}

	// constructor
	private LocationDelegate() {	}

	// members
	private static LocationDelegate instance;
	/**
	 * Set only by setCurrentProvider and read only by lastKnownLocation.
	 */
	private static String currentProvider;
	private static LbsLocator backend;
	/**
	 * Set to true by the first init and to false by shutdown.
	 */
	private static boolean enabled = false;
	private static android.location.LocationManager systemManager;
}
