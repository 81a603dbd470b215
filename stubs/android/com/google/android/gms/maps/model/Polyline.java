/*
 * Stand-in for Google Play services maps' Polyline: the real maps library needs the Play services
 * app and AndroidX; this is a line held by the stand-in GoogleMap, so the app's map code runs
 * under Robolectric and its lines can be asserted.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on the map, made by GoogleMap.addPolyline.
 */
public final class Polyline {

    private final List<LatLng> mPoints;
    private final int mColor;
    private final float mWidth;

    /**
     * Stand-in only: made by the stand-in GoogleMap.
     */
    public Polyline(PolylineOptions options) {
        mPoints = new ArrayList<>(options.getPoints());
        mColor = options.getColor();
        mWidth = options.getWidth();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public int getColor() {
        return mColor;
    }

    public float getWidth() {
        return mWidth;
    }
}
