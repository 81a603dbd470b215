package be.obrevik.prochainbus;

import android.app.Application;

import be.obrevik.prochainbus.network.ApiConstants;
import be.obrevik.prochainbus.utils.ParseNotififcationUtils;

import com.parse.Parse;

/**
 * Application of the app: connects Parse to its server and subscribes the permitted push
 * channels at start.
 */
public class NextRideApp extends Application {

    /**
     * Read by MainActivity: when true, the "what's new" dialog is shown once per new version.
     */
    public static boolean SHOW_NEW_FEATURE = true;

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(ApiConstants.PARSE_APP_ID)
                .server(ApiConstants.PARSE_SERVER_URL)
                .build());
        ParseNotififcationUtils.SuscribeAllPermittedChannels(this);
    }
}
