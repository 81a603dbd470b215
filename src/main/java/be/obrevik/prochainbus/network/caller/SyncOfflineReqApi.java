package be.obrevik.prochainbus.network.caller;

import android.content.Context;

import be.obrevik.prochainbus.models.nextride.OfflinePicksResponse;
import be.obrevik.prochainbus.network.NextRideAPIRequests;

import com.android.volley.VolleyError;

/**
 * Fetches, day by day, the departures of the entries saved for offline use. Each answer comes back
 * with the entry and the day it was asked for.
 */
public final class SyncOfflineReqApi {

    private static SyncOfflineReqApi mInstance;
    private Context mContext;
    private SyncOfflineReqApiListener mListener;

    private SyncOfflineReqApi(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Return the Instance if exist, or create a new instance.
     *
     * @param context context to use for the instance.
     * @return the Instance for the Object wanted
     */
    public static synchronized SyncOfflineReqApi getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SyncOfflineReqApi(context);
        }
        return mInstance;
    }

    /**
     * Set the listener that gets the answers. The instance is shared, so the last listener set
     * gets them all.
     *
     * @param listener listener added
     */
    public void setListener(SyncOfflineReqApiListener listener) {
        mListener = listener;
    }

    /**
     * Request the departures of one day for the stop, route and direction of an offline entry.
     *
     * @param resp        offline entry to fetch
     * @param day         day wanted, yyyyMMdd
     * @param dateInMilli the same day in milliseconds, handed back with the answer
     */
    public void APIRestGetPickForOffline(final OfflinePicksResponse resp, String day, long dateInMilli) {
        // One API client per request, so each answer is matched with its own entry.
        NextRideAPIRequests api = new NextRideAPIRequests(mContext);
        api.setOfflineListener(new NextRideAPIRequests.NextRideOfflinePicksApiListener() {
            @Override
            public void onResponse(Object response, long dateInMilli) {
                if (mListener != null)
                    mListener.onResponse(resp, dateInMilli, response);
            }

            @Override
            public void onError(VolleyError error) {
                if (mListener != null)
                    mListener.error();
            }
        });
        api.APIRestGetPickForOffline(resp.stop.getId(), resp.route.getRouteId(),
                resp.direction.getDirectionName(), resp.direction.getDirectionId(), day, dateInMilli);
    }

    /**
     * Callback of the offline requests.
     */
    public interface SyncOfflineReqApiListener {
        void onResponse(OfflinePicksResponse resp, long date, Object response);

        void error();
    }
}
