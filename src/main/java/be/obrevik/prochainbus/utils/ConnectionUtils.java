package be.obrevik.prochainbus.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection, and of which kind.
 */
public final class ConnectionUtils {

    /**
     * @param context context giving the connectivity service
     * @return true when the active network is connected
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Kind of the current connection, as the partner posts API takes it.
     *
     * @param context context giving the connectivity service
     * @return "wifi", "mobile" for any other connected network, or "none"
     */
    public static String GetCurrentConnectivity(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
