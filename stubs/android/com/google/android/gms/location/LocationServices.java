/*
 * Stand-in for Google Play services' LocationServices: the real one needs the Play services app on
 * the device; this gives the API token and the fused location provider stand-in, so the app's
 * location code runs under Robolectric.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Entry point of the location services.
 */
public final class LocationServices {

    /** Add to a GoogleApiClient to use FusedLocationApi. */
    public static final Api API = new Api();

    /** The device's location. */
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
