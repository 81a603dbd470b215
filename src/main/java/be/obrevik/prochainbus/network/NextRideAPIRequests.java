package be.obrevik.prochainbus.network;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import be.obrevik.prochainbus.models.nextride.Agency;
import be.obrevik.prochainbus.models.nextride.Direction;
import be.obrevik.prochainbus.models.nextride.Disruption;
import be.obrevik.prochainbus.models.nextride.DisruptionWrapper;
import be.obrevik.prochainbus.models.nextride.NotificationPOST;
import be.obrevik.prochainbus.models.nextride.PartnerPost;
import be.obrevik.prochainbus.models.nextride.Pick;
import be.obrevik.prochainbus.models.nextride.PicksResponse;
import be.obrevik.prochainbus.models.nextride.RateResponse;
import be.obrevik.prochainbus.models.nextride.Route;
import be.obrevik.prochainbus.models.nextride.SearchResponse;
import be.obrevik.prochainbus.models.nextride.Stop;
import be.obrevik.prochainbus.models.nextride.StopResponse;
import be.obrevik.prochainbus.models.otp.ResponseOTP;
import be.obrevik.prochainbus.utils.AuthenticationUtils;
import be.obrevik.prochainbus.utils.ConnectionUtils;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Manage all the API Calls to NextRide
 */
public final class NextRideAPIRequests implements Response.ErrorListener, Response.Listener {

    private static NextRideAPIRequests mInstance;
    Context mContext;
    NextRideApiListener mListener;
    NextRidePicksApiListener mPicksListener;
    NextRideDisruptionsApiListener mDisruptionsListener;
    NextRideOfflinePicksApiListener mOfflinePicksListener;
    Activity activity;
    Fragment frag;
    eActivity actType;

    /**
     * Basic construtor that take an Activity to have the context.
     *
     * @param _act Activity that need the API
     */
    public NextRideAPIRequests(Activity _act) {
        activity = _act;
        mContext = _act;
    }

    /**
     * Basic construtor that take an Fragment to have the context.
     *
     * @param fragment Fragment that need the API
     */
    public NextRideAPIRequests(Fragment fragment) {
        activity = fragment.getActivity();
        frag = fragment;
        mContext = activity;
    }

    /**
     * Used when we want to have the type of the activity calling it for further process.
     *
     * @param _act          Activity that need the API
     * @param activitycallback enum of the selected activity type
     */
    public NextRideAPIRequests(Activity _act, eActivity activitycallback) {
        activity = _act;
        actType = activitycallback;
        mContext = _act;
    }

    /**
     * Simple constructor to initialize the Singleton.
     *
     * @param context context on which is initialize the instance.
     */
    public NextRideAPIRequests(Context context) {
        mContext = context;
    }

