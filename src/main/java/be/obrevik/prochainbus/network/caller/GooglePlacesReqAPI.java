package be.obrevik.prochainbus.network.caller;

import android.content.Context;

import be.obrevik.prochainbus.models.googleplaces.PlaceDetails;
import be.obrevik.prochainbus.models.googleplaces.PlaceResponse;
import be.obrevik.prochainbus.network.ApiConstants;
import be.obrevik.prochainbus.network.GsonRequest;
import be.obrevik.prochainbus.network.NetworkCallerSingleton;
import be.obrevik.prochainbus.utils.AuthenticationUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crash.FirebaseCrash;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Manage the API Calls to the Google Places web service: place search and place details.
 */
public final class GooglePlacesReqAPI implements Response.ErrorListener, Response.Listener {

    private static GooglePlacesReqAPI mInstance;
    private Context mContext;
    private GooglePlacesReqAPIListener mListener;

    private GooglePlacesReqAPI(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Return the Instance if exist, or create a new instance.
     *
     * @param context context to use for the instance.
     * @return the Instance for the Object wanted
     */
    public static synchronized GooglePlacesReqAPI getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GooglePlacesReqAPI(context);
        }
        return mInstance;
    }

    /**
     * Set the listener that gets the answers. The instance is shared, so the last listener set
     * gets them all.
     *
     * @param listener listener added
     */
    public void setListener(GooglePlacesReqAPIListener listener) {
        mListener = listener;
    }

    /**
     * Search the places matching a text, near a position; the answer is a {@link PlaceResponse}.
     *
     * @param query text typed
     * @param lat   latitude of the position
     * @param lng   longitude of the position
     */
    public void SearchPlaces(String query, double lat, double lng) {
        String request = ApiConstants.PLACES_BASE_URL + ApiConstants.PLACES_AUTOCOMPLETE + "?input=" + encode(query) + "&location=" + lat + "," + lng;
        FirebaseCrash.log(request);

        // Cancel pending searches before sending the new one, so no older answer comes after it
        NetworkCallerSingleton.getInstance(mContext).cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getUrl().contains(ApiConstants.PLACES_AUTOCOMPLETE);
            }
        });

        GsonRequest getRequest = new GsonRequest(request, PlaceResponse.class, AuthenticationUtils.getBasicAuthHeader(), this, this);
        NetworkCallerSingleton.getInstance(mContext).addRequestToQueue(getRequest);
    }

    /**
     * Request the details of a place, with its position; the answer is a {@link PlaceDetails}.
     *
     * @param placeId id of the place, from a search
     */
    public void SearchDetails(String placeId) {
        String request = ApiConstants.PLACES_BASE_URL + ApiConstants.PLACES_DETAILS + "?placeid=" + encode(placeId);
        FirebaseCrash.log(request);

        GsonRequest getRequest = new GsonRequest(request, PlaceDetails.class, AuthenticationUtils.getBasicAuthHeader(), this, this);
        NetworkCallerSingleton.getInstance(mContext).addRequestToQueue(getRequest);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * A failed request is handed to the listener as its answer, so it knows the request ended.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (mListener != null)
            mListener.onResponse(error);
    }

    @Override
    public void onResponse(Object response) {
        if (mListener != null)
            mListener.onResponse(response);
    }

    /**
     * Simple callback to get the answers of the Places web service.
     */
    public interface GooglePlacesReqAPIListener {
        void onResponse(Object response);
    }
}
