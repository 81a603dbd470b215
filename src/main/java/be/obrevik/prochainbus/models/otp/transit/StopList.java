package be.obrevik.prochainbus.models.otp.transit;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of the trip planner's stops request: the stops inside the rectangle asked. The list
 * starts empty, so an answer without stops reads as empty.
 */
public class StopList implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<Stop> stops = new ArrayList<>();

    public ArrayList<Stop> getStops() {
        return stops;
    }
}
