/*
 * Stand-in for Google Play services maps' UiSettings: the real maps library needs the Play
 * services app and AndroidX; this keeps the switches the app sets, so its map code runs under
 * Robolectric and they can be asserted.
 */
package com.google.android.gms.maps;

/**
 * The map's on-screen controls. The stand-in draws none of them; it keeps what is asked.
 */
public final class UiSettings {

    private boolean mMapToolbarEnabled = true;
    private boolean mZoomControlsEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mMapToolbarEnabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }
}
