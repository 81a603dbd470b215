/*
 * Stand-in for Google Play services' ConnectionResult: the real one comes with the Play services
 * client library, which needs the Play services app; the stand-in GoogleApiClient never fails to
 * connect, so this only gives OnConnectionFailedListener its type.
 */
package com.google.android.gms.common;

/**
 * Why a connection to Google Play services failed.
 */
public final class ConnectionResult {
}