    /**
     * Return the Instance if exist for the NextRideAPI Object, or create a new instance.
     *
     * @param context context to use for the instance.
     * @return the Instance for the Object wanted
     */
    public static synchronized NextRideAPIRequests getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NextRideAPIRequests(context);
        }
        return mInstance;
    }

    /**
     * Set a listener to manage simple API Calls.
     *
     * @param listener listener added
     * @return the NextRideAPI for the daisy chaining in pattern Builder.
     */
    public NextRideAPIRequests setListener(NextRideApiListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Set a listener to manage API Call for the Picks. This Picks are used for the next passage
     * of one Stop.
     *
     * @param listener listener to listen the request.
     */
    public void setPicksListener(NextRidePicksApiListener listener) {
        mPicksListener = listener;
    }

    /**
     * Set a listener to follow the offline picks. These API Calls are isolated from the main picks
     * because they are resolve in background at different times.
     *
     * @param listener object used as listener with override functions.
     */
    public void setOfflineListener(NextRideOfflinePicksApiListener listener) {
        mOfflinePicksListener = listener;
    }

    /**
     * Set a listener to manage API Call for the Disruption display.
     *
     * @param listener listener to listen the request.
     * @return Object in progress of the setup. This is permit to create a daisy chaining.
     */
    public NextRideAPIRequests setDisruptionsListener(NextRideDisruptionsApiListener listener) {
        mDisruptionsListener = listener;
        return this;
    }

    /**
     * Easy function to call API returning search for Stops and Routes.
     *
     * @param _search name or partial name of the element wanted.
     */
    public void APIRestHomeSearch(String _search) {
        APIRestHomeSearch(_search, "stop", -1000, -1000);
        APIRestHomeSearch(_search, "route", -1000, -1000);
    }

    /**
     * Search on route or stop by search on the current location knowing. If the search query is null,
     * this function will return all objects around the geolocation.
     *
     * @param _search Query for the search, can be name, partial name or stop code
     * @param subsection Main query for the selection of Stop, Route or Agency
     * @param lat Latitude of the current geolocation to get result near
     * @param lng Longitude of the current geolocation to get result near
     */
    public void APIRestHomeSearch(String _search, String subsection, double lat, double lng) {
        String request = ApiConstants.APIUrl + ApiConstants.GETSearch;
        request += "/" + subsection;
        if (_search != null) {
            try {
                request += "/" + URLEncoder.encode(_search, "UTF-8").replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (lat != -1000) {
            request += "/lat/" + lat;
        }
        if (lng != -1000) {
            request += "/lng/" + lng;
        }
        request += ApiConstants.JsonExtension;
        FirebaseCrash.log(request);

        // Cancel pending searches of the same subsection before sending the new one
        NetworkCallerSingleton.getInstance(mContext.getApplicationContext()).cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getUrl().contains(ApiConstants.GETSearch + "/" + subsection + "/");
            }
        });

        GsonRequest getRequest = new GsonRequest(request, SearchResponse.class, AuthenticationUtils.getBasicAuthHeader(), this, this);
        NetworkCallerSingleton.getInstance(mContext.getApplicationContext()).addRequestToQueue(getRequest);
    }

    /**
     * Return the stops wrapped around the current Location.
     *
     * @param lat Latitude of the current Location
     * @param lng Longitude of the current Location
     */
    public void APIRestProxSearch(double lat, double lng) {
        String request = ApiConstants.APIUrl + ApiConstants.GETStop;
        request += ApiConstants.GETNear;

        if (lat != -1000) {
            request += "/lat/" + lat;
        }
        if (lng != -1000) {
            request += "/lng/" + lng;
        }
        request += ApiConstants.JsonExtension;
        FirebaseCrash.log(request);

        GsonRequest getRequest = new GsonRequest(request, StopResponse.class, AuthenticationUtils.getBasicAuthHeader(), this, this);
        NetworkCallerSingleton.getInstance(mContext.getApplicationContext()).addRequestToQueue(getRequest);
    }

    /**
     * Return all information about one Stop.
     *
     * @param id id of the stop selected
     */
    public void APIRestGetStopInfo(String id) {
        String request = ApiConstants.APIUrl + ApiConstants.GETStop;
        request += "/" + id;
        request += ApiConstants.JsonExtension;
        FirebaseCrash.log(request);

        GsonRequest getRequest = new GsonRequest(request, Stop.class, AuthenticationUtils.getBasicAuthHeader(), this, this);
        NetworkCallerSingleton.getInstance(mContext.getApplicationContext()).addRequestToQueue(getRequest);
    }

    /**
     * Return variants for a specifc way.
     *
     * @param id         one variant needed on a Direction
     * @param dir_id Current Direction for the request
     */
    public void APIRestGetDirectionInfo(String id, Direction dir_id) {
        String request = ApiConstants.APIUrl + ApiConstants.GETRoute;
        try {
            request += "/" + URLEncoder.encode(id, "utf-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request += ApiConstants.GETDirection + "/" + dir_id.getDirectionId();
        request += ApiConstants.JsonExtension;
        FirebaseCrash.log(request);

        GsonRequest getRequest = new GsonRequest(request, Route.class, AuthenticationUtils.getBasicAuthHeader(), this, this);
        NetworkCallerSingleton.getInstance(mContext.getApplicationContext()).addRequestToQueue(getRequest);
    }

    /**
     * Simple method for picks information with all directions.
     *
     * @param idStop id of the stop wanted
     * @param idLine id of the route used
     * @param date   date of the next ride
     * @param type   enum of the type used
     */
    public void APIRestGetPicksInfo(String idStop, String idLine, String date, eTypePickSearch type) {
        APIRestGetPicksInfo(idStop, idLine, date, type, "-1", -1, -1);
    }

    /**
     * If dir_name is selected, will return only result about one direction for this route.
     *
     * @param idStop id of the stop wanted
     * @param idLine id of the route used
     * @param date   date of the next ride
     * @param type   enum of the type used
     * @param dir_name   string of character of this direction
     * @param direction_id  id of the direction used
     */
    public void APIRestGetPicksInfo(String idStop, String idLine, String date, eTypePickSearch type, String dir_name, int direction_id) {
        APIRestGetPicksInfo(idStop, idLine, date, type, dir_name, direction_id, -1);
    }

    /**
     * Return for the Stop, Line and Direction the next trips of this stop for the line selected.
     *
     * @param idStop         id of the stop wanted
     * @param idLine         id of the route used
     * @param date           date of the next ride
     * @param type           enum of the type used
     * @param dir_name           string of character of this direction
     * @param direction_id          id of the direction used
     * @param real_time_index index of the result to show in priority (Uses only for relative rides)
     */
    public void APIRestGetPicksInfo(String idStop, String idLine, String date, eTypePickSearch type, String dir_name, int direction_id, int real_time_index) {
        String request = ApiConstants.APIUrl + ApiConstants.GETPicks;
        try {
            request += ApiConstants.GETRoute + "/" + URLEncoder.encode(idLine, "utf-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (direction_id > -1) {
            request += ApiConstants.GETDirection + "/" + direction_id;
        }

        request += ApiConstants.GETStop + "/" + idStop;

        request += "/date/" + date;
        request += ApiConstants.JsonExtension;
        FirebaseCrash.log(request);

        GsonRequest getRequest = new GsonRequest(request, PicksResponse.class, AuthenticationUtils.getBasicAuthHeader(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                if (mPicksListener != null) {
                    mPicksListener.onResponse(response, type);
                }
            }
        }, this);
        NetworkCallerSingleton.getInstance(mContext.getApplicationContext()).addRequestToQueue(getRequest);
    }

    /**
     * If dir_name is selected, will return only result about one direction for this route.
     *
     * @param idStop id of the stop wanted
     * @param idLine id of the route used
     * @param dir_name   string of character of this direction
     * @param direction_id  id of the direction used
     * @param date   date of the next ride
     */
    public void APIRestGetPicksInfo(String idStop, String idLine, String dir_name, int direction_id, String date) {
        String request = ApiConstants.APIUrl + ApiConstants.GETPicks;
        try {
            request += ApiConstants.GETRoute + "/" + URLEncoder.encode(idLine, "utf-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!dir_name.equals("-1"))
            request += ApiConstants.GETDirection + "/" + direction_id;
        request += ApiConstants.GETStop + "/" + idStop;

        request += "/date/" + date;
        request += ApiConstants.JsonExtension;
        FirebaseCrash.log(request);

        GsonRequest getRequest = new GsonRequest(request, PicksResponse.class, AuthenticationUtils.getBasicAuthHeader(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                if (mPicksListener != null) {
                    mPicksListener.onResponse(response, idLine, idStop, dir_name);
                }
            }
        }, this);
        NetworkCallerSingleton.getInstance(mContext.getApplicationContext()).addRequestToQueue(getRequest);
    }

    /**
     * If dir_name is selected, will return only result about one direction for this route.
     * This call is for the offline mode purpose.
     *
     * @param idStop id of the stop wanted
     * @param idLine id of the route used
     * @param dir_name   string of character of this direction
     * @param direction_id  id of the direction used
     * @param date   date of the next ride
     * @param dateInMilli a millisecond that permit to know the date with an absolute precision.
     */
    public void APIRestGetPickForOffline(String idStop, String idLine, String dir_name, int direction_id, String date, final long dateInMilli) {
        String request = ApiConstants.APIUrl + ApiConstants.GETPicks;
        try {
            request += ApiConstants.GETRoute + "/" + URLEncoder.encode(idLine, "utf-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (!dir_name.equals("-1"))
            request += ApiConstants.GETDirection + "/" + direction_id;
        request += ApiConstants.GETStop + "/" + idStop;

        request += "/date/" + date;
        FirebaseCrash.log(request);

        GsonRequest getRequest = new GsonRequest(request, PicksResponse.class, AuthenticationUtils.getBasicAuthHeader(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                if (mOfflinePicksListener != null) {
                    mOfflinePicksListener.onResponse(response, dateInMilli);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mOfflinePicksListener != null) {
                    mOfflinePicksListener.onError(error);
                }
            }
        });
        NetworkCallerSingleton.getInstance(mContext.getApplicationContext()).addRequestToQueue(getRequest);
    }

    /**
     * Enum to select the type scenario for the API return. The type of the API parse is dual for the
     * same purpose. Allow to have different display in the UI before return.
     */
    public enum eTypePickSearch implements Serializable {
        Today,
        Tomorrow,
        RealTime
    }

    /**
     * Simple callback to force implements listener with 2 mandatory functions.
     */
    public interface NextRidePicksApiListener {
        void onResponse(Object response, eTypePickSearch type);

        void onResponse(Object response, String idLine, String idStop, String dir_name);
    }

    /**
     * Simple callback to force implements listener with one mandatory function.
     */
    public interface NextRideDisruptionsApiListener {
        void onResponse(Object response, eDisruptionType type, Object param);
    }

    /**
     * Simple callback to force implements listener with 2 mandatory functions of the API Caller.
     */
    public interface NextRideApiListener {
        void onErrorResponse(VolleyError error);

        void onResponse(Object response);
    }

    /**
     * Simple callback to force implements listener with 2 mandatory functions of the API Offline Caller.
     */
    public interface NextRideOfflinePicksApiListener {
        void onResponse(Object response, long dateInMilli);

        void onError(VolleyError error);
    }

    /**
     * Return for one Agency all the disruptions to this elements.
     *
     * @param provider provider where return the alerts.
     * @param type enum of the disruption scenario for the type return
     */
    public void APIRestGetAgencyDisruption(final Agency provider, final eDisruptionType type) {
        String request = ApiConstants.APIUrl + ApiConstants.GETDisruption;
        try {
            request += ApiConstants.GETProvider + "/" + URLEncoder.encode(provider.getId(), "utf-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request += "/lang/" + Locale.getDefault().getLanguage();
        request += ApiConstants.JsonExtension;

        GsonRequest getRequest = new GsonRequest(request, DisruptionWrapper[].class, AuthenticationUtils.getBasicAuthHeader(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                DisruptionWrapper[] wrappers = (DisruptionWrapper[]) response;
                Disruption[] disruptions = new Disruption[wrappers.length];
                for (int i = 0; i < wrappers.length; i++) {
                    DisruptionWrapper alert = wrappers[i];
                    disruptions[i] = alert.getDisruption();
                }
                if (mDisruptionsListener != null) {
                    mDisruptionsListener.onResponse(disruptions, type, provider);
                }
            }
        }, this);
        NetworkCallerSingleton.getInstance(mContext.getApplicationContext()).addRequestToQueue(getRequest);
    }

    /**
     * Send the request to the API to return the disruption for one Route.
     *
     * @param provider provider where return the alerts.
     * @param type enum of the disruption scenario for the type return
     */
    public void APIRestGetRouteDisruption(final Route provider, final eDisruptionType type) {
        String request = ApiConstants.APIUrl + ApiConstants.GETRoute;
        try {
            request += "/" + URLEncoder.encode(provider.getRouteId(), "utf-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request += ApiConstants.GETDisruption;
        FirebaseCrash.log(request);

        GsonRequest getRequest = new GsonRequest(request, Disruption[].class, AuthenticationUtils.getBasicAuthHeader(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Disruption[] alerts = (Disruption[]) response;
                if (mDisruptionsListener != null) {
                    mDisruptionsListener.onResponse(alerts, type, provider);
                }
            }
        }, this);
        NetworkCallerSingleton.getInstance(mContext.getApplicationContext()).addRequestToQueue(getRequest);
    }

    /**
     * Enum scenario for the API Call for the multiple UI impact.
     */
    public enum eDisruptionType {
        Global,
        Favorite,
        Recent,
        Error
    }

    /**
     * Send a request to rate positively or negatively one info display.
     *
     * @param event_id id of the event to rate.
     * @param up if the rate is positive.
     * @param user_id id of the current user.
     */
    public void APIRestRate(int event_id, boolean up, String user_id) {
        String request = ApiConstants.APIUrl + ApiConstants.GETUserEvent;
        request += "/" + event_id;
        if (up) {
            request += "/up";
        } else {
            request += "/down";
        }
        request += "/" + user_id;
        request += ApiConstants.JsonExtension;
        FirebaseCrash.log(request);

        GsonRequest getRequest = new GsonRequest(request, RateResponse.class, AuthenticationUtils.getBasicAuthHeader(), this, this);
        NetworkCallerSingleton.getInstance(mContext.getApplicationContext()).addRequestToQueue(getRequest);
    }

    /**
     * This notification is used to send an alert on a stop to NextRIde.
     *
     * @param idStop id of the current stop of the user
     * @param idLine id of the current line of the user
     * @param idTrip id of the current trip of the user
     * @param event type of the event for the call to the API
     * @param content free text field to explain better the current info
     * @param lat latitude of the current position of the use
     * @param lng longitude of the current position of the use
     */
    public void APIRestUserEvent(final String idStop, final String idLine, final String idTrip, final String event, final String content, double lat, double lng) {
        String request = ApiConstants.APIUrl + ApiConstants.GETUserEvent;
        NotificationPOST notif = new NotificationPOST();
        notif.getUser_event().setEvent_type(event);
        notif.getUser_event().setContent(content);
        notif.getUser_event().setTrip_id(idTrip);
        notif.getUser_event().setTemp_lat(1000);
        notif.getUser_event().setTemp_lng(1000);
        notif.getUser_event().setStop_id(idStop);

        if (lat != 1000)
            notif.getUser_event().setTemp_lat(lat);
        if (lng != 1000)
            notif.getUser_event().setTemp_lng(lng);

        Gson g = new Gson();
        String res = null;
        try {
            res = g.toJson(notif, NotificationPOST.class);
        } catch (Exception e) {
            e.getStackTrace();
        }

        FirebaseCrash.log(request);

        GsonRequest getRequest = new GsonRequest(Request.Method.POST, request, Disruption.class, AuthenticationUtils.getBasicAuthHeader(), res, this, this);
        NetworkCallerSingleton.getInstance(mContext.getApplicationContext()).addRequestToQueue(getRequest);
    }

    /**
     * Request the walking plan between the location of the user and the stop.
     *
     * @param from_lat latitude of the current location of the user
     * @param from_lng longitude of the current location of the user
     * @param to_lat latitude of the stop of the user
     * @param to_lng longitude of the stop of the user
     */
    public void APIRestGetPicksTimeToPoint(double from_lat, double from_lng, double to_lat, double to_lng) {
        String request = ApiConstants.OTP_BASE_URL + ApiConstants.OTP_PLAN_ENDPOINT +
                ApiConstants.OTP_QUESTION_MARK + ApiConstants.OTP_FROM_PARAM + from_lat + "," + from_lng +
                ApiConstants.OTP_COMMERCIAL_AND + ApiConstants.OTP_TO_PARAM + to_lat + "," + to_lng + ApiConstants.OTP_COMMERCIAL_AND +
                ApiConstants.OTP_OTHERS_PARAM + ApiConstants.OTP_COMMERCIAL_AND + "clampInitialWait=0" + ApiConstants.OTP_COMMERCIAL_AND + "mode=WALK"
                ;

        FirebaseCrash.log(request);

        GsonRequest getRequest = new GsonRequest(request, ResponseOTP.class, AuthenticationUtils.getBasicAuthHeader(), this, this);
        NetworkCallerSingleton.getInstance(mContext.getApplicationContext()).addRequestToQueue(getRequest);
    }

    /**
     * Return a particular post if the time between 2 rides is valid for the user to see its content.
     *
     * @param remaingingTime needed minimum time to see the post
     */
    public void GetPartnerPost(int remaingingTime) {
        String request = ApiConstants.APIPartnerContentUrl + ApiConstants.GETPartnersPost;
        request += "/lang/" + Locale.getDefault().getLanguage();
        request += "/duration/" + remaingingTime;
        request += "/connection/" + ConnectionUtils.GetCurrentConnectivity(mContext);
        FirebaseCrash.log(request);

        GsonRequest getRequest = new GsonRequest(request, PartnerPost.class, AuthenticationUtils.getBasicAuthHeader(), this, this);
        NetworkCallerSingleton.getInstance(mContext.getApplicationContext()).addRequestToQueue(getRequest);
    }

    /**
     * Function called in case of API error.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        FirebaseCrash.log("API Error");
        if (!(error instanceof NetworkError))
            FirebaseCrash.report(error);
        if (mListener != null)
            mListener.onErrorResponse(error);
    }

    /**
     * Function with response from API. It will just wrap the response send to the callback of the Controler.
     */
    @Override
    public void onResponse(Object response) {
        if (mListener != null)
            mListener.onResponse(response);
    }

    /**
     * Type of the activity calling the API.
     */
    public enum eActivity {
        Search,
        Result,
        Picks
    }

    /**
     * Define the scenario for the logic and the data format.
     */
    public enum eTypeSearch {
        Search,
        Near,
        Provider,
        Stop,
        Direction
    }
}
