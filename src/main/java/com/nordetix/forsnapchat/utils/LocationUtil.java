/*
 * Reads the device's last known position and turns coordinates into a country code or city name
 * with the platform Geocoder. The position comes from GPS first, then from the network provider.
 * Both lookups share one helper that returns the first match or null; on null, the callers fall
 * back to the default locale's country or to an empty string.
 */
package com.nordetix.forsnapchat.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LocationUtil {

	/**
	 * 最后一次定位的经纬度，键为 "latitude" 和 "longitude"
	 * 
	 * @return null when there is no known location
	 */
	public static HashMap<String, Double> getLocationMap(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			// Only enabled providers are asked; a missing location permission is caught and
			// treated as no location.
			if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location == null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (location == null) {
			return null;
		}
		HashMap<String, Double> map = new HashMap<String, Double>();
		map.put("latitude", location.getLatitude());
		map.put("longitude", location.getLongitude());
		return map;
	}

	/**
	 * 国家代码，取不到时用系统语言的国家
	 */
	public static String getCountryId(Context context, double lat, double lon) {
		Address address = getAddress(context, lat, lon);
		if (address != null && address.getCountryCode() != null) {
			return address.getCountryCode();
		}
		// The default locale's country can itself be empty when the locale has no region.
		return Locale.getDefault().getCountry();
	}

	/**
	 * 城市名，取不到时为 ""
	 */
	public static String getCityName(Context context, double lat, double lon) {
		Address address = getAddress(context, lat, lon);
		if (address != null && address.getLocality() != null) {
			return address.getLocality();
		}
		return "";
	}

	private static Address getAddress(Context context, double lat, double lon) {
		try {
			Geocoder geocoder = new Geocoder(context, Locale.getDefault());
			// This blocks during the lookup; any failure, such as no geocoding backend, is caught
			// below and ends in null.
			List<Address> list = geocoder.getFromLocation(lat, lon, 1);
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
