package com.weldelin.yash;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder in the tests: it finds the two street names below, and no address for a
 * position. (Robolectric's own waits five seconds for a service that never answers a name.)
 */
@Implements(Geocoder.class)
public class ShadowPlacesGeocoder {
    /** Within Fresh Mart's delivery radius. */
    public static final String NEAR_FRESH_MART = "Brigade Road";
    /** Beyond every store's delivery radius. */
    public static final String FAR_AWAY = "Nandi Hills";
    /** The thread that looked up a name last. */
    public static Thread nameLookupThread;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>();
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        nameLookupThread = Thread.currentThread();
        List<Address> found = new ArrayList<>();
        if (locationName.equals(NEAR_FRESH_MART) || locationName.equals(FAR_AWAY)) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(locationName.equals(NEAR_FRESH_MART) ? 12.9719 : 13.3702);
            address.setLongitude(locationName.equals(NEAR_FRESH_MART) ? 77.6070 : 77.6835);
            found.add(address);
        }
        return found;
    }
}
