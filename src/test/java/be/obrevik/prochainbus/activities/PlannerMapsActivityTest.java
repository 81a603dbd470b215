/*
 * Robolectric tests of PlannerMapsActivity, fed by the intent that PlannerListActivity starts when
 * its first itinerary is tapped. mapsIntent runs a real planner search from the device position to
 * fixed coordinates, today at 10:00 with a departure time rather than an arrival, and returns the
 * recorded intent; all three tests use it. The first test checks the plan date, the markers, one
 * polyline colour per leg, the expandable leg details and the next and previous steps. The other
 * two check the location permission round trip and the footer height after it opens and closes.
 */
package be.obrevik.prochainbus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.nextride.ItnStopModel;
import be.obrevik.prochainbus.models.otp.Itinerary;
import be.obrevik.prochainbus.models.otp.Leg;
import be.obrevik.prochainbus.models.otp.TraverseMode;
import be.obrevik.prochainbus.models.otp.TripPlan;
import be.obrevik.prochainbus.views.adapters.Rows;

/**
 * Job 13: an itinerary tapped in the planner list (today, leaving at 10:00, from the device to
 * Palais Royal) opens on the map with its start and end markers and one coloured line a leg;
 * its legs' details list; next and previous step through it.
 */
public class PlannerMapsActivityTest extends AppTestBase {

    /** The intent of the first itinerary tapped in the planner list. */
    private static Intent mapsIntent() {
        // The origin sits at the device position LAT and LNG from the test base; the destination
        // is fixed at 50.8417, 4.3621.
        ItnStopModel from = new ItnStopModel(), to = new ItnStopModel();
        from.setStop_lat(LAT);
        from.setStop_lng(LNG);
        to.setStop_lat(50.8417);
        to.setStop_lng(4.3621);
        // Month is passed as Calendar's zero-based value, exactly as Calendar.MONTH returns it.
        Calendar c = Calendar.getInstance();
        Intent search = new Intent().putExtra("BeginStop", from).putExtra("EndStop", to)
                .putExtra("selectedYear", c.get(Calendar.YEAR)).putExtra("selectedMonth", c.get(Calendar.MONTH))
                .putExtra("selectedDay", c.get(Calendar.DAY_OF_MONTH)).putExtra("selectedHour", 10)
                .putExtra("selectedMinutes", 0).putExtra("arriveBy", false);
        // visible() attaches the window, so the planner list can lay out rows, which are waited
        // for before the tap.
        PlannerListActivity list = Robolectric.buildActivity(PlannerListActivity.class, search).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.fragment_planner_list_recycler_view);
        waitFor(() -> rows.getChildCount() > 0);
        Rows.tap(rows, 0);
        // The tap starts the maps screen; the shadow keeps its intent, which is returned without
        // launching it.
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void showsItineraryDetailsAndSteps() {
        Intent maps = mapsIntent();
        TripPlan plan = (TripPlan) maps.getSerializableExtra("ITN_ALL_PLAN");
        // ITN_CHOSEN picks the tapped itinerary in the serialized plan; its -1 default would make
        // get throw if the extra were missing.
        Itinerary itn = plan.itineraries.get(maps.getIntExtra("ITN_CHOSEN", -1));
        // Local midnight today plus 10 hours, in epoch ms; the plan date must equal it, and the
        // itinerary may not start before it.
        long ten = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).plusHours(10).toInstant().toEpochMilli();
        assertEquals(ten, plan.date);
        assertTrue(itn.startTime >= ten);

