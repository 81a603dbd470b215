package be.obrevik.prochainbus.models.reminders;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represent the response for the reminders API.
 */
public class ReminderResponse implements Serializable {

    public ArrayList<ReminderModel> remindersList = new ArrayList<ReminderModel>();

}
