/*
 * Stand-in for Firebase crash reporting: the real library needs Google Play services and sends to
 * Firebase servers, which this app is not set up for; this writes logs and reports to
 * android.util.Log, so the app's code runs under Robolectric.
 */
package com.google.firebase.crash;

import android.util.Log;

/**
 * Crash report logging, to the device log under the tag FirebaseCrash.
 */
public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    /**
     * Logs a message that would go with the next crash report.
     */
    public static void log(String message) {
        Log.i(TAG, message);
    }

    /**
     * Reports a non-fatal error.
     */
    public static void report(Throwable throwable) {
        Log.e(TAG, "Reported error", throwable);
    }
}
