package be.obrevik.prochainbus.utils;

/**
 * A class to Hold the permission usage state for the live long of the app.
 */
public class PermissionUtils {

    public static final int START_LOCATION_KEY_CODE = 111;
    /**
     * Static and false at start, so it resets whenever the process restarts.
     */
    public static Boolean LOCATION_GRANTED = false;
}
