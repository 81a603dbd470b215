/*
 * Stand-in for Google Play services maps' OnMapReadyCallback: the real maps library needs the Play
 * services app and AndroidX; the stand-in SupportMapFragment hands its GoogleMap through this, so
 * the app's map code runs under Robolectric.
 */
package com.google.android.gms.maps;

/**
 * Told when the map of a SupportMapFragment can be used.
 */
public interface OnMapReadyCallback {

    /**
     * Called on the main thread once the map's view exists.
     */
    void onMapReady(GoogleMap googleMap);
}
