/*
 * Wraps a single Pick stored as trip, read and replaced through getTrip and setTrip.
 */
package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;

public class PickResponse implements Serializable {

    private Pick trip;

    public Pick getTrip() {
        return trip;
    }

    public void setTrip(Pick trip) {
        this.trip = trip;
    }

}
