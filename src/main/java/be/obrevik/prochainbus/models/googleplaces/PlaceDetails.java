package be.obrevik.prochainbus.models.googleplaces;

import java.io.Serializable;

/**
 * Reply to a place details request: the place in result, null when none was found.
 */
public class PlaceDetails implements Serializable {

    private Result result;

    public Result getResult() {
        return result;
    }

    /**
     * The place: its id, its name and its position.
     */
    public static class Result implements Serializable {
        private String place_id;
        private String name;
        private Geometry geometry;

        public String getPlace_id() {
            return place_id;
        }

        public String getName() {
            return name;
        }

        public Geometry getGeometry() {
            return geometry;
        }
    }

    /**
     * Geometry of a place, holding its location.
     */
    public static class Geometry implements Serializable {
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    /**
     * A position in degrees.
     */
    public static class Location implements Serializable {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
