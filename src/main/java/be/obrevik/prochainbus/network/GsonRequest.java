package be.obrevik.prochainbus.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request whose JSON answer is parsed with Gson into the class given. It sends the given
 * headers and, for the form with a method, the given JSON body.
 *
 * @param <T> type of the parsed answer
 */
public class GsonRequest<T> extends JsonRequest<T> {

    /**
     * Format of the dates the server writes, such as Disruption's start_date and end_date
     * ("2016-03-01T07:30:00", local time).
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private static final Gson GSON = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

    private final Class<T> mClazz;
    private final Map<String, String> mHeaders;

    /**
     * GET request.
     *
     * @param url           URL of the request
     * @param clazz         class the JSON answer is parsed into
     * @param headers       headers sent with the request
     * @param listener      listener of the parsed answer
     * @param errorListener listener of the errors
     */
    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, clazz, headers, null, listener, errorListener);
    }

    /**
     * Request with the given method and JSON body.
     *
     * @param method        one of {@link com.android.volley.Request.Method}
     * @param url           URL of the request
     * @param clazz         class the JSON answer is parsed into
     * @param headers       headers sent with the request
     * @param body          JSON body sent, or null for none
     * @param listener      listener of the parsed answer
     * @param errorListener listener of the errors
     */
    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, String body,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
        mClazz = clazz;
        mHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    /**
     * Reads the answer in the charset its headers give (UTF-8 by default) and parses it into the
     * class of this request. An empty answer gives null.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(GSON.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
