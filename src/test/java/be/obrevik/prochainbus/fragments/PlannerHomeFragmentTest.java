package be.obrevik.prochainbus.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.MainActivity;
import be.obrevik.prochainbus.activities.PlannerListActivity;
import be.obrevik.prochainbus.models.nextride.ItnStopModel;

/**
 * Job 12: the planner, opened from the drawer, shows the stops of the visible map area; From and
 * To come from a marker, the search (current location, recents, places, stops, geocoded
 * addresses), the swap; date, time and arrive-by go with the search, which lists itineraries.
 */
@Config(shadows = PlannerHomeFragmentTest.ShadowNamedGeocoder.class)
public class PlannerHomeFragmentTest extends AppTestBase {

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
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.navigation_planner, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        waitFor(() -> activity.findViewById(R.id.txt_planner_home_from) != null);
        PlannerHomeFragment home = (PlannerHomeFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PlannerHomeFragment.class.getSimpleName());
        SupportMapFragment mapFragment = (SupportMapFragment) home.getChildFragmentManager()
                .findFragmentById(R.id.map_home_planner);
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 3);
        assertEquals(new HashSet<>(Arrays.asList("De Brouckère", "Bourse", "Gare Centrale")), titles(map[0]));

        // From: typed, a place picked (its details give the point); the list also shows stops and addresses
        activity.findViewById(R.id.txt_planner_home_from).performClick();
        waitFor(() -> activity.findViewById(R.id.searchView_places_search_itn) != null);
        RecyclerView rows = activity.findViewById(R.id.recycler_planner_search);
        ((SearchView) activity.findViewById(R.id.searchView_places_search_itn)).setQuery("royal", false);
        waitFor(() -> rows(rows).containsAll(Arrays.asList("Current location", "Palais Royal, Place des Palais, 1000 Bruxelles",
                "Place Royale", "Rue Royale 2, 1000 Bruxelles ")));
        rows.getLayoutManager().findViewByPosition(rows(rows).indexOf("Palais Royal, Place des Palais, 1000 Bruxelles")).performClick();
        waitFor(() -> "Palais Royal".equals(text(activity, R.id.txt_planner_home_from)));

        // To: a stop marker tapped on the map, then "To here"; then From and To swapped
        Marker brouckere = null;
        for (Marker m : map[0].getMarkers()) {
            brouckere = m.getTitle().equals("De Brouckère") ? m : brouckere;
        }
        android.graphics.Point p = map[0].getProjection().toScreenLocation(brouckere.getPosition());
        touch(mapFragment.getView(), MotionEvent.ACTION_DOWN, p.x + 2, p.y - 2);
        touch(mapFragment.getView(), MotionEvent.ACTION_UP, p.x + 2, p.y - 2);
        activity.findViewById(R.id.btn_planner_home_details_stop_to).performClick();
        activity.findViewById(R.id.btn_itn_planner_home_reverse).performClick();
        assertEquals("De Brouckère", text(activity, R.id.txt_planner_home_from));
        assertEquals("Palais Royal", text(activity, R.id.txt_planner_home_to));

        // From again: the current location and the recent point are offered; the current location is taken
        activity.findViewById(R.id.txt_planner_home_from).performClick();
        waitFor(() -> activity.findViewById(R.id.recycler_planner_search) != null
                && rows(activity.findViewById(R.id.recycler_planner_search)).size() == 2);
        RecyclerView again = activity.findViewById(R.id.recycler_planner_search);
        assertEquals(Arrays.asList("Current location", "Palais Royal"), rows(again));
        again.getLayoutManager().findViewByPosition(0).performClick();
        waitFor(() -> "Current location".equals(text(activity, R.id.txt_planner_home_from)));

        // Tomorrow, arrive by 09:30
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        activity.findViewById(R.id.gridTimeSelector).performClick();
        activity.findViewById(R.id.tv_itn_date_chooser).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        confirm(ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.tv_itn_hour_chooser).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 30);
        confirm(ShadowDialog.getLatestDialog());
        ((RadioGroup) activity.findViewById(R.id.rdg_itn_planner_home)).getChildAt(1).performClick();
        activity.findViewById(R.id.but_itn_search).performClick();

        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlannerListActivity.class.getName(), search.getComponent().getClassName());
        ItnStopModel begin = (ItnStopModel) search.getSerializableExtra("BeginStop");
        assertEquals(LAT, begin.getStop_lat(), 1e-9);
        assertEquals("Palais Royal", ((ItnStopModel) search.getSerializableExtra("EndStop")).getStop_name());
        assertEquals(day.get(Calendar.DAY_OF_MONTH), search.getIntExtra("selectedDay", 0));
        assertTrue(search.getBooleanExtra("arriveBy", false));

        PlannerListActivity list = Robolectric.buildActivity(PlannerListActivity.class, search).setup().visible().get();
        RecyclerView itineraries = list.findViewById(R.id.fragment_planner_list_recycler_view);
        waitFor(() -> itineraries.getChildCount() > 0
                && ((LinearLayout) itineraries.getChildAt(0).findViewById(R.id.lyt_itn_itm_lst_smart_prev)).getChildCount() > 0);
        for (int i = 0; i < itineraries.getChildCount(); i++) {
            String arrival = ((TextView) itineraries.getChildAt(i).findViewById(R.id.tv_itn_itm_lst_arr_hour)).getText().toString();
            assertTrue(arrival, arrival.compareTo("09:30") <= 0 && arrival.compareTo("08:30") > 0);
        }
    }

    private static HashSet<String> titles(GoogleMap map) {
        HashSet<String> titles = new HashSet<>();
        for (Marker m : map.getMarkers()) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_itn_place_content)).getText().toString());
        }
        return texts;
    }

    private static String text(MainActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void confirm(Dialog dialog) {
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
