/*
 * Robolectric tests of PicksActivity, the departures screen of one line direction at one stop.
 * Every test builds a Path from the stop JSON served by the stub server, then opens the activity
 * with the very intent that SchedulesHomeFragment.launchPickActivity starts. The tests then drive
 * its lists, dialogs and toolbar menu, and read back what the activity left behind: events posted
 * to the server, scheduled alarms, and the reminder, favourite, recent and offline files. The
 * helpers chain in order: path, then open, then row or tapFirstAndChoose, and postedOn last for
 * tests that check a posted event.
 */
package be.obrevik.prochainbus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.IntFunction;
import java.util.function.Predicate;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.fragments.SchedulesHomeFragment;
import be.obrevik.prochainbus.models.nextride.OfflineDataResponse;
import be.obrevik.prochainbus.models.nextride.OfflinePicks;
import be.obrevik.prochainbus.models.nextride.Path;
import be.obrevik.prochainbus.models.nextride.Paths;
import be.obrevik.prochainbus.models.nextride.Pick;
import be.obrevik.prochainbus.models.nextride.Route;
import be.obrevik.prochainbus.models.nextride.Stop;
import be.obrevik.prochainbus.models.reminders.ReminderModel;
import be.obrevik.prochainbus.models.reminders.ReminderResponse;
import be.obrevik.prochainbus.utils.FavoritesUtils;
import be.obrevik.prochainbus.utils.FileUtils;

/**
 * Jobs 8, 9, 10, 6/7 and 14 on the departures screen, opened with the intent the schedules send.
 */
public class PicksActivityTest extends AppTestBase {

    /** A stop with its lines as the transit API gives it, and the path of one line direction there. */
    private static Path path(String stopId, String routeId, int dir) throws Exception {
        // Declared outside the try block so the parsed stop outlives the reader, which the
        // try-with-resources closes once Gson has read it.
        Stop stop;
        // Asks the stub server for the stop at /api/stop/<stopId> and reads the body as UTF-8.
        try (InputStreamReader r = new InputStreamReader(new URL(server.baseUrl() + "/api/stop/" + stopId).openStream(),
                StandardCharsets.UTF_8)) {
            stop = new Gson().fromJson(r, Stop.class);
        }
        // Takes the first route whose id matches; dir indexes that route's directions list, so a
        // dir past its size throws from List.get.
        for (Route route : stop.getRouteBy()) {
            if (route.getRouteId().equals(routeId)) {
                return new Path(stop, route, route.getDirections().get(dir));
            }
        }
        // Fails the test at once when the stop has no such route, instead of handing null to open.
        throw new AssertionError(routeId + " not at " + stopId);
    }

    /** Opens the departures as SchedulesHomeFragment.launchPickActivity does. */
    private PicksActivity open(Path path) {
        // A bare launched Activity gives launchPickActivity a real context; its shadow records the
        // intent instead of starting anything.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SchedulesHomeFragment.launchPickActivity(path, from);
        // The recorded intent carries exactly the extras the schedules screen would send, so the
        // activity under test is set up by the real launch code.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(PicksActivity.class, intent).setup().get();
    }

