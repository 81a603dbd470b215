/*
 * Stand-in for Google Play services maps' CameraPosition: the real maps library needs the Play
 * services app and AndroidX; this plain value is the camera the stand-in GoogleMap keeps, so the
 * app's map code runs under Robolectric.
 */
package com.google.android.gms.maps.model;

/**
 * Where the map camera looks: its target, zoom level, tilt and bearing (degrees clockwise from
 * north).
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    /**
     * Builds a camera position; values not set are zero.
     */
    public static final class Builder {

        private LatLng mTarget;
        private float mZoom;
        private float mTilt;
        private float mBearing;

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public Builder tilt(float tilt) {
            mTilt = tilt;
            return this;
        }

        public Builder bearing(float bearing) {
            mBearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(mTarget, mZoom, mTilt, mBearing);
        }
    }
}
