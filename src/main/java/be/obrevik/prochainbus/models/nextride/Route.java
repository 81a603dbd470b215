/*
 * Describes a transit route: id, short and long names, colors, directions, stops, and the
 * StopRoutePick entries linked to it. The color getters add a leading '#', store that change and
 * return the trimmed text. Directions can sit in either of two lists, and getDirections prefers
 * route_directions when it is set.
 */
package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;
import java.util.ArrayList;

public class Route implements Serializable {

    private ArrayList<Direction> directions;
	private String route_id;
	private String route_short_name;
	private String route_long_name;
	private String route_color;
	private String route_text_color;
	private ArrayList<Stop> stops = new ArrayList<Stop>();
	private ArrayList<Direction> route_directions;

	//Ce StopRoutePick est de type ArrayList: plusieurs lignes peuvent être reliées a la meme route à une stop donnée.
	private ArrayList<StopRoutePick> linkedPicks = new ArrayList<StopRoutePick>();

	public Route() {

	}

    /**
     * Copies names and colors and builds new lists holding the same Direction and Stop objects.
     * Linked picks are not copied, and whatever getDirections returns lands in directions. A
     * source with a null color, or with null directions or stops, throws.
     */
    public Route(Route route) {
        setRouteId(route.getRouteId());
        setRouteShortName(route.getRouteShortName());
        setRouteLongName(route.getRouteLongName());
        setRouteColor(route.getRouteColor());
        setRouteTextColor(route.getRouteTextColor());
        setDirections(new ArrayList<Direction>(route.getDirections()));
        setStops(new ArrayList<Stop>(route.getStops()));
    }

	public ArrayList<StopRoutePick> getLinkedPicks() {
		return linkedPicks;
	}

	public void setLinkedPicks(ArrayList<StopRoutePick> linkedPicks) {
		this.linkedPicks = linkedPicks;
	}
	public void addLinkedPicks(StopRoutePick linkedPicks) {
		this.linkedPicks.add(linkedPicks);
	}
	
	public String getRouteId() {
		return route_id;
	}
	public void setRouteId(String routeId) {
		this.route_id = routeId;
	}
	public String getRouteShortName() {
		return route_short_name;
	}
	public void setRouteShortName(String routeShortName) {
		this.route_short_name = routeShortName;
	}
	public ArrayList<Stop> getStops() {
		return stops;
	}

	public void setStops(ArrayList<Stop> stops) {
		this.stops = stops;
	}
	
	public String getRouteLongName() {
		return route_long_name;
	}
	
	public void setRouteLongName(String routeLongName) {
		this.route_long_name = routeLongName;
	}
	
	/**
	 * Adds '#' only when none appears anywhere in the text, so "FF0000" is stored and returned as
	 * "#FF0000"; a null color stays null.
	 */
	public String getRouteColor() {
        if(route_color != null && !route_color.contains("#"))
            route_color = "#" + route_color;
		return route_color != null ? route_color.trim() : null;
	}
	
	public void setRouteColor(String routeColor) {
       // Unlike the getter, this throws on a null argument.
       this.route_color = !routeColor.contains("#") ? "#" + routeColor : routeColor;
    }
	
	public String getRouteTextColor() {
        if(route_text_color != null && !route_text_color.contains("#"))
            route_text_color = "#" + route_text_color;
		return route_text_color != null ? route_text_color.trim() : null;
	}
	
	public void setRouteTextColor(String routeTextColor) {
		this.route_text_color = routeTextColor;
	}

    public ArrayList<Direction> getDirections() {
        // Selon la requête, les directions arrivent dans route_directions ou dans directions
        return route_directions != null ? route_directions : directions;
    }

    public void setDirections(ArrayList<Direction> directions) {
        this.directions = directions;
    }
}
