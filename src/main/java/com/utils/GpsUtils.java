/*
 * Saves the device position into preferences through save, first from a cached fix and then from
 * one fresh fix. The fresh fix arrives later on the main looper. PerfHelper must already be set
 * up. getDistance is separate and takes longitude before latitude for each point.
 */
package com.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.tellevan.app.ShareApplication;

public class GpsUtils {

	/**
	 * Stores the last known fix as p_location_yes/p_location_long/p_location_la and asks for one
	 * fresh fix, stored the same way. Without location permission nothing is stored.
	 */
	public static void getLocation() {
		LocationManager lm = (LocationManager) ShareApplication.share.getSystemService(Context.LOCATION_SERVICE);
		try {
			// The first enabled provider that has a cached fix wins, in list order, not the newest
			// fix.
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null) {
					save(l);
					break;
				}
			}
			// An empty Criteria accepts any provider; true limits the choice to enabled ones. A
			// null result, when none is enabled, skips the fresh fix.
			String best = lm.getBestProvider(new Criteria(), true);
			if (best != null) {
				lm.requestSingleUpdate(best, new LocationListener() {
					@Override
					public void onLocationChanged(Location l) {
						save(l);
					}
				}, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
		}
	}

	private static void save(Location l) {
		PerfHelper.setInfo("p_location_long", String.valueOf(l.getLongitude()));
		PerfHelper.setInfo("p_location_la", String.valueOf(l.getLatitude()));
		// The flag is written after both coordinates, so a reader that sees it set finds values
		// present.
		PerfHelper.setInfo("p_location_yes", true);
	}

	/** Great-circle distance in metres (haversine). */
	public static Double getDistance(double lng1, double lat1, double lng2, double lat2) {
		// For two points 1 degree of latitude apart on one meridian, a is sin²(0.5°) and the
		// result is about 111195 m.
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		// Capping at 1 keeps rounding from pushing asin past its domain, which would give NaN for
		// nearly opposite points.
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
