/*
 * Robolectric tests of the itinerary planner reached from MainActivity's drawer. openPlanner
 * builds a visible activity and picks the planner, then finds the map fragment inside
 * PlannerHomeFragment and waits for three stop markers. Tests drive From and To through the search
 * screen and map markers, and set date, time and arrive-by. They check the extras of the
 * PlannerListActivity intent and the arrivals that activity lists. Other tests check markers
 * following the visible area, one listing of only the last query, and places found without
 * location permission. click, text, checked and tapMarker use the fields openPlanner sets, so it,
 * or the permission test's own setup, must run first.
 */
package be.obrevik.prochainbus.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.MainActivity;
import be.obrevik.prochainbus.activities.PlannerListActivity;
import be.obrevik.prochainbus.models.nextride.ItnStopModel;
import be.obrevik.prochainbus.utils.PermissionUtils;
import be.obrevik.prochainbus.views.adapters.Rows;

/**
 * Job 12: the planner, opened from the drawer, shows the stops of the visible map area; From and
 * To come from the search (current location, recents, places, stops, geocoded addresses) and a
 * marker; swap; date, time and arrive-by go with the search, which lists itineraries.
 */
@Config(shadows = PlannerHomeFragmentTest.ShadowNamedGeocoder.class)
public class PlannerHomeFragmentTest extends AppTestBase {

    /**
     * Id of the text in each search row. Rows.texts reads it to list the offered points.
     */
    private static final int PLACE = R.id.tv_itn_place_content;

    /**
     * Kept so a test can pause and resume the activity that openPlanner built.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    /**
     * Source of the GoogleMap and target of tapMarker's touch events.
     */
    private SupportMapFragment mMapFragment;

