/*
 * Holds an itinerary stop: id, name, latitude and longitude. Constructors either copy another
 * ItnStopModel, convert a transit Stop by parsing its string coordinates, or take name and
 * position from a PlannerSearchPlaces item, which leaves the id null. equals compares the name
 * ignoring case and the exact coordinates, and does not look at the id.
 */
package be.obrevik.prochainbus.models.nextride;

import be.obrevik.prochainbus.views.adapters.itinerarymodule.homeandsearch.PlannerSearchPlaces;

import java.io.Serializable;

public class ItnStopModel implements Serializable {

	private String stop_id;
	private String stop_name;
	private double stop_lat;
	private double stop_lng;
	
	public ItnStopModel(ItnStopModel stop){
		setStop_id(stop.getStop_id());
		setStop_name(stop.getStop_name());
		setStop_lat(stop.getStop_lat());
		setStop_lng(stop.getStop_lng());
	}

    /**
     * Double.parseDouble throws NumberFormatException on non-numeric coordinates and
     * NullPointerException on null ones.
     */
    public ItnStopModel(be.obrevik.prochainbus.models.otp.transit.Stop stop){
        setStop_id(stop.getId().getId());
        setStop_name(stop.getStopName());
        setStop_lat(Double.parseDouble(stop.getStopLat()));
        setStop_lng(Double.parseDouble(stop.getStopLon()));
    }

    public ItnStopModel(){
        }

    public ItnStopModel(PlannerSearchPlaces stopItem) {
        setStop_name(stopItem.getContent());
        setStop_lat(stopItem.getLat());
        setStop_lng(stopItem.getLng());
    }
    
    public String getStop_id() {
		return stop_id;
	}
	public void setStop_id(String stop_id) {
		this.stop_id = stop_id;
	}
	public String getStop_name() {
		return stop_name;
	}
	public void setStop_name(String stop_name) {
		this.stop_name = stop_name;
	}
	public double getStop_lat() {
		return stop_lat;
	}
	public void setStop_lat(double d) {
		this.stop_lat = d;
	}
	public double getStop_lng() {
		return stop_lng;
	}
	public void setStop_lng(double stop_lng) {
		this.stop_lng = stop_lng;
	}


    /**
     * Overloads rather than overrides Object.equals, so collections calling equals(Object) still
     * compare identity; a null stop name on this object throws.
     */
    public boolean equals(ItnStopModel stopCompare) {
        return this.getStop_name().equalsIgnoreCase(stopCompare.getStop_name()) &&
                this.getStop_lat() == stopCompare.getStop_lat() &&
                this.getStop_lng() == stopCompare.getStop_lng();
    }
}
