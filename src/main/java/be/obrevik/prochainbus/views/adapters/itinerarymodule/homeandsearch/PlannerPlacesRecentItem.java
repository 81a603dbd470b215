/*
 * A planner search place that hands its label and coordinates to the parent class and shows the
 * edit_time drawable as its icon.
 */
package be.obrevik.prochainbus.views.adapters.itinerarymodule.homeandsearch;

import be.obrevik.prochainbus.R;

public class PlannerPlacesRecentItem extends PlannerSearchPlaces {
    
    public PlannerPlacesRecentItem(String content, double lat, double lng) {
        super(content,lat,lng);
    }

    @Override
    public int getImgResource() {
        return R.drawable.edit_time;
    }
}
