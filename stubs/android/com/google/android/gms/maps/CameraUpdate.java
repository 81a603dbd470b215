/*
 * Stand-in for Google Play services maps' CameraUpdate: the real maps library needs the Play
 * services app and AndroidX; this is a camera move the stand-in GoogleMap applies, so the app's
 * map code runs under Robolectric.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move: either to a given position, or to the view of some bounds with a padding. Made
 * by CameraUpdateFactory.
 */
public final class CameraUpdate {

    private final CameraPosition mPosition;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        mPosition = position;
        mBounds = bounds;
        mPadding = padding;
    }

    /**
     * @param width   map view width in pixels
     * @param height  map view height in pixels
     * @param density pixels per dp
     * @return the camera after this move
     * @throws IllegalStateException for bounds when the view, less its padding, has no size yet
     */
    CameraPosition apply(int width, int height, float density) {
        if (mBounds == null) {
            return mPosition;
        }
        int spaceX = width - 2 * mPadding;
        int spaceY = height - 2 * mPadding;
        if (spaceX <= 0 || spaceY <= 0) {
            throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet");
        }
        double west = Projection.toWorldX(mBounds.southwest.longitude);
        double east = Projection.toWorldX(mBounds.northeast.longitude);
        double north = Projection.toWorldY(mBounds.northeast.latitude);
        double south = Projection.toWorldY(mBounds.southwest.latitude);
        // The zoom at which the bounds just fill the space (infinite for a single point; the map
        // keeps zoom levels within its limits).
        double scale = Math.min(spaceX / (east - west), spaceY / (south - north));
        double zoom = Math.log(scale / Projection.worldSize(0, density)) / Math.log(2);
        LatLng center = new LatLng(Projection.toLatitude((north + south) / 2),
                Projection.toLongitude((west + east) / 2));
        return new CameraPosition(center, (float) zoom, 0, 0);
    }
}
