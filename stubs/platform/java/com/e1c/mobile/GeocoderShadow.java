package com.e1c.mobile;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the device's geocoding service under Robolectric: a shadow of Geocoder, named in
 * robolectric.properties, answering from the places it holds.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {
	public static final List<Address> places = new ArrayList<>();

	@Implementation
	protected static boolean isPresent() {
		return !places.isEmpty();
	}

	/** The nearest places first. */
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// Unlike Geocoder, which throws IllegalArgumentException for a latitude outside -90..90 or
		// a longitude outside -180..180, this checks no range.
		List<Address> found = new ArrayList<>(places);
		found.sort(Comparator.comparingDouble(place -> Math.hypot(place.getLatitude() - latitude, place.getLongitude() - longitude)));
		return found.subList(0, Math.min(maxResults, found.size()));
	}

	/** The places whose feature name or an address line contains the name. */
	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> found = new ArrayList<>();
		for (Address place : places) {
			boolean match = place.getFeatureName() != null && place.getFeatureName().contains(locationName);
			for (int i = 0; i <= place.getMaxAddressLineIndex(); i++)
				match |= place.getAddressLine(i).contains(locationName);
			if (match && found.size() < maxResults)
				found.add(place);
		}
		return found;
	}
}
