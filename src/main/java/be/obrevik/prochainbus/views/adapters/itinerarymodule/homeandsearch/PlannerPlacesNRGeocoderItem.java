/*
 * A planner search place that hands its label and coordinates to the parent class and shows the
 * ic_action_place drawable as its icon.
 */
package be.obrevik.prochainbus.views.adapters.itinerarymodule.homeandsearch;

import be.obrevik.prochainbus.R;

public class PlannerPlacesNRGeocoderItem extends PlannerSearchPlaces {
    public PlannerPlacesNRGeocoderItem(String content, double lat, double lng) {
        super(content,lat,lng);
    }

    @Override
    public int getImgResource() {
        return R.drawable.ic_action_place;
    }
}
