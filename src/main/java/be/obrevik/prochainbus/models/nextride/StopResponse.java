package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;

/**
 * Answer of the nearest stops request: the stops, nearest first.
 */
public class StopResponse implements Serializable {

    private Stop[] stops = new Stop[0];

    public Stop[] getStops() {
        return stops;
    }
}