        PlannerMapsActivity activity = Robolectric.buildActivity(PlannerMapsActivity.class, maps).setup().visible().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && !map[0].getPolylines().isEmpty());
        List<Marker> markers = map[0].getMarkers();
        // Exactly two markers: the first at the origin's longitude, the second at the
        // destination's.
        assertEquals(2, markers.size());
        assertEquals(LNG, markers.get(0).getPosition().longitude, 1e-9);
        assertEquals(4.3621, markers.get(1).getPosition().longitude, 1e-9);
        List<Integer> legColours = new ArrayList<>();
        for (Leg leg : itn.legs) {
            // Walks are expected in gray and rides in their route colour; parseColor needs a
            // leading # and throws on anything else. Each leg's colour is compared with the
            // polyline at the same index, so lines follow leg order.
            legColours.add(leg.mode == TraverseMode.WALK ? Color.GRAY : Color.parseColor(leg.routeColor));
            assertEquals(legColours.get(legColours.size() - 1).intValue(), map[0].getPolylines().get(legColours.size() - 1).getColor());
        }
        // At least one leg must use one of these two line colours, so a ride is present.
        assertTrue(legColours.contains(Color.parseColor("#F39200")) || legColours.contains(Color.parseColor("#C4008F")));

        // The details: a group a leg; the ride's children are its stops up to where to get off
        activity.findViewById(R.id.gdlayt_itn_planner_maps_footer).performClick();
        ExpandableListView details = activity.findViewById(R.id.xlv_itn_details);
        // Waits for more than one row, so the group rows are there to read.
        waitFor(() -> details.getChildCount() > 1);
        ExpandableListAdapter adapter = details.getExpandableListAdapter();
        assertEquals(itn.legs.size(), adapter.getGroupCount());
        // The first ride is leg 1 when leg 0 is a walk, otherwise leg 0; a walk as both first and
        // second leg would point at a walk.
        int ride = itn.legs.get(0).mode == TraverseMode.WALK ? 1 : 0;
        Leg rideLeg = itn.legs.get(ride);
        // With all groups collapsed, child index ride is that group's header row, whose
        // destination field shows the ride's headsign.
        assertEquals(rideLeg.headsign, text(details.getChildAt(ride), R.id.tv_item_details_group_street_name_to));
        details.expandGroup(ride);
        // One child per intermediate stop, plus the stop to get off at: 3 intermediate stops give
        // 4 children, and the last, at index 3, names rideLeg.to.
        int stops = rideLeg.intermediateStops.size() + 1;
        assertEquals(stops, adapter.getChildrenCount(ride));
        assertEquals(rideLeg.to.name, text(adapter.getChildView(ride, stops - 1, true, null, details), R.id.tv_item_details_child_where_to));
        // Collapsing again leaves the list as it was before the step checks.
        details.collapseGroup(ride);

        // Step by step: the first walk step, the next one, and back
        activity.findViewById(R.id.btn_itn_planner_maps_start_nav).performClick();
        // The first instruction names the first walk step's street, and the camera is centred on
        // that step's latitude.
        assertEquals("Head out on " + itn.legs.get(0).steps.get(0).streetName, text(activity.getWindow().getDecorView(), R.id.tv_itn_maps_main));
        assertEquals(itn.legs.get(0).steps.get(0).lat, map[0].getCameraPosition().target.latitude, 1e-9);
        activity.findViewById(R.id.btn_itn_maps_next).performClick();
        String second = text(activity.getWindow().getDecorView(), R.id.tv_itn_maps_main);
        activity.findViewById(R.id.btn_itn_maps_next).performClick();
        // Next, next, then previous must land back on the second instruction's text.
        activity.findViewById(R.id.btn_itn_maps_previous).performClick();
        assertEquals(second, text(activity.getWindow().getDecorView(), R.id.tv_itn_maps_main));
    }

    /** Without location permission, the map asks for it and shows the trip once it is granted. */
    @Test
    public void asksForLocationThenShowsTheTrip() {
        Intent maps = mapsIntent();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(app).denyPermissions(location);
        PlannerMapsActivity activity = Robolectric.buildActivity(PlannerMapsActivity.class, maps).setup().visible().get();
        // Waits until the activity has asked for location permission.
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        shadowOf(app).grantPermissions(location);
        // The result callback is called directly with the recorded request code, after the shadow
        // has granted both permissions.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, location,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The trip is shown once both markers are on the map.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 2);
    }

    /** On a density 2 screen, the details bar gets back its own height when it collapses. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void detailsCollapseToTheBarsHeight() {
        PlannerMapsActivity activity = Robolectric.buildActivity(PlannerMapsActivity.class, mapsIntent()).setup().visible().get();
        View bar = activity.findViewById(R.id.gdlayt_itn_planner_maps_footer);
        // The footer height is read before the two clicks, which expand and then collapse the
        // details.
        int height = bar.getLayoutParams().height;
        bar.performClick();
        bar.performClick();
        assertEquals(height, bar.getLayoutParams().height);
    }

    /**
     * Reads the text of the TextView under id inside parent.
     */
    private static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
