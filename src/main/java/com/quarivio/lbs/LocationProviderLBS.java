package com.quarivio.lbs;

import android.location.Criteria;
import android.location.LocationProvider;

/**
 * A provider as LocationManager.getProvider describes it, shaped like android.location's
 * LocationProvider: "lbs_provider" locates through the network from cells and Wi-Fi with coarse
 * accuracy at medium power; any other name reports what the system provider of that name does.
 */
public class LocationProviderLBS
{
	private final String name;
	private final LocationProvider system;

	public LocationProviderLBS(android.location.LocationManager manager, String name) {
		this.name = name;
		this.system = "lbs_provider".equals(name) ? null : manager.getProvider(name);
	}

	public String getName() {
		return name;
	}

	public boolean requiresNetwork() {
		return system == null || system.requiresNetwork();
	}

	public boolean requiresCell() {
		return system == null || system.requiresCell();
	}

	public int getAccuracy() {
		return system == null ? Criteria.ACCURACY_COARSE : system.getAccuracy();
	}

	public int getPowerRequirement() {
		return system == null ? Criteria.POWER_MEDIUM : system.getPowerRequirement();
	}
}
