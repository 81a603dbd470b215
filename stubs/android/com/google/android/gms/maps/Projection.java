/*
 * Stand-in for Google Play services maps' Projection: the real maps library needs the Play
 * services app and AndroidX; this maps screen pixels to coordinates in Web-Mercator terms from the
 * stand-in map's camera and view size, so the app's map code runs under Robolectric.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Turns screen points of the map view into coordinates and back, for one camera and view size.
 * The world is a Web-Mercator square of 256 dp at zoom 0, doubling with each zoom level; the
 * camera target is the view's centre and the bearing turns the map clockwise. Tilt is not drawn.
 * The world does not wrap around.
 */
public final class Projection {

    /** Web-Mercator latitude limit, in degrees. */
    private static final double MAX_LATITUDE = 85.05112878;

    private final double mCenterX;
    private final double mCenterY;
    private final double mScale;
    private final double mBearing;
    private final int mWidth;
    private final int mHeight;

    /**
     * @param camera  the map camera
     * @param width   view width in pixels
     * @param height  view height in pixels
     * @param density pixels per dp
     */
    Projection(CameraPosition camera, int width, int height, float density) {
        mCenterX = toWorldX(camera.target.longitude);
        mCenterY = toWorldY(camera.target.latitude);
        mScale = worldSize(camera.zoom, density);
        mBearing = Math.toRadians(camera.bearing);
        mWidth = width;
        mHeight = height;
    }

    /**
     * @return the coordinates under the view pixel
     */
    public LatLng fromScreenLocation(Point point) {
        double dx = point.x - mWidth / 2.0;
        double dy = point.y - mHeight / 2.0;
        double cos = Math.cos(mBearing);
        double sin = Math.sin(mBearing);
        double x = mCenterX + (dx * cos - dy * sin) / mScale;
        double y = mCenterY + (dx * sin + dy * cos) / mScale;
        return new LatLng(toLatitude(y), toLongitude(x));
    }

    /**
     * @return the view pixel showing the coordinates
     */
    public Point toScreenLocation(LatLng location) {
        double wx = (toWorldX(location.longitude) - mCenterX) * mScale;
        double wy = (toWorldY(location.latitude) - mCenterY) * mScale;
        double cos = Math.cos(mBearing);
        double sin = Math.sin(mBearing);
        return new Point((int) Math.round(mWidth / 2.0 + wx * cos + wy * sin),
                (int) Math.round(mHeight / 2.0 - wx * sin + wy * cos));
    }

    /**
     * @return the area the view shows: the bounds of its four corners
     */
    public VisibleRegion getVisibleRegion() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(fromScreenLocation(new Point(0, 0)));
        builder.include(fromScreenLocation(new Point(mWidth, 0)));
        builder.include(fromScreenLocation(new Point(0, mHeight)));
        builder.include(fromScreenLocation(new Point(mWidth, mHeight)));
        return new VisibleRegion(builder.build());
    }

    /**
     * @return the width of the whole world in pixels at that zoom
     */
    static double worldSize(double zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    /**
     * @return the longitude as a fraction of the world's width, 0 at 180 W
     */
    static double toWorldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /**
     * @return the latitude as a fraction of the world's height, 0 at the top
     */
    static double toWorldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double toLongitude(double x) {
        return Math.max(0, Math.min(1, x)) * 360 - 180;
    }

    static double toLatitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * Math.max(0, Math.min(1, y))))));
    }
}
