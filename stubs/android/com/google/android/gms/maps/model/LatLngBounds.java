/*
 * Stand-in for Google Play services maps' LatLngBounds: the real maps library needs the Play
 * services app and AndroidX; this keeps the two corners so the app's map code runs under
 * Robolectric. Bounds never cross the 180th meridian here.
 */
package com.google.android.gms.maps.model;

/**
 * A rectangle in latitude and longitude, given by its south-west and north-east corners.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * @param southwest south-west corner
     * @param northeast north-east corner
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * Builds the smallest bounds holding every included point.
     */
    public static final class Builder {

        private double mSouth = Double.POSITIVE_INFINITY;
        private double mWest = Double.POSITIVE_INFINITY;
        private double mNorth = Double.NEGATIVE_INFINITY;
        private double mEast = Double.NEGATIVE_INFINITY;

        /**
         * Widens the bounds to hold the point.
         */
        public Builder include(LatLng point) {
            mSouth = Math.min(mSouth, point.latitude);
            mNorth = Math.max(mNorth, point.latitude);
            mWest = Math.min(mWest, point.longitude);
            mEast = Math.max(mEast, point.longitude);
            return this;
        }

        /**
         * @throws IllegalStateException when no point was included
         */
        public LatLngBounds build() {
            if (mSouth > mNorth) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
        }
    }
}
