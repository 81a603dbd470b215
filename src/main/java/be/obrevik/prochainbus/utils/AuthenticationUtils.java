package be.obrevik.prochainbus.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers sent with every request to the APIs.
 */
public final class AuthenticationUtils {

    /**
     * The APIs are called without credentials, so the headers only ask for a JSON answer.
     *
     * @return a new map of the headers to send
     */
    public static Map<String, String> getBasicAuthHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }
}
