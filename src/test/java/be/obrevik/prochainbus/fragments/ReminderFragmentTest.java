package be.obrevik.prochainbus.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.MainActivity;
import be.obrevik.prochainbus.models.nextride.Path;
import be.obrevik.prochainbus.models.nextride.Route;
import be.obrevik.prochainbus.models.reminders.ReminderDay;
import be.obrevik.prochainbus.models.reminders.ReminderModel;
import be.obrevik.prochainbus.models.reminders.ReminderResponse;

/** Job 10: the reminders screen, on a reminder stored as the departures screen stores it. */
public class ReminderFragmentTest extends AppTestBase {

    /** A reminder of line 71 at Porte de Namur: departure, lead minutes, on/off, days from Sunday. */
    public static ReminderModel reminder(String hour, int lead, boolean on, boolean... days) throws Exception {
        Path path = TestScreens.path("8091", "STIB_71");
        ReminderModel r = new ReminderModel();
        r.reminder_stop = path.getStop();
        r.reminder_route = path.getRoute();
        r.reminder_direction = path.getDirection();
        r.reminder_hour = hour;
        r.reminder_duration = lead;
        r.reminder_state = on;
        // days is read from index 0 to 6 for day_of_week 1 to 7, Sunday first; fewer than seven
        // values throws ArrayIndexOutOfBoundsException.
        for (int day = 1; day <= 7; day++) {
            r.reminders_days.add(new ReminderDay());
            // get(day - 1) reaches the element just added only if reminders_days starts empty.
            r.reminders_days.get(day - 1).day_of_week = day;
            r.reminders_days.get(day - 1).active = days[day - 1];
        }
        return r;
    }

    /** Stores the reminders given, if any, and gives the stored ones. */
    public static List<ReminderModel> stored(Context context, ReminderModel... store) {
        ReminderResponse response = new ReminderResponse();
        response.remindersList.addAll(Arrays.asList(store));
        // With no reminders given, null is passed so the file is only read; an empty list
        // therefore cannot be stored through this helper.
        return TestScreens.file(context, R.string.ReminderFile, ReminderResponse.class, store.length > 0 ? response : null).remindersList;
    }

    private static View row(MainActivity activity, int id) {
        // laidOut forces a measure and layout so the first row exists as a child; with no
        // reminders getChildAt(0) is null and row gives null, which the delete check relies on.
        View row = TestScreens.laidOut((RecyclerView) activity.findViewById(R.id.reminder_recycler_view)).getChildAt(0);
        return row == null ? null : row.findViewById(id);
    }

    @Test
    public void listSwitchEditAndDelete() throws Exception {
        // Days after the on flag run Sunday to Saturday: only Monday is on, and the reminder
        // starts switched off.
        stored(app, reminder("08:15:00", 10, false, false, true, false, false, false, false, false));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestScreens.pick(activity, R.id.navigation_reminder);
        // The shown time is departure minus lead: 08:15 minus 10 minutes gives 08:05.
        assertEquals("08:05", ((TextView) row(activity, R.id.txt_rem_time)).getText().toString());
        assertEquals("Porte de Namur", ((TextView) row(activity, R.id.tv_rem_stop)).getText().toString());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        row(activity, R.id.switch_rem).performClick();
        // Switching on must both save the state and schedule exactly one alarm; switching off must
        // undo both.
        assertTrue(stored(app).get(0).reminder_state && shadowOf(alarms).getScheduledAlarms().size() == 1);
        row(activity, R.id.switch_rem).performClick();
        assertFalse(stored(app).get(0).reminder_state || shadowOf(alarms).getScheduledAlarms().size() > 0);

        row(activity, R.id.img_rem_set).performClick();
        // The dialog is shown through the main looper, so it must be idled before getLatestDialog
        // can find it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker lead = dialog.findViewById(R.id.reminder_setter_date_picker);
        // The time picker holds the lead as a duration: 1 h 35 min is 95 minutes.
        lead.setCurrentHour(1);
        lead.setCurrentMinute(35);
        // Days are indexed from Sunday, so Saturday is index 6; Monday at index 1 stays on and
        // Sunday at index 0 stays off.
        dialog.findViewById(R.id.CheckedTextViewSAM).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReminderModel edited = stored(app).get(0);
        assertEquals(95, edited.reminder_duration);
        assertTrue(edited.reminders_days.get(1).active && edited.reminders_days.get(6).active && !edited.reminders_days.get(0).active);
        // The row is redrawn from the new lead: 08:15 minus 95 minutes gives 06:40.
        assertEquals("06:40", ((TextView) row(activity, R.id.txt_rem_time)).getText().toString());

        row(activity, R.id.img_rem_del).performClick();
        // Deleting empties the file, and the list then has no row, so row returns null.
        assertTrue(stored(app).isEmpty());
        assertNull(row(activity, R.id.txt_rem_time));
    }

    /** Reminders of a line whose colours are empty, a lone '#' or not given are listed as the others. */
    @Test
    public void linesWithoutColoursAreListed() throws Exception {
        ReminderModel empty = reminder("08:15:00", 10, false, false, true, false, false, false, false, false);
        ReminderModel hash = reminder("09:15:00", 10, false, false, true, false, false, false, false, false);
        // Gson parses this relaxed JSON with unquoted names and single quotes; here only
        // route_color is given, and it is empty, while the other route gets only route_text_color,
        // a lone '#'.
        empty.reminder_route = new Gson().fromJson("{route_id:'STIB_71',route_short_name:'71',route_color:''}", Route.class);
        hash.reminder_route = new Gson().fromJson("{route_id:'STIB_71',route_short_name:'71',route_text_color:'#'}", Route.class);
        stored(app, empty, hash);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestScreens.pick(activity, R.id.navigation_reminder);
        // Both reminders must produce a row even though neither route has a full set of colours.
        assertEquals(2, TestScreens.laidOut((RecyclerView) activity.findViewById(R.id.reminder_recycler_view)).getChildCount());
    }

    /** The screen's own button opens the dialog with no reminder: its Set changes none. */
    @Test
    public void ownButtonsSetChangesNoReminder() throws Exception {
        stored(app, reminder("08:15:00", 10, false, false, true, false, false, false, false, false));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestScreens.pick(activity, R.id.navigation_reminder);
        // This button opens the same dialog with no reminder attached, so pressing Set must leave
        // the stored reminder as it was.
        activity.findViewById(R.id.btn_reminder_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The lead is still the 10 minutes stored at the start.
        assertEquals(10, stored(app).get(0).reminder_duration);
    }
}
