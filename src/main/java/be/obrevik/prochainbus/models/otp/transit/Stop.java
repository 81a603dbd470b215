package be.obrevik.prochainbus.models.otp.transit;

import be.obrevik.prochainbus.models.otp.AgencyAndId;

import java.io.Serializable;

/**
 * A stop of the trip planner. Its coordinates are kept as the strings of the answer.
 */
public class Stop implements Serializable {
    private static final long serialVersionUID = 1L;

    private AgencyAndId id;
    private String stopName;
    private String stopLat;
    private String stopLon;

    public AgencyAndId getId() {
        return id;
    }

    public String getStopName() {
        return stopName;
    }

    public String getStopLat() {
        return stopLat;
    }

    public String getStopLon() {
        return stopLon;
    }
}
