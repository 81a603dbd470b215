/*
 * Stand-in for Google Play services maps' Polyline: the real maps library needs the Play services
 * app and AndroidX; this is a line held by the stand-in GoogleMap, so the app's map code runs
 * under Robolectric and its lines can be asserted.
 */
package com.google.android.gms.maps.model;

/**
 * A line on the map, made by GoogleMap.addPolyline.
 */
public final class Polyline {

    private final int mColor;

    /**
     * Stand-in only: made by the stand-in GoogleMap.
     */
    public Polyline(PolylineOptions options) {
        mColor = options.getColor();
    }

    public int getColor() {
        return mColor;
    }
}
