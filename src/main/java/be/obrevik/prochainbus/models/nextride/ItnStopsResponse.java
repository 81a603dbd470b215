/*
 * Holds the stops list of an itinerary stops response; it starts empty, but setStops can replace
 * it, including with null.
 */
package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;
import java.util.ArrayList;

public class ItnStopsResponse implements Serializable{
	
	private ArrayList<ItnStopModel> stops = new ArrayList<ItnStopModel>();

	public ArrayList<ItnStopModel> getStops() {
		return stops;
	}

	public void setStops(ArrayList<ItnStopModel> stops) {
		this.stops = stops;
	}
}
