/*
 * A planner search place that hands its label and coordinates to the parent class and shows the
 * ic_stop drawable as its icon.
 */
package be.obrevik.prochainbus.views.adapters.itinerarymodule.homeandsearch;

import be.obrevik.prochainbus.R;

public class PlannerPlacesNRStopItem extends PlannerSearchPlaces {

    public PlannerPlacesNRStopItem(String content, double lat, double lng) {
        super(content,lat,lng);
    }

    @Override
    public int getImgResource() {
        return R.drawable.ic_stop;
    }
}
