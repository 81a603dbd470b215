package be.obrevik.prochainbus.network;

import android.content.Context;

import be.obrevik.prochainbus.models.otp.ResponseOTP;
import be.obrevik.prochainbus.models.otp.transit.StopList;
import be.obrevik.prochainbus.utils.AuthenticationUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crash.FirebaseCrash;

/**
 * Manage the API Calls to the trip planner (OTP): the stops of an area and the plans.
 */
public final class NextRideOtpApiRequests implements Response.ErrorListener, Response.Listener {

    private static NextRideOtpApiRequests mInstance;
    private Context mContext;
    private NextRideOtpApiListener mListener;

    private NextRideOtpApiRequests(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Return the Instance if exist, or create a new instance.
     *
     * @param context context to use for the instance.
     * @return the Instance for the Object wanted
     */
    public static synchronized NextRideOtpApiRequests getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NextRideOtpApiRequests(context);
        }
        return mInstance;
    }

    /**
     * Set the listener that gets the answers. The instance is shared, so the last listener set
     * gets them all.
     *
     * @param listener listener added
     */
    public void setListener(NextRideOtpApiListener listener) {
        mListener = listener;
    }

    /**
     * Request the stops inside a rectangle; the answer is a {@link StopList}.
     *
     * @param neLat latitude of the north-east corner
     * @param neLng longitude of the north-east corner
     * @param swLat latitude of the south-west corner
     * @param swLng longitude of the south-west corner
     */
    public void GetStopsInBounds(double neLat, double neLng, double swLat, double swLng) {
        String request = ApiConstants.OTP_BASE_URL + ApiConstants.OTP_TRANSIT_ENDPOINT + "/stopsInRectangle" +
                ApiConstants.OTP_QUESTION_MARK + "lowerLeftLat=" + swLat + ApiConstants.OTP_COMMERCIAL_AND +
                "lowerLeftLon=" + swLng + ApiConstants.OTP_COMMERCIAL_AND + "upperRightLat=" + neLat +
                ApiConstants.OTP_COMMERCIAL_AND + "upperRightLon=" + neLng;
        FirebaseCrash.log(request);

        GsonRequest getRequest = new GsonRequest(request, StopList.class, AuthenticationUtils.getBasicAuthHeader(), this, this);
        NetworkCallerSingleton.getInstance(mContext).addRequestToQueue(getRequest);
    }

    /**
     * Request the itineraries between two points; the answer is a {@link ResponseOTP}.
     *
     * @param fromLat  latitude of the start
     * @param fromLng  longitude of the start
     * @param toLat    latitude of the end
     * @param toLng    longitude of the end
     * @param date     date of the trip, MM-dd-yyyy
     * @param time     time of the trip, HH:mm
     * @param arriveBy true when the time is the arrival time, false for the departure time
     */
    public void GetPlan(double fromLat, double fromLng, double toLat, double toLng, String date, String time, boolean arriveBy) {
        String request = ApiConstants.OTP_BASE_URL + ApiConstants.OTP_PLAN_ENDPOINT +
                ApiConstants.OTP_QUESTION_MARK + ApiConstants.OTP_FROM_PARAM + fromLat + "," + fromLng +
                ApiConstants.OTP_COMMERCIAL_AND + ApiConstants.OTP_TO_PARAM + toLat + "," + toLng +
                ApiConstants.OTP_COMMERCIAL_AND + ApiConstants.OTP_DATE_PARAM + date +
                ApiConstants.OTP_COMMERCIAL_AND + ApiConstants.OTP_TIME_PARAM + time +
                ApiConstants.OTP_COMMERCIAL_AND + ApiConstants.OTP_OTHERS_PARAM;
        if (arriveBy) {
            request += ApiConstants.OTP_COMMERCIAL_AND + ApiConstants.OTP_ARRIVED_BY;
        }
        FirebaseCrash.log(request);

        GsonRequest getRequest = new GsonRequest(request, ResponseOTP.class, AuthenticationUtils.getBasicAuthHeader(), this, this);
        NetworkCallerSingleton.getInstance(mContext).addRequestToQueue(getRequest);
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
     * Simple callback to get the answers of the trip planner.
     */
    public interface NextRideOtpApiListener {
        void onResponse(Object response);
    }
}