    /** The row of a list at a position, laid out as on a screen (its tag is its Pick). */
    private static View row(Activity a, int listId, int pos) {
        RecyclerView rv = a.findViewById(listId);
        // Measures and lays out the list by hand, 1080 px wide and 20000 px tall; without a layout
        // findViewHolderForAdapterPosition returns null. A position past the bound rows still
        // gives null, and itemView then throws.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** An item of the toolbar's menu, which the activity fills. */
    private static MenuItem menu(Activity a, int id) {
        // The condition is already true when passed, so this only runs whatever waitFor does
        // before it returns; the toolbar menu is read after that.
        waitFor(() -> true);
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static String text(View v, int id) {
        // The view under id must be a TextView, or the cast throws ClassCastException.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Today's departures loaded; a tap on the first one, then the chosen action of the dialog. */
    private static Pick tapFirstAndChoose(PicksActivity a, int action) {
        RecyclerView today = a.findViewById(R.id.rcv_picks_today);
        // Rows come in after setup, so the first row is taken only once the today list holds at
        // least one departure.
        waitFor(() -> today.getAdapter().getItemCount() > 0);
        View row = row(a, R.id.rcv_picks_today, 0);
        // A click on the row's text container opens a list dialog; the item at position action is
        // then clicked, with the same value as its id.
        row.findViewById(R.id.layt_pick_txts_container).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, action, action);
        waitFor(() -> true);
        // The row was captured before the dialogs, so its tag is the departure that was tapped.
        return (Pick) row.getTag();
    }

    /** The user event the stub server received on the departure's trip. */
    private static JsonObject postedOn(Pick pick) {
        // Events are matched on trip_id alone; the stream is run again after the wait because the
        // first pass only tells that a match exists, and the first match is returned.
        Predicate<JsonObject> onTrip = e -> e.get("trip_id").getAsString().equals(pick.getTripId());
        waitFor(() -> server.getPostedEvents().stream().anyMatch(onTrip));
        return server.getPostedEvents().stream().filter(onTrip).findFirst().get();
    }

    @Test
    public void showsTodayAndTomorrowWithColouredNextAndPartnerPost() throws Exception {
        PicksActivity a = open(path("8121", "TEC_W", 0));
        RecyclerView today = a.findViewById(R.id.rcv_picks_today);
        RecyclerView tomorrow = a.findViewById(R.id.rcv_picks_tomorrow);
        waitFor(() -> today.getAdapter().getItemCount() > 0 && tomorrow.getAdapter().getItemCount() > 0);
        // Tomorrow's rows show no countdown, while every row of today must show one.
        assertEquals("", text(row(a, R.id.rcv_picks_tomorrow, 0), R.id.txt_pick_list_content_time_to));
        assertEquals("\u2192 Waterloo", text(row(a, R.id.rcv_picks_tomorrow, 0), R.id.txt_pick_headsign));
        Pick next = null;
        // Walks from the last row to the first, so next ends as the lowest-index departure with a
        // non-negative remaining time. For remaining times of -60000, 30000 and 90000 ms, i=2 sets
        // next, i=1 overwrites it, and i=0 is skipped, leaving row 1.
        for (int i = today.getAdapter().getItemCount() - 1; i >= 0; i--) {
            View r = row(a, R.id.rcv_picks_today, i);
            assertFalse(text(r, R.id.txt_pick_list_content_time_to).isEmpty());
            if (((Pick) r.getTag()).getRemainingTimemilli() >= 0) {
                next = (Pick) r.getTag();
            }
        }
        TextView nextView = a.findViewById(R.id.txt_picks_next);
        LinearLayout partner = a.findViewById(R.id.lnv_picks_partner);
        // The highlighted next departure shows the same formatted time as the row found above.
        assertEquals(next.getFormattedTime(a), nextView.getText().toString());
        int blue = a.getResources().getColor(R.color.blue_smart);
        // Blue until the walking time from the device location has come.
        waitFor(() -> ((ColorDrawable) nextView.getBackground()).getColor() != blue);
        // The longest post of the data that fits the minutes left (asked a moment ago: now or one more).
        int minutes = next.getRemainingTimemilli() / 60000;
        IntFunction<String> fits = m -> m >= 12 ? "Short story: the last tram"
                : m >= 5 ? "The Grand-Place in five minutes" : "Three stretches to do at the stop";
        // Under two minutes left, the partner block is not checked at all.
        if (minutes >= 2) {
            waitFor(() -> partner.getVisibility() == View.VISIBLE);
            String title = text(partner, R.id.txt_picks_partner_title);
            assertTrue(title, title.equals(fits.apply(minutes)) || title.equals(fits.apply(minutes + 1)));
        }
    }

    @Test
    public void reportsAnEventOnADeparture() throws Exception {
        PicksActivity a = open(path("8011", "STIB_1", 0));
        // Action 0 of the departure dialog opens a second list of event kinds; its item 3 is the
        // one posted as "full".
        Pick pick = tapFirstAndChoose(a, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        JsonObject event = postedOn(pick);
        assertEquals("full", event.get("event_type").getAsString());
        assertEquals("8011", event.get("stop_id").getAsString());
        // The event carries the device latitude LAT from the test base, within 1e-6.
        assertEquals(LAT, event.get("temp_lat").getAsDouble(), 1e-6);
    }

    @Test
    public void setsAReminderWithItsAlarm() throws Exception {
        PicksActivity a = open(path("8011", "STIB_1", 0));
        // Action 1 of the departure dialog opens the reminder dialog, which holds a TimePicker
        // whose minute is the lead time.
        Pick pick = tapFirstAndChoose(a, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TimePicker) dialog.findViewById(R.id.reminder_setter_date_picker)).setCurrentMinute(10);
        dialog.findViewById(R.id.CheckedTextViewLUN).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);

        // The saved reminder is read back from the reminder file, so this checks what was written,
        // not what is on screen.
        ReminderResponse saved = (ReminderResponse) new FileUtils(a).GetFromFile(a.getString(R.string.ReminderFile), ReminderResponse.class);
        ReminderModel reminder = saved.remindersList.get(0);
        assertEquals(pick.getDepartureTime(), reminder.reminder_hour);
        assertEquals(10, reminder.reminder_duration);
        // Clicking only LUN switches index 1 of the day list on and leaves index 0 off.
        assertTrue(reminder.reminders_days.get(1).active);
        assertFalse(reminder.reminders_days.get(0).active);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        // Adding the 10 lead minutes back to the alarm gives the departure time: a 14:30:00
        // departure needs a 14:20:00 alarm, and that alarm must also lie in the future.
        assertEquals(pick.getDepartureTime(), new SimpleDateFormat("HH:mm:ss").format(new Date(alarm.triggerAtTime + 10 * 60000)));
    }

    @Test
    public void favoriteMenuAddsThenRemoves() throws Exception {
        Path path = path("8011", "STIB_1", 0);
        PicksActivity a = open(path);
        MenuItem fav = menu(a, R.id.action_picks_favorite);
        // The first selection adds the path to the favourites, and the item's title then turns to
        // the remove text.
        a.onOptionsItemSelected(fav);
        assertTrue(FavoritesUtils.checkFavorites(path, a));
        // The menu item is looked up again after each selection, so the title read is the one the
        // activity last set.
        assertEquals(a.getString(R.string.picks_menu_remove_favorite), menu(a, R.id.action_picks_favorite).getTitle());
        a.onOptionsItemSelected(menu(a, R.id.action_picks_favorite));
        assertFalse(FavoritesUtils.checkFavorites(path, a));
        assertEquals(a.getString(R.string.picks_menu_add_favorite), menu(a, R.id.action_picks_favorite).getTitle());
    }

    @Test
    public void openingRecordsThePathNewestFirstOnce() throws Exception {
        Path first = path("8011", "STIB_1", 0), second = path("8011", "STIB_71", 0);
        // Opening first, then second, then first again must leave two entries, with the reopened
        // path moved to the head and no duplicate; the list equality uses Path.equals.
        open(first);
        open(second);
        PicksActivity a = open(first);
        List<Path> recents = ((Paths) new FileUtils(a).GetFromFile(a.getString(R.string.RecentFile), Paths.class)).getPaths();
        assertEquals(2, recents.size());
        assertEquals(first, recents.get(0));
        assertEquals(second, recents.get(1));
    }

    @Test
    public void keptOfflineShowsTheSyncedDeparturesWithoutConnection() throws Exception {
        Path path = path("8121", "TEC_W", 0);
        PicksActivity a = open(path);
        // After two selections of the offline item, the activity has started
        // SettingsOfflineSyncActivity; that started intent is taken next.
        a.onOptionsItemSelected(menu(a, R.id.action_picks_offline));
        a.onOptionsItemSelected(menu(a, R.id.action_picks_offline));
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsOfflineSyncActivity.class.getName(), settings.getComponent().getClassName());
        SettingsOfflineSyncActivity s = Robolectric.buildActivity(SettingsOfflineSyncActivity.class, settings).setup().get();
        ListView items = s.findViewById(R.id.lstvw_settings_offline_items);
        // The sync list holds a single item, the path kept offline above, and its checkbox is
        // ticked before the sync button is pressed.
        assertEquals(1, items.getAdapter().getCount());
        items.getAdapter().getView(0, null, items).findViewById(R.id.chbx_item_offline_to_sync).performClick();
        s.findViewById(R.id.btn_settings_offline_sync).performClick();
        FileUtils files = new FileUtils(s);
        // Waits until the first offline entry in the offline file holds 15 days of departures.
        waitFor(() -> ((OfflineDataResponse) files.GetFromFile(s.getString(R.string.OfflineFile), OfflineDataResponse.class))
                .offlineDatas.get(0).offlinePicks.size() == 15);
        List<OfflinePicks> days = ((OfflineDataResponse) files.GetFromFile(s.getString(R.string.OfflineFile), OfflineDataResponse.class))
                .offlineDatas.get(0).offlinePicks;
        // Sorting by date ascending puts the earliest day first, which is compared with today's
        // list, and the one after it with tomorrow's list.
        days.sort((x, y) -> Long.compare(x.date, y.date));
        OfflinePicks day0 = days.get(0);

        // Clearing the active network makes the reopened screen run without a connection, so its
        // lists can only come from the synced file.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PicksActivity off = open(path);
        RecyclerView today = off.findViewById(R.id.rcv_picks_today);
        assertEquals(day0.picks.size(), today.getAdapter().getItemCount());
        assertEquals(day0.picks.get(0).getTripId(), ((Pick) row(off, R.id.rcv_picks_today, 0).getTag()).getTripId());
        assertEquals(days.get(1).picks.size(), ((RecyclerView) off.findViewById(R.id.rcv_picks_tomorrow)).getAdapter().getItemCount());
    }

    @Test
    public void withoutLocationTheEventIsSentWithUnknownCoordinates() throws Exception {
        // Both location permissions are denied before opening, so the event must be sent without a
        // position.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PicksActivity a = open(path("8011", "STIB_4", 0));
        Pick pick = tapFirstAndChoose(a, 0);
        // Item 9 of the event list opens a popup with a free-text field, whose text is posted as
        // content.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) popup.findViewById(R.id.edit_user_temp_stop)).setText("Driver change");
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JsonObject event = postedOn(pick);
        assertEquals("other", event.get("event_type").getAsString());
        assertEquals("Driver change", event.get("content").getAsString());
        // Both coordinates of the event are 1000 when location is denied.
        assertEquals(1000, event.get("temp_lat").getAsDouble(), 0);
        assertEquals(1000, event.get("temp_lng").getAsDouble(), 0);
    }
}
