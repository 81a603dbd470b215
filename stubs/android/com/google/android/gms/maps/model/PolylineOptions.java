/*
 * Stand-in for Google Play services maps' PolylineOptions: the real maps library needs the Play
 * services app and AndroidX; this describes a line for the stand-in GoogleMap so the app's map
 * code runs under Robolectric.
 */
package com.google.android.gms.maps.model;

/**
 * Describes a line to draw on the map; the stand-in keeps only its colour (ARGB), as nothing is drawn.
 */
public final class PolylineOptions {

    private int mColor = 0xff000000;

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public int getColor() {
        return mColor;
    }
}
