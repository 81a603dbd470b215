/*
 * Models one scheduled departure: its time, trip, headsign, selection flags, attached disruptions
 * and a search type. The departure is kept as HH:mm:ss text, parsed into a Calendar, moved onto
 * today's date and compared with the current time to get the milliseconds left. getRemainingTime
 * and getFormattedTime turn that into localized strings, adding the remaining time only for picks
 * of type Today. getFormattedUserEvents joins the disruptions' contents.
 */
package be.obrevik.prochainbus.models.nextride;

import android.content.Context;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.network.NextRideAPIRequests;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Pick implements Serializable {
    /**
     * Departure as HH:mm:ss text; getdate parses it, and text it cannot parse makes the time
     * computations use the current time instead.
     */
    private String departure_time;
    private String trip_id;
    private Boolean selected;
    private Boolean previous;
    private ArrayList<Disruption> user_events;

    private String stop_headsign;
    private String direction_id;
    private int stop_sequence;
    private String trip_headsign;
    private String trip_short_name;
    // Type de recherche du passage
    private NextRideAPIRequests.eTypePickSearch type;


    public String getDepartureTime() {
        return departure_time;
    }

    public void setDepartureTime(String departure_time) {
        //Change 17h30 pour 17:30
        this.departure_time = departure_time.replace('h', ':');
    }

    public String getTripId() {
        return trip_id;
    }

    public void setTripId(String trip_id) {
        this.trip_id = trip_id;
    }


    public Boolean getPrevious() {
        return this.previous;
    }

    public void setPrevious(Boolean previous) {
        this.previous = previous;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getTripHeadsign() {
        return trip_headsign;
    }

    public void setTripHeadsign(String trip_headsign) {
        this.trip_headsign = trip_headsign;
    }

    public ArrayList<Disruption> getUserEvents() {
        return user_events;
    }

    public void setUserEvents(ArrayList<Disruption> user_events) {
        this.user_events = user_events;
    }

    /**
     * Copies day, month and year from the time format's calendar onto the parsed departure, then
     * subtracts that calendar's time. Example: departure 14:30:00 read at 14:10:00 gives
     * 1,200,000. A departure already past gives a negative value.
     */
    public int getRemainingTimemilli()
    {
        //Temps relatif à aujourd'hui
        Calendar c = getdate(departure_time);
        DateFormat dfn = DateFormat.getTimeInstance();
        // Every read here, and the subtraction below, uses the same calendar held by dfn, so all
        // of them refer to one moment.
        c.set(Calendar.DATE, dfn.getCalendar().get(Calendar.DATE));
        c.set(Calendar.MONTH, dfn.getCalendar().get(Calendar.MONTH));
        c.set(Calendar.YEAR, dfn.getCalendar().get(Calendar.YEAR));

        return (int)(c.getTime().getTime() - dfn.getCalendar().getTime().getTime());
    }

    /**
     * Successfully parsed text yields that time on 1 January 1970, which is why
     * getRemainingTimemilli overwrites day, month and year.
     */
    private Calendar getdate(String departure_time){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

        // Heure de départ au format HH:mm:ss ; en cas d'erreur, on garde l'heure actuelle
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(departure_time));
        } catch (ParseException e) {
        }
        return cal;
    }

    /**
     * Returns an empty string unless type is Today. The whole seconds left pick the format: 3,900
     * s gives 1 hour and 5 minutes, 600 s gives 10 minutes, and -150 s gives 2 in the past format,
     * because integer division truncates toward zero before the sign is flipped.
     */
    public String getRemainingTime(Context context) {
        String remain_time = "";
        if (type != null && type == NextRideAPIRequests.eTypePickSearch.Today) {
            int remain_misecs = getRemainingTimemilli();
            int remain_sec_time = remain_misecs / 1000;
            if (remain_sec_time >= 60 * 60) {
                remain_time = String.format(context.getString(R.string.pick_remain_h_m),
                        remain_sec_time / (3600),
                        (remain_sec_time % 3600) / 60);
            } else {
                if (remain_sec_time < 0) {
                    remain_time = String.format(context.getString(R.string.pick_remain_past),
                            -(remain_sec_time / 60));
                } else {
                    remain_time = String.format(context.getString(R.string.pick_remain_m),
                            remain_sec_time / (60));
                }
            }
        }
        return remain_time;
    }

    public String getFormattedTime(Context context) {
        return getFormattedTime(true, context);
    }

    /**
     * Formats the parsed hour and minute, appending the remaining time only when asked for and
     * when type is Today; otherwise the plain format is used.
     */
    public String getFormattedTime(boolean withRemainingTime, Context context) {

        Calendar df = getdate(departure_time);

        if (withRemainingTime && getType() != null && getType() == NextRideAPIRequests.eTypePickSearch.Today)
            return String.format(context.getString(R.string.pick_departure_time_format_remain), df.get(Calendar.HOUR_OF_DAY), df.get(Calendar.MINUTE),
                    getRemainingTime(context));
        else
            return String.format(context.getString(R.string.pick_departure_time_format), df.get(Calendar.HOUR_OF_DAY), df.get(Calendar.MINUTE));
    }

    public NextRideAPIRequests.eTypePickSearch getType() {
        return type;
    }

    public void setType(NextRideAPIRequests.eTypePickSearch type) {
        this.type = type;
    }


    /**
     * Each event's content is formatted with %s and followed by " - ". The last separator is
     * then cut, so two events give "A - B" and an empty or null list gives "".
     */
    public String getFormattedUserEvents() {
        String fomattedText = "";
        if (user_events != null && user_events.size() > 0) {
            for (Disruption usr_event : user_events) {
                fomattedText += (String.format("%s - ", usr_event.getContent()));
            }
        }
        int index_to_remove = fomattedText.lastIndexOf(" - ");
        if (index_to_remove != -1)
            fomattedText = fomattedText.substring(0, index_to_remove);
        return fomattedText;
    }
}
