/*
 * Manages the device's Parse push subscriptions: one channel for the language, one per transit
 * provider and one per favourite route. The public entry points decide whether to subscribe or
 * unsubscribe. Every change funnels into ParseSuscribeOrUnsuscribe, which starts a background
 * request and only logs the outcome. Subscribing everything reads the default shared preferences:
 * the language channel is always joined, each provider channel follows its own key, and the
 * favourite route channels follow "PUSH_NOTIF_YOUR_LINES", with all keys defaulting to true.
 * Unsubscribing everything ignores those preferences.
 */
package be.obrevik.prochainbus.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import be.obrevik.prochainbus.models.nextride.Path;
import be.obrevik.prochainbus.models.nextride.Paths;

import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.util.Locale;

public final class ParseNotififcationUtils {

   /*
    * List of PUSH Parse channels.
    * The channel are segmented to maximize user control on what they want to receive.
    */
    public static final String PARSE_PUSH_CHANNEL_STIB = "a-STIB";
    public static final String PARSE_PUSH_CHANNEL_TEC_BW = "a-TEC-BW";
    public static final String PARSE_PUSH_CHANNEL_TEC_CH = "a-TEC-CH";
    public static final String PARSE_PUSH_CHANNEL_TEC_HT = "a-TEC-HT";
    public static final String PARSE_PUSH_CHANNEL_TEC_LU = "a-TEC-LU";
    public static final String PARSE_PUSH_CHANNEL_TEC_LV = "a-TEC-LV";
    public static final String PARSE_PUSH_CHANNEL_TEC_NA = "a-TEC-NA";
    private static Context mContext;


    /**
     * When the "PUSH_NOTIF" preference (default true) is off, nothing changes at all; it does not
     * unsubscribe, so channels joined earlier stay joined.
     */
    public static void SuscribeAllPermittedChannels(Context context)
    {
        Boolean syncConnPref = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PUSH_NOTIF", true);
        if(syncConnPref)
        {
            SuscribeAllChannels(context);
        }
    }

    /**
     * Switches every channel at once without checking "PUSH_NOTIF", unlike
     * SuscribeAllPermittedChannels; a null flag throws NullPointerException when unboxed.
     */
    public static void SuscribeOrUnsuscribeAllChannels(Context c, Boolean suscribe) {
        if(suscribe)
        {
            SuscribeAllChannels(c);
        }
        else
        {
            UnsuscribeAllChannels(c);
        }
    }

    public static void SuscribeOrUnsuscribeToChannel(String channel, Boolean suscribe) {
        ParseSuscribeOrUnsuscribe(channel, suscribe);
    }

