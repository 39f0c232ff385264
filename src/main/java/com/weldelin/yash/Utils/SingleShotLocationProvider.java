/*
 * Requests one location fix and hands it to a callback as a plain latitude and longitude pair. The
 * listener is registered with a null Looper, so the request has to come from a thread with a
 * looper, such as the main thread, where the callback then runs.
 */
package com.weldelin.yash.Utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Asks an enabled provider, the network one first, for one location fix.
 */
public class SingleShotLocationProvider {

    /**
     * Called at most once per request, and not at all when no provider is enabled.
     */
    public interface LocationCallback {
        void onNewLocationAvailable(GPSCoordinates location);
    }

    /**
     * Callers check the location permission first. With no provider enabled nothing is asked.
     */
    @SuppressWarnings("MissingPermission")
    public static void requestSingleUpdate(Context context, final LocationCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null) {
            return;
        }
        locationManager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Only the coordinates are kept; the fix's accuracy, time and provider are
                // dropped.
                callback.onNewLocationAvailable(new GPSCoordinates(location.getLatitude(), location.getLongitude()));
            }
        }, null);
    }

    public static class GPSCoordinates {
        public double latitude;
        public double longitude;

        public GPSCoordinates(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public String toString() {
            // Latitude 52.5 and longitude 13.4 give "52.5, 13.4".
            return latitude + ", " + longitude;
        }
    }
}
