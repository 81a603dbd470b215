/*
 * Holds one transit stop: an id, a raw name, coordinates, a parsed city and name, a foursquareid
 * value, its routes and the StopRoutePick entries linked to it. getId, getLat, getLng and their
 * setters go through the stop_-prefixed accessors, so both sets read and write the same fields.
 */
package be.obrevik.prochainbus.models.nextride;

import be.obrevik.prochainbus.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Stop implements Serializable {
	private static final long serialVersionUID = 2485473859478275625L;

	private String stop_id;
	private String stop_name;
	private double stop_lat;
	private double stop_lon;

	/**
	 * Starts as an empty StopParsedName, so the copy constructor and getFormattedName can call
	 * into it without a null check.
	 */
	private StopParsedName parsed_name = new StopParsedName();
	private String foursquareid;


	private ArrayList<Route> routes = new ArrayList<>();
	
	
	private ArrayList<StopRoutePick> linkedPicks = new ArrayList<>();
	
	public Stop() {
		
	}
	
	
	/**
	 * Copies city and name into this stop's own parsed_name instead of sharing the source's
	 * object. Routes and linkedPicks are not copied and stay empty lists.
	 */
	public Stop(Stop aPickStop) {
		setId(aPickStop.getId());
		getParsed_name().setCity(aPickStop.getParsed_name().getCity());
		getParsed_name().setName(aPickStop.getParsed_name().getName());
		setStop_name(aPickStop.getStop_name());
		setLat(aPickStop.getLat());
		setLng(aPickStop.getLng());
		setFoursquareid(aPickStop.getFoursquareid());
	}
	public ArrayList<StopRoutePick> getLinkedPicks() {
		return linkedPicks;
	}
	public void setLinkedPicks(ArrayList<StopRoutePick> linkedPicks) {
		this.linkedPicks = linkedPicks;
	}
	
	public void addLinkedPicks(StopRoutePick aPicks){
		this.linkedPicks.add(aPicks);
	}
	
	public String getId() {
		return getStop_id();
	}
	public void setId(String id) {
		this.setStop_id(id);
	}
	public double getLat() {
		return getStop_lat();
	}
	public void setLat(double lat) {
		this.setStop_lat(lat);
	}
	public double getLng() {
		return getStop_lon();
	}
	public void setLng(double lng) {
		this.setStop_lon(lng);
	}

	public String getFoursquareid() {
		return foursquareid;
	}

	public void setFoursquareid(String foursquareid) {
		this.foursquareid = foursquareid;
	}

	public StopParsedName getParsed_name() {
		return parsed_name;
	}

	public void setParsed_name(StopParsedName parsed_name) {
		this.parsed_name = parsed_name;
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
	public void setStop_lat(double stop_lat) {
		this.stop_lat = stop_lat;
	}
	
	public double getStop_lon() {
		return stop_lon;
	}
	public void setStop_lon(double stop_lon) {
		this.stop_lon = stop_lon;
	}

	/**
	 * @return the routeBy
	 */
	public ArrayList<Route> getRouteBy() {
		return routes;
	}

	/**
	 * @param aRouteBy the routeBy to set
	 */
	public void setRouteBy(ArrayList<Route> aRouteBy) {
		this.routes= aRouteBy;
	}

	/**
	 * Puts the city in upper case followed by a space, then the name passed through
	 * StringUtils.capitalize. Each part is skipped when it is null or the literal text "null". For
	 * city "liege" and name "null" the result is "LIEGE " with its trailing space, and when both
	 * are missing it is an empty string.
	 */
	public String getFormattedName () {
		String aReturn = "";
		
		String aCity = getParsed_name().getCity();
		String aName = getParsed_name().getName();

		
		if ((aCity != null) && ( ! aCity.equals("null"))) {
			aReturn+=aCity.toUpperCase()+" ";
		}
		
		if ((aName != null) && ( ! aName.equals("null"))) {
			aReturn+=StringUtils.capitalize(aName);
		}
		
		return aReturn;
	}
}
