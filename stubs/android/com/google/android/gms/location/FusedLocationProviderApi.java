/*
 * Stand-in for Google Play services' fused location provider: the real one needs the Play services
 * app on the device; this reads the device's last known location from LocationManager, so a
 * location set on the device reaches the app under Robolectric; like the real one, it refuses
 * without location permission.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The device's location, through a client connected with LocationServices.API.
 */
public final class FusedLocationProviderApi {

    /** Providers asked, in order, for the last known location. */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER,
            LocationManager.PASSIVE_PROVIDER};

    FusedLocationProviderApi() {
    }

    /**
     * @return the last known location of the first provider that has one, or null
     * @throws IllegalStateException when the client is not connected with LocationServices.API
     * @throws SecurityException when neither fine nor coarse location is granted
     */
    public Location getLastLocation(GoogleApiClient client) {
        if (!client.hasConnectedApi(LocationServices.API)) {
            throw new IllegalStateException("GoogleApiClient is not connected with LocationServices.API");
        }
        Context context = client.getContext();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission");
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }
}
