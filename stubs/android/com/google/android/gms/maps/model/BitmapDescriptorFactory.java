/*
 * Stand-in for Google Play services maps' BitmapDescriptorFactory: the real maps library needs the
 * Play services app and AndroidX; this makes marker icons from drawables so the app's map code
 * runs under Robolectric.
 */
package com.google.android.gms.maps.model;

/**
 * Makes marker icons.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * @param resourceId a drawable resource
     * @return an icon showing that drawable
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
