/*
 * Stand-in for Google Mobile Ads' AdRequest: the real SDK needs Google Play services and an ad
 * server, and no ads are served to this app; this lets the app's ad code run under Robolectric.
 */
package com.google.android.gms.ads;

/**
 * A request for an ad, with no targeting.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an ad request.
     */
    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
