/*
 * Stand-in for Google Play services maps' BitmapDescriptor: the real maps library needs the Play
 * services app and AndroidX; this names the drawable of a marker icon so the app's map code runs
 * under Robolectric.
 */
package com.google.android.gms.maps.model;

/**
 * The image of a marker, as a drawable resource.
 */
public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /**
     * Stand-in only: the drawable resource this icon shows, used by the stand-in GoogleMap to find
     * which marker a tap falls on.
     */
    public int getResourceId() {
        return mResourceId;
    }
}
