/*
 * Stand-in for Google Play services' Api: the real one comes with the Play services client
 * library, which needs the Play services app; this names an API a stand-in GoogleApiClient is
 * built with (LocationServices.API), so the app's location code runs under Robolectric.
 */
package com.google.android.gms.common.api;

/**
 * An API a GoogleApiClient can be built with.
 */
public final class Api {
}
