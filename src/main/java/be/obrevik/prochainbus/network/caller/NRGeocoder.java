package be.obrevik.prochainbus.network.caller;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import be.obrevik.prochainbus.activities.MainActivity;

import java.io.IOException;
import java.util.List;

/**
 * Turns a typed address into positions with the device's geocoder, off the main thread, and hands
 * the addresses found to the main activity.
 */
public class NRGeocoder {

    /**
     * Most addresses asked for one query.
     */
    private static final int MAX_RESULTS = 5;

    private Activity mActivity;

    /**
     * The last query's task, cancelled when a new query comes so that only its addresses arrive.
     */
    private AsyncTask<Void, Void, List<Address>> mTask;

    /**
     * @param activity activity getting the results; only a MainActivity gets them
     */
    public NRGeocoder(Activity activity) {
        mActivity = activity;
    }

    /**
     * Geocode the query in the background. The addresses, or null when the geocoder fails, go to
     * MainActivity.FireGeocoderResult on the main thread.
     *
     * @param query address typed
     */
    public void AsyncGeocode(final String query) {
        if (mTask != null) {
            mTask.cancel(false);
        }
        mTask = new AsyncTask<Void, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Void... params) {
                try {
                    return new Geocoder(mActivity).getFromLocationName(query, MAX_RESULTS);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Address> addresses) {
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).FireGeocoderResult(addresses);
                }
            }
        };
        mTask.execute();
    }
}
