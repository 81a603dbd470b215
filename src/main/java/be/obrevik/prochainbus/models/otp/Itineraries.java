/*
 * Serializable container of Itinerary objects. The list starts empty, and addItinerary appends to
 * it in call order and accepts duplicates.
 */
package be.obrevik.prochainbus.models.otp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Itineraries implements Serializable{
    private static final long serialVersionUID = 1L;
    public List<Itinerary> itinerary = new ArrayList<>();

    public void addItinerary(Itinerary itinerary) {
        this.itinerary.add(itinerary);
    }
}
