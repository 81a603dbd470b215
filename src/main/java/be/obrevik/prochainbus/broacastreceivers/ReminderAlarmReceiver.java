/*
 * Schedules, fires and stores bus reminders. SetAlarm asks GetNextActiveReminder for the next fire
 * time and registers a wake-up broadcast back to this receiver that carries the ReminderModel.
 * onReceive posts the reminder notification and re-arms the alarm from the next active day, so a
 * reminder keeps repeating by itself. A reminder with no active day, or with an hour that does not
 * parse, is switched off and written back to the JSON reminder file through UpdateFile. The file
 * methods read mContext, so it must be set first, either by the one-argument constructor or by
 * onReceive.
 */
package be.obrevik.prochainbus.broacastreceivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.MainActivity;
import be.obrevik.prochainbus.activities.PicksActivity;
import be.obrevik.prochainbus.models.nextride.OfflineDataResponse;
import be.obrevik.prochainbus.models.reminders.ReminderModel;
import be.obrevik.prochainbus.models.reminders.ReminderResponse;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ReminderAlarmReceiver extends BroadcastReceiver {

    /**
     * Keys of the stop, line and direction extras put on the PicksActivity intent that opens when
     * the notification is tapped.
     */
    public static final String EXTRA_PICK_STOP = "be.obrevik.prochainbus3_0.EXTRA_PICK_STOP";
    public static final String EXTRA_PICK_LINE = "be.obrevik.prochainbus3_0.EXTRA_PICK_LINE";
    public static final String EXTRA_PICK_DIR = "be.obrevik.prochainbus3_0.EXTRA_PICK_DIR";

    /**
     * Context used by the file methods and the parse-error toast; it stays null with the
     * no-argument constructor until onReceive runs.
     */
    Context mContext = null;

    /**
     * Used outside a broadcast, for example at startup, so that GetRemindersFromFile and
     * UpdateFile have a context to open files with.
     */
    public ReminderAlarmReceiver(Context c) {
        mContext = c;
    }

    public ReminderAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        // The same "reminder_datas" key that SetAlarm and CancelAlarm put on the alarm intent.
        ReminderModel reminderdatas = (ReminderModel) intent.getExtras().getSerializable("reminder_datas");

        if (reminderdatas != null) {
            SendNotification(context, reminderdatas);
            // reset is true, so the next alarm goes on the next active weekday after the day of
            // this departure, not on that day again.
            SetAlarm(context, reminderdatas, true);
        } else {
            // Without reminder data only a generic notification is posted, and no new alarm is
            // set.
            SendEmptyNotification(context);
        }
    }

    /**
     * From Android 8.0 on a notification is only posted on a channel. Creating the channel again
     * changes nothing.
     */
    private static String GetReminderChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("reminders", context.getString(R.string.rem_content_text1), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Channel id shared by both notification builders; on versions before Android 8.0 the
        // builder just ignores it.
        return "reminders";
    }

    /**
     * Tapping this notification opens MainActivity on top of its declared parent stack.
     */
    private void SendEmptyNotification(Context context) {
        // Empty notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, GetReminderChannel(context))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(String.format(context.getString(R.string.rem_notif_title_empty), context.getString(R.string.rem_content_text1)))
                .setLights(Color.CYAN, 500, 500)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true);

        Intent resultIntent = new Intent(context, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // Request code 0 and notification id 0 are fixed, so a later empty notification replaces
        // the earlier one instead of stacking.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * Nothing is registered when GetNextActiveReminder returns -1; in that case the reminder has
     * already been switched off and saved.
     */
    public void SetAlarm(Context context, ReminderModel reminderDatas, Boolean reset) {
        // Get next active Reminder based on current one
        long nextAlarm = GetNextActiveReminder(reminderDatas, reset);

        // If at least one was found
        if (nextAlarm != -1) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context.getApplicationContext(), ReminderAlarmReceiver.class);
            intent.putExtra("reminder_datas", reminderDatas);
            // The request code is the reminder's unique id, and FLAG_CANCEL_CURRENT drops any
            // earlier pending intent with that code, so each reminder has at most one pending
            // alarm, carrying the latest data.
            PendingIntent sender = PendingIntent.getBroadcast(context, reminderDatas.getUniquePendingIntentID(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // RTC_WAKEUP counts in wall-clock milliseconds and wakes the device, which matches the
            // epoch time returned above.
            am.set(AlarmManager.RTC_WAKEUP, nextAlarm, sender);
        }
    }

    /**
     * Returns the epoch millisecond at which to fire, which is reminder_duration minutes before
     * the reminder_hour departure, or -1 after switching the reminder off.
     */
    private long GetNextActiveReminder(ReminderModel reminderDatas, Boolean reset) {
        try {
            DateFormat df = new SimpleDateFormat("HH:mm:ss");

            // The returned date is not kept: parsing fills the formatter's own calendar with the
            // hour, and the lines below read and move that calendar.
            df.parse(reminderDatas.reminder_hour);

            Calendar cal = Calendar.getInstance();
            // A fired alarm belongs to the departure reminder_duration minutes later, which may be
            // tomorrow: the days are counted from that departure's day.
            if (reset) cal.add(Calendar.MINUTE, reminderDatas.reminder_duration);
            // Copies the reference day onto the parsed time, so the formatter's calendar becomes
            // that day at reminder_hour.
            df.getCalendar().set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
            df.getCalendar().set(Calendar.MONTH, cal.get(Calendar.MONTH));
            df.getCalendar().set(Calendar.YEAR, cal.get(Calendar.YEAR));

            // Milliseconds left between the reference time and the alarm time. Example:
            // reminder_hour 07:45:00, duration 15, now 07:20, giving 25 min minus 15 min, so 10
            // minutes left and the alarm can still go today.
            int remain = (int) (df.getCalendar().getTime().getTime() - cal.getTime().getTime() - (reminderDatas.reminder_duration * 60 * 1000));

            // Today when it is an active day and its time is still ahead, otherwise the next active day.
            if (!reset && remain > 0 && reminderDatas.reminders_days.get(cal.get(Calendar.DAY_OF_WEEK) - 1).active) {
                // Departure time minus the lead; with 15 minutes that is 15*60*1000 = 900000 ms,
                // so 07:45 gives 07:30.
                return df.getCalendar().getTime().getTime() - (reminderDatas.reminder_duration * 60 * 1000);
            } else {
                // Calendar numbers weekdays from SUNDAY = 1 to SATURDAY = 7, so the day after
                // Saturday wraps to Sunday.
                int nextDay = Calendar.SUNDAY;
                if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY)
                    nextDay = cal.get(Calendar.DAY_OF_WEEK) + 1;

                // Seven steps reach the same weekday a week later, which covers a reminder whose
                // only active day is today but whose time has passed or which has just fired.
                for (int i = 0; i < 7; i++) {
                    df.getCalendar().add(Calendar.DAY_OF_MONTH, 1);
                    // reminders_days is indexed from 0 for Sunday to 6 for Saturday; each step has
                    // already moved the departure date one day ahead to match nextDay.
                    if (reminderDatas.reminders_days.get(nextDay - 1).active) {
                        return df.getCalendar().getTime().getTime() - (reminderDatas.reminder_duration * 60 * 1000);
                    }

                    if (nextDay == Calendar.SATURDAY)
                        nextDay = Calendar.SUNDAY;
                    else nextDay++;
                }
            }
        } catch (ParseException e) {
            Toast.makeText(mContext, mContext.getString(R.string.random_error), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        // Reached when no day among the seven is active, or when the hour did not parse.
        reminderDatas.reminder_state = false;
        if (mContext != null)
            UpdateFile(reminderDatas);

        return -1;
    }

    /**
     * The pending intent matches the one from SetAlarm because intent matching ignores extras and
     * both use the same receiver class and the reminder's unique id as request code.
     */
    public void CancelAlarm(Context context, ReminderModel reminderDatas) {
        Intent intent = new Intent(context.getApplicationContext(), ReminderAlarmReceiver.class);
        intent.putExtra("reminder_datas", reminderDatas);
        PendingIntent sender = PendingIntent.getBroadcast(context.getApplicationContext(), reminderDatas.getUniquePendingIntentID(), intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * Builds the notification for a fired reminder; its title is filled with the line short name
     * and the lead time in minutes, and its text names the stop.
     */
    private void SendNotification(Context context, ReminderModel reminderdatas) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, GetReminderChannel(context))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(String.format(context.getString(R.string.rem_notif_title), context.getString(R.string.rem_content_text1), reminderdatas.reminder_route.getRouteShortName(), reminderdatas.reminder_duration))
                .setContentText(context.getString(R.string.rem_notif_content) + " " + reminderdatas.reminder_stop.getStop_name())
                .setLights(Color.CYAN, 500, 500)
                        // Defaults on sound and vibrate
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true);

        Intent resultIntent = new Intent(context, PicksActivity.class);

        // PicksActivity opens on the reminder's stop, line and direction when the notification is
        // tapped.
        resultIntent.putExtra(EXTRA_PICK_STOP, reminderdatas.reminder_stop);
        resultIntent.putExtra(EXTRA_PICK_LINE, reminderdatas.reminder_route);
        resultIntent.putExtra(EXTRA_PICK_DIR, reminderdatas.reminder_direction);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // Using the reminder's unique id as request code keeps one tap intent per reminder;
        // FLAG_UPDATE_CURRENT refreshes its extras when the reminder fires again.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        reminderdatas.getUniquePendingIntentID(),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id is used as notification id, so a reminder that fires again replaces its own
        // notification, while different reminders show side by side.
        mNotificationManager.notify(reminderdatas.getUniquePendingIntentID(), mBuilder.build());

    }

    /**
     * Update a reminder
     */
    public void UpdateFile(ReminderModel reminderToUpdate) {
        // Nothing is written when the file is missing or cannot be read, because reminders is then
        // null.
        ReminderResponse reminders = GetRemindersFromFile();
        boolean found = false;

        if (reminders != null) {
            for (int i = 0; i < reminders.remindersList.size(); i++) {
                if (!found) {
                    // Reminders are matched by their unique pending-intent id; only the first
                    // match is replaced, and the whole list is rewritten once.
                    if (reminders.remindersList.get(i).getUniquePendingIntentID() == reminderToUpdate.getUniquePendingIntentID()) {
                        found = true;
                        reminders.remindersList.set(i, reminderToUpdate);
                        WriteReminderToFile(reminders);
                    }
                }
            }
        }
    }

    /**
     * Create file
     */
    private void CreateFile(String filename) {
        // Writes an empty OfflineDataResponse as JSON into a new private file with the given name.
        Gson g = new Gson();

        FileOutputStream outputStream;
        try {
            outputStream = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            g.toJson(new OfflineDataResponse(), OfflineDataResponse.class, writer);
            writer.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get ReminderResponse from file
     */
    public ReminderResponse GetRemindersFromFile() {
        // Returns null when the file is missing (it is then created) or when reading or parsing
        // fails.
        ReminderResponse result = null;
        try {
            Gson g = new Gson();

            FileInputStream inputStream = mContext.openFileInput(mContext.getString(R.string.ReminderFile));
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            result = g.fromJson(reader, ReminderResponse.class);

            reader.close();
        } catch (FileNotFoundException e) {
            // Only the missing-file case creates the file; this call still returns null.
            CreateFile(mContext.getString(R.string.ReminderFile));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Write reminder response in the reminder file
     */
    private void WriteReminderToFile(ReminderResponse or) {
        Gson g = new Gson();
        FileOutputStream outputStream;
        try {
            // MODE_PRIVATE replaces the whole file, so the full list is serialized each time.
            outputStream = mContext.openFileOutput(mContext.getString(R.string.ReminderFile), Context.MODE_PRIVATE);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            g.toJson(or, ReminderResponse.class, writer);
            writer.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
