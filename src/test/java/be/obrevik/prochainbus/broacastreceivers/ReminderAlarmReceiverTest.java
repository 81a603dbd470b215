/*
 * Robolectric tests of ReminderAlarmReceiver. Reminders are built by the ReminderFragmentTest
 * helpers and either scheduled with SetAlarm and fired through their PendingIntent, fired by
 * calling onReceive directly, or stored and picked up by a boot broadcast. Results are read from
 * the AlarmManager and NotificationManager shadows. Day arrays hold seven flags indexed by
 * DAY_OF_WEEK minus one, and expected times come from at, which takes the lead minutes off the
 * departure time.
 */
package be.obrevik.prochainbus.broacastreceivers;

import static be.obrevik.prochainbus.fragments.ReminderFragmentTest.reminder;
import static be.obrevik.prochainbus.fragments.ReminderFragmentTest.stored;
import static be.obrevik.prochainbus.fragments.TestScreens.path;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.activities.PicksActivity;
import be.obrevik.prochainbus.models.nextride.Route;
import be.obrevik.prochainbus.models.nextride.Stop;
import be.obrevik.prochainbus.models.reminders.ReminderModel;

/** Job 10: the alarm's notification and next alarm, the alarms set again at boot; the day rules. */
public class ReminderAlarmReceiverTest extends AppTestBase {

    /**
     * All seven days switched on.
     */
    private static final boolean[] EVERY_DAY = {true, true, true, true, true, true, true};

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm's broadcast, as Android delivers it when the time comes. */
    private void fire(ReminderModel reminder) {
        // Calls onReceive directly with the reminder under "reminder_datas", without going through
        // AlarmManager.
        new ReminderAlarmReceiver().onReceive(app, new Intent(app, ReminderAlarmReceiver.class).putExtra("reminder_datas", reminder));
    }

    /** Millis of the time of day h:m on the calendar's day, less the lead minutes. */
    private static long at(Calendar day, int h, int m, int lead) {
        // Works on a clone, so the caller's calendar is left unchanged; only the date is kept. For
        // example, at(day, 12, 0, 10) gives 11:50:00.000 on that day.
        Calendar c = (Calendar) day.clone();
        c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), h, m, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() - lead * 60000L;
    }

    /** The next alarm goes on the next active day after the departure's. */
    @Test
    public void alarmPostsNotificationOpeningTheDeparturesAndSetsTheNext() throws Exception {
        // Only the weekday three days (and ten minutes) ahead is switched on.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MINUTE, 10);
        day.add(Calendar.DATE, 3);
        boolean[] days = new boolean[7];
        days[day.get(Calendar.DAY_OF_WEEK) - 1] = true;
        ReminderModel reminder = reminder("12:00:00", 10, true, days);
        new ReminderAlarmReceiver(app).SetAlarm(app, reminder, false);
        // Sends the scheduled PendingIntent, then idles the main looper so the broadcast is
        // delivered before the checks.
        alarms().getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(PicksActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("8091", ((Stop) open.getSerializableExtra(ReminderAlarmReceiver.EXTRA_PICK_STOP)).getId());
        // After firing, exactly one alarm is scheduled, at 11:50 on that single active day.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(at(day, 12, 0, 10), alarms().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void bootSetsTheSwitchedOnRemindersForTodayOrTomorrow() throws Exception {
        // Both switched-on reminders repeat every day; the third is off and must get no alarm.
        stored(app, reminder("23:59:00", 0, true, EVERY_DAY), reminder("00:00:00", 0, true, EVERY_DAY),
                reminder("12:00:00", 0, false, EVERY_DAY));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(2, set.size());
        // Min and max are used because the order of the scheduled alarms is not fixed. 23:59 is
        // still ahead today, while 00:00 has already passed, so it goes to tomorrow.
        assertEquals(at(Calendar.getInstance(), 23, 59, 0), Math.min(set.get(0).triggerAtTime, set.get(1).triggerAtTime));
        assertEquals(at(tomorrow, 0, 0, 0), Math.max(set.get(0).triggerAtTime, set.get(1).triggerAtTime));
    }

    /** Set, switched on, at boot or shown: the first alarm goes on an active day, not today or tomorrow. */
    @Test
    public void bootSetsAReminderOnItsNextActiveDay() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        boolean[] days = new boolean[7];
        days[day.get(Calendar.DAY_OF_WEEK) - 1] = true;
        stored(app, reminder("12:00:00", 0, true, days));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With lead 0, the alarm is at 12:00 on the one active day, three days ahead.
        assertEquals(at(day, 12, 0, 0), alarms().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void eachNotificationOpensItsOwnLine() throws Exception {
        ReminderModel r71 = reminder("12:00:00", 10, true, EVERY_DAY), r92 = reminder("12:00:00", 10, true, EVERY_DAY);
        // r71 keeps the route from the helper, which the assertion expects as STIB_71; only r92
        // gets STIB_92.
        r92.reminder_route = path("8091", "STIB_92").getRoute();
        fire(r71);
        fire(r92);
        // The notification under r71's unique id must still open STIB_71 after r92 has fired.
        Notification first = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(r71.getUniquePendingIntentID());
        Intent open = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals("STIB_71", ((Route) open.getSerializableExtra(ReminderAlarmReceiver.EXTRA_PICK_LINE)).getRouteId());
    }

    @Test
    public void noActiveDaySwitchesTheReminderOff() throws Exception {
        ReminderModel reminder = reminder("12:00:00", 10, true, new boolean[7]);
        stored(app, reminder);
        // With no day switched on, firing schedules nothing and turns off the stored reminder.
        fire(reminder);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(stored(app).get(0).reminder_state);
    }

    /** Leaving tomorrow a minute before now, 23 h 59 min ahead: its alarm goes off now, and not again. */
    @Test
    public void alarmOfTomorrowsDepartureIsNotSetAgainForNow() throws Exception {
        // At 10:00:30, hour is 09:59:30; tomorrow's 09:59:30 minus 1439 minutes is now, and the
        // next alarm must lie more than 23 hours ahead.
        String hour = new SimpleDateFormat("HH:mm:ss").format(System.currentTimeMillis() - 60000);
        fire(reminder(hour, 23 * 60 + 59, true, EVERY_DAY));
        assertTrue(alarms().getNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 23 * 3600000L);
    }
}
