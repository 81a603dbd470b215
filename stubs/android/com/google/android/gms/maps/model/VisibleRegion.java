/*
 * Stand-in for Google Play services maps' VisibleRegion: the real maps library needs the Play
 * services app and AndroidX; this holds the area the stand-in map shows, so the app's map code
 * runs under Robolectric.
 */
package com.google.android.gms.maps.model;

/**
 * The part of the world the map view shows.
 */
public final class VisibleRegion {

    /**
     * The smallest bounds holding the whole view.
     */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
