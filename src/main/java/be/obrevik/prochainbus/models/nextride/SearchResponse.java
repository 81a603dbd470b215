package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of a search: the stops and the routes found. Both lists start empty, so a list the
 * answer leaves out reads as empty.
 */
public class SearchResponse implements Serializable {

    private ArrayList<Stop> stops = new ArrayList<>();
    private ArrayList<Route> routes = new ArrayList<>();

    public ArrayList<Stop> getStops() {
        return stops;
    }

    public ArrayList<Route> getRoutes() {
        return routes;
    }
}
