/*
 * Holds a disruption: header and description text, vote counts, start and end dates, source, cause
 * and the impacted route. Accessor names differ from field names, for instance getEvent_type
 * returns cause and getRouteIDs returns route_impacted_alerts. getContent merges the header into
 * the description the first time it is read and keeps the merged text.
 */
package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;
import java.util.Date;

public class Disruption implements Serializable {

    private String header_text;
    private String description_text;

    private int id;
    private int up_vote;
    private int down_vote;

    private Date start_date;
    private Date end_date;

    private String source;
    private String cause;

    private String alert_id; // alert
    private String route_impacted_alerts; // route id

    private Disruption embassy;
    private Route route; // impacted route

    /**
     * Prepends header_text and a space unless the description already contains the header, then
     * stores the result, so later calls return the same text. Example: header "Works" and
     * description "Stop moved" give "Works Stop moved". A null description is returned as null.
     */
    public String getContent() {
        // Add header text
        if (description_text != null && !description_text.contains(header_text))
            description_text = header_text + " " + description_text;
        return description_text;
    }

    public void setContent(String content) {
        this.description_text = content;
    }
    public Date getEvent_end_time() {
        return end_date;
    }
    public void setEvent_end_time(Date event_end_time) {
        this.end_date = event_end_time;
    }
    public Date getEvent_start_time() {
        return start_date;
    }
    public void setEvent_start_time(Date event_start_time) {
        this.start_date = event_start_time;
    }
    public String getRouteIDs() { return route_impacted_alerts; }
    public void setRouteID(String routeIDs) {
        this.route_impacted_alerts = routeIDs;
    }
    public String getEvent_type() {
        return cause;
    }
    public void setEvent_type(String event_type) {
        this.cause = event_type;
    }
    public int getUp_vote() {
        return up_vote;
    }
    public void setUp_vote(int up_vote) {
        this.up_vote = up_vote;
    }
    public int getDown_vote() {
        return down_vote;
    }
    public void setDown_vote(int down_vote) {
        this.down_vote = down_vote;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public void setRoute(Route route){
        this.route = route;
    }
    public Route getRoute(){
        return this.route;
    }

}
