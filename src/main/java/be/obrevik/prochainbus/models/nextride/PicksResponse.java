/*
 * Holds a departures response: a list of wrapped picks, a reverse stop id and a list of
 * notifications.
 */
package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;
import java.util.ArrayList;

public class PicksResponse implements Serializable {

    private ArrayList<PickResponse> trips;
    private String reverse_stop_id;
    private ArrayList<NotificationResponse> notifs;

    public PicksResponse() {
        this.trips = new ArrayList<PickResponse>();
    }

    /**
     * Copies the reverse stop id and builds a new list holding the same PickResponse objects;
     * notifs is not copied. A null argument leaves every field null, trips included, and a source
     * whose list is null throws in addAll.
     */
    public PicksResponse(PicksResponse pick) {

        if (pick != null) {
            setReverseStopId(pick.getReverseStopId());
            this.trips = new ArrayList<PickResponse>();
            this.trips.addAll(pick.getPicks());
        }
    }

    public ArrayList<PickResponse> getPicks() {
        return trips;
    }

    public void setPicks(ArrayList<PickResponse> picks) {
        this.trips = picks;
    }

    public String getReverseStopId() {
        return reverse_stop_id;
    }

    public void setReverseStopId(String stop_id) {
        this.reverse_stop_id = stop_id;
    }

    public ArrayList<NotificationResponse> getNotifs() {

        return notifs;
    }

    public void setNotifs(ArrayList<NotificationResponse> notifs) {
        this.notifs = notifs;
    }
}
