package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The stops around the current location, as handed to the schedules screen.
 */
public class NearResponse implements Serializable {

    private ArrayList<Stop> stops = new ArrayList<>();

    public ArrayList<Stop> getStops() {
        return stops;
    }

    public void setStops(ArrayList<Stop> stops) {
        this.stops = stops;
    }
}
