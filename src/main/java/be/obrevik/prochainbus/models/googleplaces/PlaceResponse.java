/*
 * Holds a place-prediction response: a list of Place predictions and a status string.
 */
package be.obrevik.prochainbus.models.googleplaces;

import java.io.Serializable;
import java.util.ArrayList;

public class PlaceResponse implements Serializable {

    public ArrayList<Place> predictions;
    public String status;
}
