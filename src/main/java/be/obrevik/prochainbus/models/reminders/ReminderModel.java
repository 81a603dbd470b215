package be.obrevik.prochainbus.models.reminders;

import be.obrevik.prochainbus.models.nextride.Direction;
import be.obrevik.prochainbus.models.nextride.Route;
import be.obrevik.prochainbus.models.nextride.Stop;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Define the POJO object for reminder.
 */
public class ReminderModel implements Serializable {

    /**
     * Actual route of the reminder.
     */
    public Route reminder_route = new Route();
    /**
     * Stop for the reminder.
     */
    public Stop reminder_stop = new Stop();
    /**
     * If the reminder is activated.
     */
    public Boolean reminder_state;
    /**
     * Duration of the reminder in minute.
     */
    public int reminder_duration;
    /**
     * List of the days of the reminder.
     */
    public ArrayList<ReminderDay> reminders_days = new ArrayList<ReminderDay>();
    /**
     * Direction for the reminder.
     */
    public Direction reminder_direction = new Direction();
    /**
     * Hour where the reminder will be shown.
     */
    public String reminder_hour;
    /**
     * A number calculated with all important fields. This number is used and unique for the
     * notification when showed and for the pending intent modifying it.
     */
    private int uniquePendingIntentID;

    /**
     * Wrapper to the private field to have the unique id of the reminder.
     *
     * @return Unique ID without knowing how it is calculated.
     */
    public int getUniquePendingIntentID() {
        int output = 0;

        if (reminder_stop.getId() != null)
            output += reminder_stop.getId().hashCode();

        if (reminder_route.getRouteId() != null)
            output += reminder_route.getRouteId().hashCode();

        if (reminder_direction.getDirectionName() != null)
            output += reminder_direction.getDirectionName().hashCode();

        if (reminder_hour != null)
            output += reminder_hour.hashCode();

        return output;
    }
}
