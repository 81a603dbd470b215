/*
 * Stand-in for Google Mobile Ads' MobileAds: the real SDK needs Google Play services and an ad
 * server, and no ads are served to this app; this lets the app's ad code run under Robolectric.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Setup of the ads SDK. There is nothing to set up: no ads are served.
 */
public final class MobileAds {

    private MobileAds() {
    }

    /**
     * @param context       the application context
     * @param applicationId the app's ads application id
     */
    public static void initialize(Context context, String applicationId) {
    }
}
