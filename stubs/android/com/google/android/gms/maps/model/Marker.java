/*
 * Stand-in for Google Play services maps' Marker: the real maps library needs the Play services
 * app and AndroidX; this is a marker held by the stand-in GoogleMap, so the app's map code runs
 * under Robolectric and its markers can be asserted.
 */
package com.google.android.gms.maps.model;

import java.util.Map;

/**
 * A marker on the map, made by GoogleMap.addMarker.
 */
public final class Marker {

    private final MarkerOptions mOptions;
    private final Map<Marker, MarkerOptions> mOwner;

    /**
     * Stand-in only: made by the stand-in GoogleMap.
     *
     * @param options what the marker shows
     * @param owner   the map's markers, which this marker leaves on remove()
     */
    public Marker(MarkerOptions options, Map<Marker, MarkerOptions> owner) {
        mOptions = options;
        mOwner = owner;
    }

    /**
     * Takes the marker off its map.
     */
    public void remove() {
        mOwner.remove(this);
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }
}