    /** The device's geocoder: one known address, found when its line holds the query. */
    @Implements(Geocoder.class)
    public static class ShadowNamedGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address a = new Address(Locale.getDefault());
            a.setAddressLine(0, "Rue Royale 2, 1000 Bruxelles");
            a.setLatitude(50.8466);
            a.setLongitude(4.3625);
            return new ArrayList<>(a.getAddressLine(0).toLowerCase().contains(name) ? List.of(a) : List.of());
        }
    }

    @Test
    public void choosesPointsAndSearchesItineraries() {
        GoogleMap map = openPlanner();
        // Titles are sorted by titles, so the expected order is alphabetical, not by distance.
        assertEquals(Arrays.asList("Bourse", "De Brouckère", "Gare Centrale"), titles(map));

        // From: typed, a place picked (its details give the point); stops and addresses listed too
        click(R.id.txt_planner_home_from);
        // The search screen appears after the click; its list is taken once it exists.
        waitFor(() -> mActivity.findViewById(R.id.recycler_planner_search) != null);
        RecyclerView rows = mActivity.findViewById(R.id.recycler_planner_search);
        ((SearchView) mActivity.findViewById(R.id.searchView_places_search_itn)).setQuery("royal", false);
        String palais = "Palais Royal, Place des Palais, 1000 Bruxelles";
        // All four sources must be offered: the current location, the place, a stop and the
        // geocoded address. The address row carries a trailing space.
        waitFor(() -> Rows.texts(rows, PLACE).containsAll(Arrays.asList("Current location", palais,
                "Place Royale", "Rue Royale 2, 1000 Bruxelles ")));
        // The row is found by its index in the text list, so the click lands on the place wherever
        // it ranks.
        rows.getLayoutManager().findViewByPosition(Rows.texts(rows, PLACE).indexOf(palais)).performClick();
        // Only the place's name, not its full line, fills From.
        waitFor(() -> "Palais Royal".equals(text(R.id.txt_planner_home_from)));

        // To: a stop marker tapped, then "To here"; then From and To swapped
        tapMarker(map, "De Brouckère");
        // The marker tap opens the stop details, whose "to" button sets To. The reverse button
        // then swaps both.
        click(R.id.btn_planner_home_details_stop_to);
        click(R.id.btn_itn_planner_home_reverse);
        assertEquals("De Brouckère > Palais Royal", text(R.id.txt_planner_home_from) + " > " + text(R.id.txt_planner_home_to));

        // Tomorrow, arrive by 09:30, kept while From is chosen again
        Calendar day = Calendar.getInstance();
        // add rolls the larger fields, so month and year change on their own; on 31 December it
        // gives 1 January of the next year.
        day.add(Calendar.DAY_OF_MONTH, 1);
        // The time selector is opened before the date and time choosers are clicked.
        click(R.id.gridTimeSelector);
        click(R.id.tv_itn_date_chooser);
        // The dialog is awaited by type before the cast, so an earlier dialog is not taken.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(R.id.tv_itn_hour_chooser);
        // Same wait for the time dialog; 09:30 is then set and confirmed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 30);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((RadioGroup) mActivity.findViewById(R.id.rdg_itn_planner_home)).getChildAt(1).performClick();
        // Date, hour and the checked radio id are captured after arrive-by, the second radio
        // child, is picked. They are compared after From is chosen again.
        String when = text(R.id.tv_itn_date_shower) + " " + text(R.id.tv_itn_hour_shower) + " " + checked();
        // From again: the current location and the recent point offered; the current location taken
        click(R.id.txt_planner_home_from);
        // Two rows are expected: the current location and the earlier pick, now offered as a
        // recent.
        waitFor(() -> mActivity.findViewById(R.id.recycler_planner_search) != null
                && Rows.texts(mActivity.findViewById(R.id.recycler_planner_search), PLACE).size() == 2);
        RecyclerView again = mActivity.findViewById(R.id.recycler_planner_search);
        assertEquals(Arrays.asList("Current location", "Palais Royal"), Rows.texts(again, PLACE));
        // Position 0 is the current location.
        again.getLayoutManager().findViewByPosition(0).performClick();
        waitFor(() -> "Current location".equals(text(R.id.txt_planner_home_from)));

        // Choosing From again must leave date, hour and arrive-by unchanged.
        assertEquals(when, text(R.id.tv_itn_date_shower) + " " + text(R.id.tv_itn_hour_shower) + " " + checked());
        click(R.id.but_itn_search);

        // The search starts PlannerListActivity; the recorded intent is checked instead of being
        // run.
        Intent search = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PlannerListActivity.class.getName(), search.getComponent().getClassName());
        // BeginStop is the current location, so its latitude must equal LAT, inherited from
        // AppTestBase, within 1e-9.
        assertEquals(LAT, ((ItnStopModel) search.getSerializableExtra("BeginStop")).getStop_lat(), 1e-9);
        ItnStopModel end = (ItnStopModel) search.getSerializableExtra("EndStop");
        // EndStop is the first pick, moved to To by the swap: Palais Royal's name and latitude.
        assertEquals("Palais Royal 50.8417", end.getStop_name() + " " + end.getStop_lat());
        // The month is Calendar's zero-based value. arriveBy is mapped to 1 or 0 so all six values
        // compare as one list.
        assertEquals(Arrays.asList(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 9, 30, 1),
                Arrays.asList(search.getIntExtra("selectedYear", 0), search.getIntExtra("selectedMonth", 0),
                        search.getIntExtra("selectedDay", 0), search.getIntExtra("selectedHour", 0),
                        search.getIntExtra("selectedMinutes", 0), search.getBooleanExtra("arriveBy", false) ? 1 : 0));

        // The recorded intent is fed to a real PlannerListActivity to check the itineraries it
        // lists.
        PlannerListActivity list = Robolectric.buildActivity(PlannerListActivity.class, search).setup().visible().get();
        RecyclerView itineraries = list.findViewById(R.id.fragment_planner_list_recycler_view);
        // Waits until the first itinerary's preview row is filled, not only until rows exist.
        waitFor(() -> itineraries.getChildCount() > 0
                && ((LinearLayout) itineraries.getChildAt(0).findViewById(R.id.lyt_itn_itm_lst_smart_prev)).getChildCount() > 0);
        for (String arrival : Rows.texts(itineraries, R.id.tv_itn_itm_lst_arr_hour)) {
            // Arrive by 09:30 means each arrival is at or before 09:30 and after 08:30. As
            // zero-padded HH:mm text, "09:15" falls between them.
            assertTrue(arrival, arrival.compareTo("09:30") <= 0 && arrival.compareTo("08:30") > 0);
        }
    }

    /**
     * The markers follow the visible area, one a stop: a tap on Bourse's marker centres the map
     * there, which still shows De Brouckère but no longer Gare Centrale.
     */
    @Test
    public void markersFollowTheVisibleArea() {
        GoogleMap map = openPlanner();
        // Tapping Bourse centres the map on it, so the stops of the new area replace the old
        // markers.
        tapMarker(map, "Bourse");
        // Waits for Gare Centrale to leave, then expects exactly the two remaining stops.
        waitFor(() -> !titles(map).contains("Gare Centrale"));
        assertEquals(Arrays.asList("Bourse", "De Brouckère"), titles(map));
    }

    /** The search screen lists its points once after it comes back, and only the last query's places when typed fast. */
    @Test
    public void searchListsOnlyTheLastQueryOnce() {
        openPlanner();
        click(R.id.txt_planner_home_from);
        waitFor(() -> mActivity.findViewById(R.id.recycler_planner_search) != null);
        RecyclerView rows = mActivity.findViewById(R.id.recycler_planner_search);
        // Before any query, only the current location is offered.
        waitFor(() -> Rows.texts(rows, PLACE).size() == 1);
        // After a pause and resume, the list must still hold one row; a resume must not add the
        // points a second time.
        mController.pause().resume();
        waitFor(() -> true);
        assertEquals(Arrays.asList("Current location"), Rows.texts(TestScreens.laidOut(rows), PLACE));

        SearchView search = mActivity.findViewById(R.id.searchView_places_search_itn);
        search.setQuery("parc", false);
        // Two queries in quick succession; only the second one's place may appear.
        search.setQuery("atom", false);
        waitFor(() -> Rows.texts(rows, PLACE).size() == 2);
        // Waits half a second more, so a late answer to "parc" would have had time to show before
        // the list is checked.
        long answered = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertEquals(Arrays.asList("Current location", "Atomium, Place de l'Atomium, 1020 Bruxelles"), Rows.texts(TestScreens.laidOut(rows), PLACE));
    }

    /** Before location is granted, a query still lists its places, asked near the default point. */
    @Test
    public void searchWithoutLocationPermission() {
        // The shadow's grants are denied and the static flag set false, so both report no location
        // permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PermissionUtils.LOCATION_GRANTED = false;
        // Built here instead of by openPlanner, so mController and mMapFragment stay unset in this
        // test.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TestScreens.pick(mActivity, R.id.navigation_planner);
        click(R.id.txt_planner_home_from);
        waitFor(() -> mActivity.findViewById(R.id.recycler_planner_search) != null);
        ((SearchView) mActivity.findViewById(R.id.searchView_places_search_itn)).setQuery("atom", false);
        // Without permission no current-location row is expected; only the place found for "atom".
        waitFor(() -> Rows.texts(mActivity.findViewById(R.id.recycler_planner_search), PLACE)
                .equals(Arrays.asList("Atomium, Place de l'Atomium, 1020 Bruxelles")));
    }

    /** Opens the planner from the drawer, as a user does, until its map shows the stops around. */
    private GoogleMap openPlanner() {
        // The activity is made visible because the map is later tapped at screen points.
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        mActivity = mController.get();
        TestScreens.pick(mActivity, R.id.navigation_planner);
        PlannerHomeFragment home = (PlannerHomeFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(PlannerHomeFragment.class.getSimpleName());
        // The map fragment lives in the planner fragment's child manager, not the activity's.
        mMapFragment = (SupportMapFragment) home.getChildFragmentManager().findFragmentById(R.id.map_home_planner);
        // A one-element array lets the callback store the map.
        GoogleMap[] map = new GoogleMap[1];
        mMapFragment.getMapAsync(m -> map[0] = m);
        // Three markers are the stops of the first visible area.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 3);
        return map[0];
    }

    /** Taps the map view on the icon of the stop's marker (its bottom-left corner is on the stop). */
    private void tapMarker(GoogleMap map, String stop) {
        for (Marker m : map.getMarkers()) {
            if (m.getTitle().equals(stop)) {
                // The marker's screen point is its stop. The tap lands 2 px right and 2 px up,
                // inside the icon drawn above and to the right of that point.
                Point p = map.getProjection().toScreenLocation(m.getPosition());
                long t = SystemClock.uptimeMillis();
                // A down then an up at the same time and point form one tap.
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    MotionEvent event = MotionEvent.obtain(t, t, action, p.x + 2, p.y - 2, 0);
                    mMapFragment.getView().dispatchTouchEvent(event);
                    event.recycle();
                }
                // Only the first marker with that title is tapped; an unknown title taps nothing.
                return;
            }
        }
    }

    /** @return the titles of the markers, sorted */
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            titles.add(m.getTitle());
        }
        // A null comparator sorts the titles in natural String order.
        titles.sort(null);
        return titles;
    }

    /** Clicks the view, once it is shown. */
    private void click(int id) {
        // The view may appear only after earlier clicks are handled, so it is awaited before being
        // clicked.
        waitFor(() -> mActivity.findViewById(id) != null);
        mActivity.findViewById(id).performClick();
    }

    private int checked() {
        return ((RadioGroup) mActivity.findViewById(R.id.rdg_itn_planner_home)).getCheckedRadioButtonId();
    }

    private String text(int id) {
        TextView view = mActivity.findViewById(id);
        // Returns null while the view is not shown, so callers write "X".equals(text(id)) and get
        // false instead of an exception.
        return view == null ? null : view.getText().toString();
    }
}
