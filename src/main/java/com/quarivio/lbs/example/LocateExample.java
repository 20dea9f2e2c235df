package com.quarivio.lbs.example;

import android.content.Context;
import android.location.Location;

import com.quarivio.lbs.LocationManager;

/**
 * The location library in short: a LocationManager made with the app key the location service
 * gave, asked for the position its server finds for the cells and Wi-Fi around the device.
 */
public class LocateExample {

	public static Location locate(Context context) {
		LocationManager manager = new LocationManager(context, "YOUR_APP_KEY");
		Location location = manager.getLastKnownLocation("lbs_provider");
		System.out.println(location == null ? "lbs_provider: no position"
				: "lbs_provider: " + location.getLatitude() + ", " + location.getLongitude() + " ±" + location.getAccuracy() + " m");
		return location;
	}
}
