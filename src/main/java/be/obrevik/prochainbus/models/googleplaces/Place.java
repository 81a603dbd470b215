package be.obrevik.prochainbus.models.googleplaces;

import java.io.Serializable;

/**
 * One prediction of a place search: the place id, to ask its details, and its description.
 */
public class Place implements Serializable {

    private String place_id;
    private String description;

    public String getPlace_id() {
        return place_id;
    }

    public String getDescription() {
        return description;
    }
}
