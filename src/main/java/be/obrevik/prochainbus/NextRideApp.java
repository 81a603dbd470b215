package be.obrevik.prochainbus;

import android.app.Application;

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

    public static final String PARSE_APP_ID = "prochainbus";
    public static final String PARSE_SERVER_URL = System.getProperty("prochainbus.parse.url", "https://parse.api.example/parse/");

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(PARSE_APP_ID)
                .server(PARSE_SERVER_URL)
                .build());
        ParseNotififcationUtils.SuscribeAllPermittedChannels(this);
    }
}
