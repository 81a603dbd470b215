/*
 * Central string constants from which request URLs are assembled by plain concatenation. Each base
 * URL is read from a JVM system property once, when the class initializes, and falls back to a
 * built-in default. Endpoint and parameter pieces are then appended to those bases. Each path
 * segment starts with a slash, so callers add no separator between them.
 */
package be.obrevik.prochainbus.network;

/**
 * Constants for APIs.
 * APIURL is the backend, other is for the planner (OTP).
 * Contains also the extension of calls such as header, paramater name, etc.
 */
public class ApiConstants {
    /**
     * Setting the property after this class has loaded changes nothing, because the value is fixed
     * in a static final field.
     */
    public static final String APIUrl = System.getProperty("prochainbus.api.url", "http://transit.api.example:1337");

    public static final String APIPartnerContentUrl = System.getProperty("prochainbus.partners.url", "https://partners.api.example");

    public static final String OTP_BASE_URL = System.getProperty("prochainbus.otp.url", "http://planner.api.example:8080/otp/routers/default");

    public static final String PLACES_BASE_URL = System.getProperty("prochainbus.places.url", "https://maps.googleapis.com/maps/api/place");
    public static final String PLACES_AUTOCOMPLETE = "/autocomplete/json";
    public static final String PLACES_DETAILS = "/details/json";

    public static final String PARSE_APP_ID = "prochainbus";
    public static final String PARSE_SERVER_URL = System.getProperty("prochainbus.parse.url", "https://parse.api.example/parse/");

    public static final String OTP_PLAN_ENDPOINT = "/plan";
    public static final String OTP_TRANSIT_ENDPOINT = "/transit";
    /**
     * Planner URLs are built as base + endpoint + "?" + parameters joined by "&", for example
     * OTP_BASE_URL + "/plan?fromPlace=lat,lng&toPlace=lat,lng&showIntermediateStops=true".
     */
    public static final String OTP_QUESTION_MARK = "?";
    public static final String OTP_COMMERCIAL_AND = "&";

    public static final String OTP_FROM_PARAM = "fromPlace=";
    public static final String OTP_TO_PARAM = "toPlace=";
    public static final String OTP_OTHERS_PARAM = "showIntermediateStops=true";

    public static final String OTP_ARRIVED_BY = "arriveBy=true";
    public static final String OTP_DATE_PARAM = "date=";
    public static final String OTP_TIME_PARAM = "time=";

    public static final String OTP_HEADER = "accept: application/json";

    // API Calls
    public static final String JsonExtension = "";
    /**
     * Segments are chained, so a trip lookup becomes APIUrl +
     * "/trip/route/{line}/direction/{id}/stop/{stop}/date/{date}".
     */
    public static final String GETSearch = "/search";
    public static final String GETNear = "/near";
    public static final String GETStop = "/stop";
    public static final String GETDirection = "/direction";
    public static final String GETProvider = "/agency";
    public static final String GETRoute = "/route";
    public static final String GETPicks = "/trip";
    public static final String GETDisruption = "/impacted_alerts";
    public static final String GETAds = "/ads";
    public static final String GETPartnersPost = "/posts";
    public static final String GETUserEvent = "/user_events";

    public static final String devicePlatform = "Android";

}
