/*
 * Serializable pair recording whether a reminder is active on one weekday.
 */
package be.obrevik.prochainbus.models.reminders;

import java.io.Serializable;

public class ReminderDay implements Serializable {

    public int day_of_week;
    public Boolean active;
}
