/*
 * Shows one chosen itinerary from a trip plan on a Google map and lets the user step through it
 * turn by turn. onCreate wires tap and fling gestures on the footer and asks for the map
 * asynchronously; once it arrives, setUpMap checks location permission (requesting it and retrying
 * from onRequestPermissionsResult), reads the plan from the intent, builds the controls and the
 * expandable leg list, then draws markers and coloured leg lines while collecting every point into
 * mMapBounds. mListNav is a flat list of guidance steps and mCurrentStep indexes it, with -1
 * meaning the whole-trip view. Previous, next, start and the list's group listeners all move the
 * camera, either to one step, one leg or back to mMapBounds.
 */
package be.obrevik.prochainbus.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.otp.Itinerary;
import be.obrevik.prochainbus.models.otp.Leg;
import be.obrevik.prochainbus.models.otp.Place;
import be.obrevik.prochainbus.models.otp.StepText;
import be.obrevik.prochainbus.models.otp.TripPlan;
import be.obrevik.prochainbus.models.otp.WalkStep;
import be.obrevik.prochainbus.utils.OTPLocationUtils;
import be.obrevik.prochainbus.views.adapters.itinerarymodule.plannerdetails.CustomItnPlannerDetailsListAdapter;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen that draws a planned trip and guides through it; all state below is filled once the map
 * is ready, not in onCreate.
 */
public class PlannerMapsActivity extends AppCompatActivity {
    /**
     * Stays null until onMapReady assigns it; setUpMapIfNeeded and the ready callback use null to
     * decide whether setup is still pending.
     */
    private GoogleMap mMap;

    // PLANNER RESULT
    private TripPlan plan;
    /**
     * The itinerary shown, taken as plan.itineraries.get(chosenItn) from the intent extras in
     * setUpMap.
     */
    private Itinerary itn;
    private int chosenItn;

    // BOTTOM NAVIGATION BAR
    private RelativeLayout layt;
    /**
     * Looks up the same view id as exp below, so both fields refer to one list view.
     */
    private ExpandableListView expListView;
    private ExpandableListAdapter listAdapter;

    /**
     * Fed every touch on the footer; its fling callback expands or collapses the details panel.
     */
    private GestureDetector gestureScanner;
    /**
     * Minimum vertical travel, in pixels, for a fling to count as a swipe.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    /**
     * Minimum vertical fling speed, in pixels per second, for a swipe to count.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private static final int SWIPE_MAX_OFF_PATH = 250;

    /**
     * One header per WALK or transit leg, in leg order; the adapter shows these as groups.
     */
    private List<StepText> listDataHeader = new ArrayList<>();
    /**
     * Child rows keyed by the index of their header in listDataHeader.
     */
    private HashMap<Integer, List<StepText>> listDataChild = new HashMap<>();

    // PREVIOUS AND NEXT BUTTON
    private ImageButton previous, next;

    // START NAVIGATION BUTTON
    private FloatingActionButton mFab;
    private ImageButton mStartNAvButton;

    // MainNavText
    private ImageView mHeaderImage;
    private TextView mMainNavText, mSubNavText;

    // OTHERS
    private LatLngBounds.Builder mMapBounds = new LatLngBounds.Builder();
    /**
     * Index into mListNav of the step on screen; -1 means no step is selected and the full trip is
     * shown.
     */
    private int mCurrentStep = -1;
    private ArrayList<StepText> mListNav = new ArrayList<>();
    /**
     * True while the details list is open; flipped by footer taps and swipes before calling
     * expandCollapseDetails.
     */
    private boolean expandedDetails = false;
    /**
     * mCollapseDetailsSize keeps the footer height from before expansion so collapsing can restore
     * it; mExpandedDetailsSize is in dp and converted to pixels on use.
     */
    private int mCollapseDetailsSize = 0, mExpandedDetailsSize = 300;
    private ExpandableListView exp;

