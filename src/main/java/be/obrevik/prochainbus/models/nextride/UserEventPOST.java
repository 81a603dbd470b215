package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;

/**
 * An event a user reports on a trip at a stop (delay, full...), with a free text and the position
 * of the user (1000 when unknown).
 */
public class UserEventPOST implements Serializable {

    private String event_type;
    private String content;
    private String trip_id;
    private String stop_id;
    private double temp_lat;
    private double temp_lng;

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTrip_id(String trip_id) {
        this.trip_id = trip_id;
    }

    public void setStop_id(String stop_id) {
        this.stop_id = stop_id;
    }

    public void setTemp_lat(double temp_lat) {
        this.temp_lat = temp_lat;
    }

    public void setTemp_lng(double temp_lng) {
        this.temp_lng = temp_lng;
    }
}
