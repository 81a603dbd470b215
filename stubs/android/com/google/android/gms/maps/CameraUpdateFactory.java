/*
 * Stand-in for Google Play services maps' CameraUpdateFactory: the real maps library needs the
 * Play services app and AndroidX; this makes camera moves for the stand-in GoogleMap, so the app's
 * map code runs under Robolectric.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes camera moves.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * @return a move to that camera position
     */
    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition, null, 0);
    }

    /**
     * @param padding pixels left free on each side of the view
     * @return a move centring the bounds at the largest zoom showing all of them, with no bearing
     * or tilt; the map view must be laid out when it is applied
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, bounds, padding);
    }
}