    /**
     * Life cycle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planner_maps);

        // Setting the toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.planner_maps_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Same list view as expListView; used here only to show or hide it.
        exp = (ExpandableListView)findViewById(R.id.xlv_itn_details);
        mFab = (FloatingActionButton)findViewById(R.id.btn_itn_planner_maps_start_nav);
        layt = (RelativeLayout) findViewById(R.id.gdlayt_itn_planner_maps_footer);
        layt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap always flips the state, unlike a swipe, which only acts in one direction
                // per state.
                expandedDetails = !expandedDetails;
                expandCollapseDetails(expandedDetails);
            }
        });

        // Basic gesture detection for showing / hiding more details
        layt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                // gestureScanner is assigned just below; touches are only delivered after onCreate
                // returns, so it is set by then.
                return gestureScanner.onTouchEvent(event);
            }
        });
        gestureScanner = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false lets the DOWN event fall through to the view's normal handling,
                // which is what still drives the click listener above.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                try {
                    // upward swipe
                    if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                        // A swipe toward the state already shown does nothing and returns false.
                        if (!expandedDetails) {
                            expandedDetails = !expandedDetails;
                            expandCollapseDetails(expandedDetails);
                            return true;
                        }
                    }
                    // downward swipe
                    else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                        if(expandedDetails){
                            expandedDetails = !expandedDetails;
                            expandCollapseDetails(expandedDetails);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    // nothing
                }
                return false;
            }
        });

        // Set up Google Maps
        setUpMapIfNeeded();
    }

    /**
     * Opening saves the footer's current height before overwriting it, then sets 300 dp in pixels
     * (600 px at density 2.0) and slides the button up by that amount; closing restores the saved
     * height and slides the button back to 0.
     */
    private void expandCollapseDetails(boolean expandedDetails) {
        if(expandedDetails){
            exp.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layt.getLayoutParams();
            // Must run before the height is replaced, or the collapsed height would be lost.
            mCollapseDetailsSize = params.height;
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mExpandedDetailsSize, getResources().getDisplayMetrics());
            moveFab(0, -params.height);
        }else{
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layt.getLayoutParams();
            params.height = mCollapseDetailsSize;
            exp.setVisibility(View.GONE);
            moveFab(-(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mExpandedDetailsSize, getResources().getDisplayMetrics()), 0);
        }
    }

    /**
     * Slides the footer by its own height between its laid-out position and just below it over 500
     * ms, and sets its visibility as the animation starts.
     */
    private void showHideBottomBar(boolean show){
        if(show){
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layt,
                    "translationY", layt.getHeight(), 0);
            objectAnimator.setDuration( 500 );
            objectAnimator.start();
            layt.setVisibility(View.VISIBLE);
        }else{
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layt,
                    "translationY", 0, layt.getHeight());
            objectAnimator.setDuration( 500 );
            objectAnimator.start();
            layt.setVisibility(View.GONE);
        }
    }

    /**
     * Animates the floating button's vertical offset between two pixel values over 200 ms;
     * negative values move it up.
     */
    private void moveFab(int from, int to) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mFab,
                "translationY", from, to);
        objectAnimator.setDuration(200);
        objectAnimator.start();
    }

    // Make the back button usable
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks again on resume in case the map was not yet obtained; the guard in onMapReady stops
        // a second setup when both requests are answered.
        setUpMapIfNeeded();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Map displaying : display trip in summary
     */

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map. The map is
        // asked for with or without location permission: setUpMap requests it when missing.
        if (mMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // onCreate and onResume both ask before the map comes: set it up once.
                    if (mMap != null) return;
                    mMap = googleMap;
                    setUpMap();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Starts true and ANDs each result, so one denial makes it false.
        boolean allAccepted = true;
        for (int grantResult : grantResults)
            allAccepted &= (grantResult == PackageManager.PERMISSION_GRANTED);

        // Must match the code used in setUpMap; the length test matters because an empty result
        // array (a cancelled request) would leave allAccepted true.
        if (requestCode == 7894 && allAccepted && grantResults.length > 0) {
            setUpMap();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setUpMap() {
        // Requests permission only when neither fine nor coarse location is granted; with either
        // one, setup goes on.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Setup stops here; it resumes from onRequestPermissionsResult only if every requested
            // permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 7894);
        } else {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(false);

            Intent intent = getIntent();
            // The launching intent must carry the TripPlan under ITN_ALL_PLAN and the itinerary
            // index under ITN_CHOSEN.
            Bundle b = intent.getExtras();

            // Get PLAN and CHOSEN ITN which have been sent
            plan = (TripPlan) b.getSerializable("ITN_ALL_PLAN");
            chosenItn = b.getInt("ITN_CHOSEN");
            itn = plan.itineraries.get(chosenItn);

            // Initialize the Map Controls
            setUpNavControls();

            // Put Markers for Start and Finish
            MarkerOptions tempMark = new MarkerOptions()
                    .position(new LatLng(itn.legs.get(0).from.lat, itn.legs.get(0).from.lon))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_map_a));
            mMap.addMarker(tempMark);
            tempMark = new MarkerOptions()
                    .position(new LatLng(itn.legs.get(itn.legs.size() - 1).to.lat, itn.legs.get(itn.legs.size() - 1).to.lon))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_map_b));
            mMap.addMarker(tempMark);

            for (Leg leg : itn.legs) {

                // Getting Color of the trip segment
                int tripColor;
                // Legs without a route colour are drawn grey; a value such as 1A2B3C becomes
                // #1A2B3C because Color.parseColor needs the leading '#'.
                if (leg.routeColor == null)
                    tripColor = Color.GRAY;
                else {
                    if (!leg.routeColor.contains("#"))
                        leg.routeColor = "#" + leg.routeColor.trim();
                    tripColor = Color.parseColor(leg.routeColor);
                }

                // Creating the trip segment
                PolylineOptions poly = new PolylineOptions();
                poly.color(tripColor).width(10);
                // The leg geometry is an encoded polyline; its decoded points both draw the line
                // and widen the trip bounds.
                List<LatLng> points = OTPLocationUtils.decodePoly(leg.legGeometry.getPoints());
                poly.addAll(points);

                // Adding the trip segment
                for (LatLng ll : points)
                    mMapBounds.include(ll);

                mMap.addPolyline(poly);

                // Adding the need gap
                ArrayList<LatLng> point = AddMissingGap(itn.legs.indexOf(leg));
                if (point != null) {
                    PolylineOptions poly1 = new PolylineOptions();
                    poly1.color(Color.GRAY).width(10);
                    poly1.addAll(point);

                    for (LatLng ll : point)
                        mMapBounds.include(ll);

                    mMap.addPolyline(poly1);
                }

            }

            // Zoom to include all the trip elements
            // Zoom to see the full trip
            final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
            if (mapView.getViewTreeObserver().isAlive()) {
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @SuppressLint("NewApi")
                    // We check which build version we are using.
                    @SuppressWarnings("deprecation")
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            // Removing the listener first makes the framing run once; the older
                            // method name is used below API 16.
                            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        // Padding of 30 pixels keeps the outermost points off the map edge.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mMapBounds.build(), 30));
                    }
                });
            }

            // Update the BottomNAv text
            SetNavTexts(String.format(getString(R.string.itn_maps_arrived_at), itn.getEndTime(), itn.getParsedDuration()), null, R.drawable.edit_time);
            // Built last, so the step list stays empty until the map setup completes.
            mListNav = SetUpNavList(itn);

        }
    }

    /**
     * Returns a two-point line from leg i's end to leg i+1's start when their coordinates differ;
     * returns null for the last leg or when the two points are equal. For example an end at (50.1,
     * 4.3) and a next start at (50.1, 4.31) give that pair.
     */
    private ArrayList<LatLng> AddMissingGap(int i) {

        ArrayList<LatLng> points = new ArrayList<LatLng>();
        if (i + 1 < itn.legs.size()) {
            Leg currentLeg = itn.legs.get(i);
            Leg nextLeg = itn.legs.get(i + 1);

            // Coordinates are compared with equals, so only exactly equal values count as
            // connected.
            if (!currentLeg.to.lat.equals(nextLeg.from.lat) || !currentLeg.to.lon.equals(nextLeg.from.lon)) {
                points.add(new LatLng(currentLeg.to.lat, currentLeg.to.lon));
                points.add(new LatLng(nextLeg.from.lat, nextLeg.from.lon));
                return points;
            }
        }

        return null;

    }

    /**
     * Flattens the legs into guidance steps: a WALK leg adds one step per walk instruction, and
     * each bus, rail, subway or tram leg adds a boarding step and an alighting step. Legs of any
     * other mode add nothing, so a walk of 3 instructions, a bus, then a walk of 2 gives 3 + 2 + 2
     * = 7 steps.
     */
    private ArrayList<StepText> SetUpNavList(Itinerary it) {
        ArrayList<StepText> steps = new ArrayList<>();
        for (Leg lg : it.legs) {
            switch (lg.mode) {
                case WALK:
                    for (WalkStep wst : lg.steps) {
                        StepText st = new StepText();
                        st.relativeDirection = wst.relativeDirection;
                        st.absoluteDirection = wst.absoluteDirection;
                        st.distance = wst.distance;
                        st.lat = wst.lat;
                        st.lon = wst.lon;
                        st.mode = lg.mode;
                        st.streetName = wst.streetName;
                        steps.add(st);
                    }
                    break;
                case BUS:
                case RAIL:
                case SUBWAY:
                case TRAM:
                    StepText st = new StepText();
                    st.busCode = lg.route;
                    st.headsign = lg.headsign;
                    st.lat = lg.from.lat;
                    st.lon = lg.from.lon;
                    st.mode = lg.mode;
                    // Boarding step carries the stop count and ride duration shown in the
                    // subtitle.
                    st.nbStops = lg.intermediateStops.size();
                    st.duration = lg.duration;
                    steps.add(st);

                    // Get out of the bus too
                    StepText st1 = new StepText();
                    st1.busCode = lg.route;
                    st1.headsign = lg.headsign;
                    st1.lat = lg.to.lat;
                    st1.lon = lg.to.lon;
                    st1.mode = lg.mode;
                    // nbStops of -1 marks this step as the alighting one for MakeStringsFromStep.
                    st1.nbStops = -1;
                    steps.add(st1);
                    break;
            }
        }

        return steps;
    }

    /**
     * Appends one header and its child rows per WALK or transit leg to the shared list fields
     * without clearing them first. Walk children are the walk instructions; transit children are
     * every intermediate stop plus the final stop, so a ride with 4 intermediate stops has 5
     * children.
     */
    private void SetUpNavListDetails(Itinerary it) {

        for (Leg lg : it.legs) {
            ArrayList<StepText> sts = null;
            StepText header = null;
            switch (lg.mode) {
                case WALK:
                   header = new StepText();
                   header.streetNameFrom = lg.from.name;
                   header.streetNameTo = lg.to.name;
                   header.startTime = lg.startTime;
                   header.duration = lg.duration;
                   header.distance = lg.distance;
                   header.mode = lg.mode;
                   listDataHeader.add(header);

                   sts = new ArrayList<>();
                    for (WalkStep wst : lg.steps) {
                        StepText st = new StepText();
                        st.relativeDirection = wst.relativeDirection;
                        st.mode = lg.mode;
                        st.distance = wst.distance;
                        st.streetName = wst.streetName;
                        sts.add(st);
                    }

                    break;
                case BUS:
                case TRAM:
                case SUBWAY:
                case RAIL:
                    header = new StepText();
                    header.streetNameFrom = lg.from.name;
                    header.headsign = lg.headsign;
                    header.startTime = lg.startTime;
                    header.duration = lg.duration;
                    header.nbStops = lg.intermediateStops.size();
                    header.busCode = lg.route;
                    header.mode = lg.mode;
                    header.routeColor = lg.routeColor;

                    // Adds the header
                    listDataHeader.add(header);

                    sts = new ArrayList<>();
                    for(Place intems : lg.intermediateStops) {
                        StepText st = new StepText();
                        st.startTime = intems.departure;
                        st.mode = lg.mode;
                        st.streetName = intems.name;
                        st.routeColor = lg.routeColor;
                        sts.add(st);

                    }
                    // Adds the last stop
                    StepText st = new StepText();
                    st.startTime = lg.to.arrival;
                    st.mode = lg.mode;
                    st.streetName = lg.to.name;
                    st.routeColor = lg.routeColor;
                    sts.add(st);

                    break;
            }

            // Saves the child
            if(sts != null)
                listDataChild.put(listDataHeader.size() - 1, sts);

        }
    }

    private void setUpNavControls() {

        // Previous button
        previous = (ImageButton) findViewById(R.id.btn_itn_maps_previous);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreviousStepClicked();
            }
        });

        // Next Button
        next = (ImageButton) findViewById(R.id.btn_itn_maps_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NextStepClicked();
            }
        });

        // Start navigation button
        mStartNAvButton = (ImageButton) findViewById(R.id.btn_itn_planner_maps_start_nav);
        mStartNAvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartNavigation();
                // The footer slides away once guidance starts; it returns when ResetNavigation
                // runs.
                showHideBottomBar(false);
            }
        });

        /// Main text view
        mMainNavText =(TextView)findViewById(R.id.tv_itn_maps_main);
        mSubNavText =(TextView)findViewById(R.id.tv_itn_maps_sub);
        mHeaderImage = (ImageView)findViewById(R.id.img_itn_maps_header);

        // get the listview
        expListView = (ExpandableListView) findViewById(R.id.xlv_itn_details);

        // Set up the lists
        SetUpNavListDetails(itn);

        // preparing list data
        listAdapter = new CustomItnPlannerDetailsListAdapter(PlannerMapsActivity.this, listDataHeader, listDataChild);

        // setting list adapter
        expListView.setAdapter(listAdapter);

        // Listview Group expand listener
       expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Selected a new item
                ChangeNavigationGroup(groupPosition);

                // Collapse the others
                int len = listAdapter.getGroupCount();
                for (int i = 0; i < len; i++) {
                    if (i != groupPosition) {
                        expListView.collapseGroup(i);
                    }
                }
            }
        });

        // Listview Group collasped listener
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Check if any group is still expanded
                boolean exp = false;
                // Only when no group is left open does the camera return to the whole trip.
                for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                    if (expListView.isGroupExpanded(i)) {
                        exp = true;
                        break;
                    }
                }

                // If none, go back to the big map
                if (!exp)
                    ResetChangeNavigationGroup();
            }
        });

    }

    /**
     * Builds fresh bounds from one leg's points so the shared whole-trip bounds stay unchanged.
     */
    private void ChangeNavigationGroup(int currenGroup) {
        LatLngBounds.Builder tmpMapBounds = new LatLngBounds.Builder();
        List<LatLng> points = OTPLocationUtils.decodePoly(itn.legs.get(currenGroup).legGeometry.getPoints());
        for (LatLng ll : points)
            tmpMapBounds.include(ll);
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(tmpMapBounds.build(), 30));
    }

    /**
     * Reframes on the whole trip with the same 30-pixel padding as the first view.
     */
    private void ResetChangeNavigationGroup() {
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mMapBounds.build(), 30));
    }

    /**
     * Shows previous and next, hides the start button, then advances from -1 to the first step.
     */
    private void StartNavigation() {

        // Change bottom bar visibility
        previous.setVisibility(View.VISIBLE);
        next.setVisibility(View.VISIBLE);
        mStartNAvButton.setVisibility(View.INVISIBLE);
        NextStepClicked();
    }

    /**
     * Returns the controls and footer to the whole-trip state shown before navigation started.
     */
    private void ResetNavigation() {

        // Change bottom bar visibility
        previous.setVisibility(View.INVISIBLE);
        next.setVisibility(View.INVISIBLE);
        mStartNAvButton.setVisibility(View.VISIBLE);
        showHideBottomBar(true);
    }

    /**
     * Stepping past the last entry wraps to -1; with 7 steps, going from 6 gives 7, which becomes
     * -1 and ends guidance.
     */
    private void NextStepClicked() {
        // Get the next string
        mCurrentStep++;
        if (mCurrentStep >= mListNav.size())
            mCurrentStep = -1;
        ChangeNavigationStep(mCurrentStep);
    }

    /**
     * Never goes below -1; going back from step 0 reaches -1 and ends guidance.
     */
    private void PreviousStepClicked() {
        // Get the previous string
        mCurrentStep--;
        if (mCurrentStep < -1)
            mCurrentStep = -1;
        ChangeNavigationStep(mCurrentStep);
    }

    /**
     * Callers pass mCurrentStep, so the parameter and the field hold the same index here.
     */
    private void ChangeNavigationStep(int currentStep) {
        // Get the steps
        if (currentStep > -1) {

            // Change The texts
            StepText curStep = mListNav.get(mCurrentStep);
            // Always a two-element list: main line first, subtitle second.
            ArrayList<String> strings = MakeStringsFromStep(curStep);
            SetNavTexts(strings.get(0), strings.get(1), -1);

            // Adjust the map
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(curStep.lat, curStep.lon))
                    .zoom(17)
                    .bearing(curStep.getAngleFromAbsoluteDirection())
                    .build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        else
        {
            // Reset navigation
            ResetNavigation();

            // Show the whole trip
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mMapBounds.build(), 30));

            // Tell user he has finished
            SetNavTexts(String.format(getString(R.string.itn_maps_arrived_at), itn.getEndTime(), itn.getParsedDuration()), null, R.drawable.edit_time);
        }
    }

    /**
     * Builds the main and sub texts for one step. A walk step reads as a direction phrase plus the
     * street name, with the rounded distance below; a boarding step names the route and headsign
     * with stops and minutes below; an alighting step has only the exit line and an empty
     * subtitle.
     */
    private ArrayList<String> MakeStringsFromStep(StepText step) {
        ArrayList<String> navstrings = new ArrayList<>();

        String mainstr = "", substr = "";
        switch (step.mode) {
            case WALK:

                // Relative directions not listed here leave the phrase empty, so only a space and
                // the street name remain.
                switch (step.relativeDirection) {
                    case CONTINUE:
                        mainstr = getString(R.string.itn_nav_continue);
                        break;
                    case LEFT:
                        mainstr = getString(R.string.itn_nav_turn_left);
                        break;
                    case RIGHT:
                        mainstr = getString(R.string.itn_nav_turn_right);
                        break;
                    case DEPART:
                        mainstr = getString(R.string.itn_nav_turn_departure);
                        break;
                    case SLIGHTLY_LEFT:
                        mainstr = getString(R.string.itn_nav_turn_slightly_left);
                        break;
                    case SLIGHTLY_RIGHT:
                        mainstr = getString(R.string.itn_nav_turn_slightly_right);
                        break;
                }

                mainstr += " " + step.streetName;
                // Math.round on a double returns a long, so the format string needs an integer
                // placeholder.
                substr += String.format(getString(R.string.itn_nav_distance), Math.round(step.distance));
                break;
            case BUS:
            case RAIL:
            case SUBWAY:
            case TRAM:
                // Means he is getting out of the bus
                if (step.nbStops == -1)
                    mainstr += String.format(getString(R.string.itn_nav_out_bus), step.busCode);
                else {
                    mainstr += String.format(getString(R.string.itn_nav_take_bus), step.busCode) + " " + step.headsign;
                    substr += String.format(getString(R.string.itn_nav_bus_trip_infos), step.nbStops, step.getDurationInMin());
                }
                break;
        }

        navstrings.add(0, mainstr);
        navstrings.add(1, substr);
        return navstrings;
    }

    /**
     * A null sub clears the subtitle; imageId -1 hides the header image, any other value shows
     * that drawable. The image view is used without a null check, so setUpNavControls must have
     * run first.
     */
    private void SetNavTexts(String main, String sub, int imageId) {
        if(mMainNavText != null)
            mMainNavText.setText(main);
        if(mSubNavText != null)
            mSubNavText.setText(sub);
        if(imageId != -1){
            mHeaderImage.setImageResource(imageId);
            mHeaderImage.setVisibility(View.VISIBLE);
        }
        else
            mHeaderImage.setVisibility(View.GONE);
    }
}
