/*
 * Stand-in for Google Play services' GoogleApiClient: the real one needs the Play services app on
 * the device; this one connects at once (reported on the main thread, as the real client reports
 * asynchronously), so the app's location code runs under Robolectric.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of the APIs it was built with. connect() always succeeds: onConnected follows on the
 * main thread unless disconnect() comes first. The client never fails or gets suspended, so the
 * failure listener is never called.
 */
public final class GoogleApiClient {

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context mContext;
    private final List<Api> mApis;
    private final List<ConnectionCallbacks> mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mState = DISCONNECTED;

    private GoogleApiClient(Context context, List<Api> apis, List<ConnectionCallbacks> callbacks) {
        mContext = context;
        mApis = apis;
        mCallbacks = callbacks;
    }

    /**
     * Starts connecting, unless connecting or connected already; the callbacks' onConnected is
     * called on the main thread.
     */
    public void connect() {
        if (mState != DISCONNECTED) {
            return;
        }
        mState = CONNECTING;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState == CONNECTING) {
                    mState = CONNECTED;
                    for (ConnectionCallbacks callbacks : mCallbacks) {
                        callbacks.onConnected(null);
                    }
                }
            }
        });
    }

    /**
     * Drops the connection, or the connection under way.
     */
    public void disconnect() {
        mState = DISCONNECTED;
    }

    public boolean isConnected() {
        return mState == CONNECTED;
    }

    /**
     * @return whether the client is connected and was built with that API
     */
    public boolean hasConnectedApi(Api api) {
        return isConnected() && mApis.contains(api);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Told when the client connects.
     */
    public interface ConnectionCallbacks {

        /**
         * @param connectionHint extra data from the services; null here
         */
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /**
     * Told when the client fails to connect.
     */
    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Builds a client.
     */
    public static final class Builder {

        private final Context mContext;
        private final List<Api> mApis = new ArrayList<>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        /**
         * Accepted and never called: the stand-in always connects.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mApis, mCallbacks);
        }
    }
}
