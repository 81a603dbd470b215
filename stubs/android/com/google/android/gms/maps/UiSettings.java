/*
 * Stand-in for Google Play services maps' UiSettings: the real maps library needs the Play
 * services app and AndroidX; this takes the switches the app sets, so its map code runs under
 * Robolectric.
 */
package com.google.android.gms.maps;

/**
 * The map's on-screen controls. The stand-in draws none of them, so the switches change nothing.
 */
public final class UiSettings {

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