    /**
     * Provider channels whose preference is false are actively unsubscribed here, so this call
     * also brings existing subscriptions in line with the current settings.
     */
    private static void SuscribeAllChannels(Context context) {
        SuscribeLocalizableChannel();
        SuscribeProviderGlobalChannels(context);
        SuscribeOrUnsuscribeToFavoriteChannels(context, PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PUSH_NOTIF_YOUR_LINES", true));
    }

    public static void SuscribeOrUnsuscribeToFavoriteChannels(Context context, Boolean suscribe) {
        // Get the favorite routes
        Paths object = FavoritesUtils.getFavorites(context);
        // Without a favorites file or its paths, no route channel is touched.
        if(object != null && object.getPaths() != null) {
            for (Path path : object.getPaths()) {
                // A null route on a path would throw here; two favourites on the same route send
                // the same request twice.
                SuscribeOrUnsuscribeToFavoriteChannel(path.getRoute().getRouteId(),suscribe);
            }
        }
    }

    public static void SuscribeOrUnsuscribeToFavoriteChannel(String route_id, Boolean suscribe) {
        // The character class drops only single and double quotes, colons, parentheses and spaces,
        // e.g. "12 (A)" becomes "12A" and the channel "r-12A"; a null route_id throws
        // NullPointerException.
        String cleanedRouteId = (route_id.replaceAll("['\":)( ]","")); // Sanitize the channel name
        ParseSuscribeOrUnsuscribe("r-"+cleanedRouteId,suscribe);
    }

    private static void UnsuscribeAllChannels(Context context) {
        UnsuscribeLocalizableChannel();
        UnsuscribeProviderGlobalChannels();
        SuscribeOrUnsuscribeToFavoriteChannels(context, false);
    }

    /**
     * Unsubscribes every provider whatever the preferences say.
     */
    private static void UnsuscribeProviderGlobalChannels() {
        ParseSuscribeOrUnsuscribe(PARSE_PUSH_CHANNEL_STIB, false);
        ParseSuscribeOrUnsuscribe(PARSE_PUSH_CHANNEL_TEC_BW, false);
        ParseSuscribeOrUnsuscribe(PARSE_PUSH_CHANNEL_TEC_CH, false);
        ParseSuscribeOrUnsuscribe(PARSE_PUSH_CHANNEL_TEC_HT, false);
        ParseSuscribeOrUnsuscribe(PARSE_PUSH_CHANNEL_TEC_LV, false);
        ParseSuscribeOrUnsuscribe(PARSE_PUSH_CHANNEL_TEC_LU, false);
        ParseSuscribeOrUnsuscribe(PARSE_PUSH_CHANNEL_TEC_NA, false);
    }

    private static void SuscribeProviderGlobalChannels(Context context) {
        SharedPreferences sharedPref  = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean syncConnPref = sharedPref.getBoolean("PUSH_NOTIF_STIB" , true);
        ParseSuscribeOrUnsuscribe(PARSE_PUSH_CHANNEL_STIB, syncConnPref);

        syncConnPref = sharedPref.getBoolean("PUSH_NOTIF_TEC_BW" , true);
        ParseSuscribeOrUnsuscribe(PARSE_PUSH_CHANNEL_TEC_BW, syncConnPref);

        syncConnPref = sharedPref.getBoolean("PUSH_NOTIF_TEC_CH" , true);
        ParseSuscribeOrUnsuscribe(PARSE_PUSH_CHANNEL_TEC_CH, syncConnPref);

        syncConnPref = sharedPref.getBoolean("PUSH_NOTIF_TEC_HT" , true);
        ParseSuscribeOrUnsuscribe(PARSE_PUSH_CHANNEL_TEC_HT, syncConnPref);

        syncConnPref = sharedPref.getBoolean("PUSH_NOTIF_TEC_LU" , true);
        ParseSuscribeOrUnsuscribe(PARSE_PUSH_CHANNEL_TEC_LU, syncConnPref);

        syncConnPref = sharedPref.getBoolean("PUSH_NOTIF_TEC_LV" , true);
        ParseSuscribeOrUnsuscribe(PARSE_PUSH_CHANNEL_TEC_LV, syncConnPref);

        syncConnPref = sharedPref.getBoolean("PUSH_NOTIF_TEC_NA" , true);
        ParseSuscribeOrUnsuscribe(PARSE_PUSH_CHANNEL_TEC_NA, syncConnPref);
    }


    private static void SuscribeLocalizableChannel() {
        // The channel is the default locale's language code at call time, e.g. "fr", so
        // unsubscribing after a locale change targets the new language rather than the one joined
        // earlier.
        ParseSuscribeOrUnsuscribe(Locale.getDefault().getLanguage(), true);
    }

    private static void UnsuscribeLocalizableChannel() {
        ParseSuscribeOrUnsuscribe(Locale.getDefault().getLanguage(), false);
    }

    /**
     * Returns at once while Parse works in the background; failures are only logged, with no retry
     * and nothing reported to the caller.
     */
    private static void ParseSuscribeOrUnsuscribe(String channel, Boolean suscribe)
    {
        if(suscribe)
        {
            ParsePush.subscribeInBackground(channel, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Log.d("com.parse.push", "successfully subscribed to the " + channel + " channel.");
                    } else {
                        Log.e("com.parse.push", "failed to subscribe for push for " + channel, e);
                    }
                }
            });
        }
        else
        {
            ParsePush.unsubscribeInBackground(channel, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Log.d("com.parse.push", "successfully unsubscribed to the " + channel + " channel.");
                    } else {
                        Log.e("com.parse.push", "failed to subscribe for push for " + channel, e);
                    }
                }
            });
        }
    }
}
