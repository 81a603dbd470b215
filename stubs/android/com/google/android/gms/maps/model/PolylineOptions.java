/*
 * Stand-in for Google Play services maps' PolylineOptions: the real maps library needs the Play
 * services app and AndroidX; this describes a line for the stand-in GoogleMap so the app's map
 * code runs under Robolectric.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a line to draw on the map: its points, colour (ARGB) and width in pixels.
 */
public final class PolylineOptions {

    private final List<LatLng> mPoints = new ArrayList<>();
    private int mColor = 0xff000000;
    private float mWidth = 10;

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }

    /**
     * Appends the points, in order, to the line.
     */
    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            mPoints.add(point);
        }
        return this;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getColor() {
        return mColor;
    }

    public float getWidth() {
        return mWidth;
    }
}
