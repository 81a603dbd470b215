/*
 * Stand-in for Google Play services maps' LatLng: the real maps library needs the Play services
 * app and AndroidX; this plain value lets the app's map code run under Robolectric.
 */
package com.google.android.gms.maps.model;

/**
 * A latitude and longitude in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * @param latitude  latitude in degrees
     * @param longitude longitude in degrees
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
