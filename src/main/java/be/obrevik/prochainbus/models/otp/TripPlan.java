/*
 * Serializable trip plan holding an origin, a destination, a long date and the itineraries found.
 * The itineraries list starts empty and ready for appending.
 */
package be.obrevik.prochainbus.models.otp;

import java.io.Serializable;
import java.util.ArrayList;

public class TripPlan implements Serializable {
	private static final long serialVersionUID = 1L;

    public TripPlan(){

    }

	/**
	 * Sets the endpoints and the date. itineraries still starts as a new empty list.
	 */
	public TripPlan(Place from, Place to, long date){
		this.from = from;
		this.to = to;
		this.date = date;
	}
	
	public long date = 0;

	public Place from = null;
	public Place to = null;

    public ArrayList<Itinerary> itineraries = new ArrayList<>();

}
