package be.obrevik.prochainbus.views.adapters.itinerarymodule.homeandsearch;

/**
 * One entry of the planner search list: the text shown and the point it stands for. Each kind of
 * entry gives its own icon.
 */
public abstract class PlannerSearchPlaces {

    private String mContent;
    private double mLat;
    private double mLng;

    public PlannerSearchPlaces(String content, double lat, double lng) {
        mContent = content;
        mLat = lat;
        mLng = lng;
    }

    /**
     * @return the text shown for this entry
     */
    public String getContent() {
        return mContent;
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }

    /**
     * @return the drawable shown beside the text
     */
    public abstract int getImgResource();
}
