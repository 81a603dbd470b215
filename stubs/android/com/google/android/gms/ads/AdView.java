/*
 * Stand-in for Google Mobile Ads' AdView: the real SDK needs Google Play services and an ad
 * server, and no ads are served to this app (unpaid); this view shows nothing, so the app's
 * layouts and ad code run under Robolectric.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An ad banner that never gets an ad: it draws nothing and wraps to no size.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Asks for an ad; none is served, so the view stays empty.
     */
    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }
}
