package be.obrevik.prochainbus.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Singleton for whole app, keep only one instace for the NetworkCaller
 */
public class NetworkCallerSingleton {

    private static NetworkCallerSingleton mInstance;
    private static Context mContext;

    private RequestQueue mRequestQueue;


    private NetworkCallerSingleton(Context context) {
        mContext = context.getApplicationContext();
        mRequestQueue = getRequestQueue();
    }

    /**
     * Get instance if exist, create a new one if no exist.
     *
     * @param context parent on who the singleton will be create
     * @return instance to get the Singleton
     */
    public static synchronized NetworkCallerSingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetworkCallerSingleton(context);
        }
        return mInstance;
    }

    /**
     * Return the Queue of Android Volley.
     *
     * @return Queue of requests.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Cancel the requests matching the filter.
     *
     * @param filter filter selecting the requests to be canceled
     */
    public void cancelAll(RequestQueue.RequestFilter filter) {
        mRequestQueue.cancelAll(filter);
    }

    /**
     * Add the request to the queue.
     *
     * @param req request to add in the queue
     */
    public <T> void addRequestToQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
