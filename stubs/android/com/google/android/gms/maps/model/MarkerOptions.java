/*
 * Stand-in for Google Play services maps' MarkerOptions: the real maps library needs the Play
 * services app and AndroidX; this describes a marker for the stand-in GoogleMap so the app's map
 * code runs under Robolectric.
 */
package com.google.android.gms.maps.model;

/**
 * Describes a marker to add to the map: position, title, icon and the point of the icon (anchor,
 * as fractions of its width and height) that sits on the position. The default anchor is the
 * middle of the icon's bottom edge.
 */
public final class MarkerOptions {

    private LatLng mPosition;
    private String mTitle;
    private BitmapDescriptor mIcon;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1.0f;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    /**
     * @param u horizontal fraction of the icon, 0 left to 1 right
     * @param v vertical fraction of the icon, 0 top to 1 bottom
     */
    public MarkerOptions anchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }
}
