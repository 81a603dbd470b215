/*
 * A planner search place that also holds a place id, can be built with or without coordinates, and
 * shows the ic_action_location_searching drawable.
 */
package be.obrevik.prochainbus.views.adapters.itinerarymodule.homeandsearch;

import be.obrevik.prochainbus.R;

public class PlannerPlacesPlaceItem extends PlannerSearchPlaces {
    private String placeid;

    public PlannerPlacesPlaceItem(String placeId, String content, double lat, double lng) {
        super(content,lat,lng);
        this.placeid = placeId;
    }

    /**
     * Builds an entry from an id and label alone, passing -1000 for both coordinates, which lies
     * outside any valid latitude or longitude.
     */
    public PlannerPlacesPlaceItem(String placeId, String content) {
        super(content,-1000,-1000);
        this.placeid = placeId;
    }

    @Override
    public int getImgResource() {
        return R.drawable.ic_action_location_searching;
    }

    public String getPlaceid() {
        return placeid;
    }

    public void setPlaceid(String placeid) {
        this.placeid = placeid;
    }
}
