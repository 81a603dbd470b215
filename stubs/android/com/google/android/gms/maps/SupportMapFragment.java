/*
 * Stand-in for Google Play services maps' SupportMapFragment: the real one needs the Play services
 * app and is built on AndroidX, not on the support library this app uses; this support-library
 * Fragment shows a plain FrameLayout and hands out a stand-in GoogleMap, so the app's map code
 * runs under Robolectric.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A fragment showing a map. The map lives as long as the fragment, across its views.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();
    private final ArrayList<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        mMap.setView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : mPendingCallbacks) {
            deliver(callback);
        }
        mPendingCallbacks.clear();
    }

    /**
     * Hands the map to the callback on the main thread, after this call returns and once the
     * fragment's view exists.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() == null) {
            mPendingCallbacks.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }
}
