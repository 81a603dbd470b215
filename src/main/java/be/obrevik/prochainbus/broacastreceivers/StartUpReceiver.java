/*
 * Re-arms reminder alarms when this receiver runs, which it logs as a boot. It reads the stored
 * reminder list through a ReminderAlarmReceiver built with the context, so that its file methods
 * have one, and schedules every reminder whose reminder_state is on.
 */
package be.obrevik.prochainbus.broacastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import be.obrevik.prochainbus.models.reminders.ReminderModel;
import be.obrevik.prochainbus.models.reminders.ReminderResponse;

public class StartUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Reminder", "Boot Receiver called");
        ReminderAlarmReceiver manager = new ReminderAlarmReceiver(context);

        // Get reminders
        ReminderResponse reminderResponse = manager.GetRemindersFromFile();
        if (reminderResponse != null && reminderResponse.remindersList != null) {
            Log.d("Boot_Reminder", "Found " + reminderResponse.remindersList.size() + " reminders");
            for (ReminderModel reminder : reminderResponse.remindersList) {
                if (reminder.reminder_state) {
                    Log.d("Boot_Reminder", "Set Alarm on " + reminder.reminder_route);
                    // Because reset is false, a reminder whose time today is still ahead fires
                    // today.
                    manager.SetAlarm(context, reminder, false);
                }
            }
        }
    }

}
