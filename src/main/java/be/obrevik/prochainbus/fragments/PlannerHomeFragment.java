/*
 * Lets the user pick a start and an end stop, a date and time, and whether that time is an arrival
 * or a departure, then opens PlannerListActivity with those values as intent extras. Stops come in
 * two ways: from the host activity's search screen, which calls back through SetLocation, or by
 * tapping a map marker and then a details button. Whenever the camera moves while zoomed in past
 * 14, a stop list is requested from the OTP request singleton, and onResponse updates the markers
 * to match it. The chosen date and time are kept in static fields shared with the two nested
 * picker dialogs, which write them through ShowSetDate and ShowSetTime. onCreateView must
 * therefore have run first, so that the static text views exist.
 */
package be.obrevik.prochainbus.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.MainActivity;
import be.obrevik.prochainbus.activities.PlannerListActivity;
import be.obrevik.prochainbus.models.enums.itnPointCaller;
import be.obrevik.prochainbus.models.nextride.ItnStopModel;
import be.obrevik.prochainbus.models.otp.transit.Stop;
import be.obrevik.prochainbus.models.otp.transit.StopList;
import be.obrevik.prochainbus.network.NextRideOtpApiRequests;
import be.obrevik.prochainbus.utils.PermissionUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives the GoogleMap through onMapReady and the stop lists fetched by the request singleton
 * through onResponse.
 */
public class PlannerHomeFragment extends Fragment implements OnMapReadyCallback,
        NextRideOtpApiRequests.NextRideOtpApiListener {

    /**
     * Show the names of the start and end stops. Tapping either one asks the host to open its stop
     * search for that end.
     */
    private TextView tvBeg, tvEnd;
    /**
     * Static, along with the other date and time views, so that the static ShowSetDate and
     * ShowSetTime can reach them when called from the nested dialogs. They refer to the views of
     * the latest onCreateView.
     */
    private static TextView tvDateChooser;
    private static TextView tvDateShower;
    private static TextView tvHourChooser;
    private static TextView tvHourShower;
    /**
     * The width and height of gridLocationview set how far the time summary row (gridTimeview) and
     * the editing bar (gridTimeChanges) slide.
     */
    private LinearLayout gridLocationview;
    private GridLayout gridTimeview;
    private RelativeLayout gridTimeChanges;

    /**
     * The chosen date and time as the dialogs and Calendar give them. The month is zero-based, so
     * 0 is January. They are sent unchanged as the search extras.
     */
    private static int selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinutes;
    /**
     * Built once in onCreate and attached to the views in each onCreateView.
     */
    private View.OnClickListener mClickListenerBegin, mClickListenerEnd,
            mClickListenerDateChooser, mClickListenerHourChooser,
            mClickListenerResetDateTime, mClickListenerResumeLocation,
            mClickListenerSearchButton;

    /**
     * The host activity, set in onAttach and cleared in onDetach. The search click handlers check
     * it for null before use.
     */
    private OnPlannerHomeFragmentInteractionListener mListener;
    /**
     * Application context, kept statically so the static formatting methods can get the user's
     * date and time formats.
     */
    private static Context context;

    /**
     * Both start as empty models. refreshLocations leaves a label alone while its model's name is
     * null or empty.
     */
    private ItnStopModel stopBeg = new ItnStopModel();
    private ItnStopModel stopEnd = new ItnStopModel();

    private NextRideOtpApiRequests mReqOtpApi;
    /**
     * Filled in by onResume if possible. onMapReady reads it once to choose where the camera
     * starts.
     */
    private Location mLocation = null;

    /**
     * Flipped by each click on the map. When true, the actions bar has been slid up out of view.
     */
    private boolean mShowMap = false;
    /**
     * The same map fragment is kept and put back into each new view hierarchy.
     */
    private SupportMapFragment mMapFragment = null;

    /**
     * Stays false until the radio group selects the "arrived" option.
     */
    private boolean arriveBy;

    private Button mBtnDetailsFrom;
    private Button mBtnDetailsTo;

    /**
     * The stop behind the last tapped marker. Both details buttons copy it into the start or end
     * stop.
     */
    private ItnStopModel mSelectedStop;

    private LinearLayout mDetailsActionLayout;

    private RelativeLayout mActionsBarLayout;

    /**
     * Maps each marker on the map to its stop model. onResponse compares this map with each new
     * stop list by stop id.
     */
    HashMap<Marker, ItnStopModel> stopsMarkerMap = new HashMap<>();

    /**
     * Camera target used when no device location is known by the time the map is ready.
     */
    private double mLat = 50.8449762;
    private double mLng = 4.3501065;

    /**
     * Set to true once the user confirms a date or time in a dialog. It is saved in
     * onSaveInstanceState so that onCreateView does not reset the chosen values to now.
     */
    private boolean dateModified = false;
    /**
     * Null until onMapReady. Until then addMarkersToMap adds no markers.
     */
    private GoogleMap mMap;

    // Required empty public constructor
    public PlannerHomeFragment() {
    }


    public static PlannerHomeFragment newInstance() {
        PlannerHomeFragment fragment = new PlannerHomeFragment();
        return fragment;
    }

    /**
     * Shown through this fragment's child fragment manager, so getParentFragment returns the
     * planner fragment and the cast in onDateSet holds.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * Always opens on today's date, not on the date chosen before.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Marks the date as user-chosen before storing and showing it, so a later onCreateView
         * keeps it.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            ((PlannerHomeFragment) getParentFragment()).dateModified = true;
            ShowSetDate(year, month, day);
        }
    }

    /**
     * Takes the current moment and replaces only year, month and day. Only the date part is then
     * formatted in the device's date style, for example year 2024, month 0, day 5 shown as the 5th
     * of January.
     */
    private static void ShowSetDate(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;

        Calendar c = Calendar.getInstance();
        c.set(year, month, day);


        // The chooser and the summary row both show the same date text.
        tvDateChooser.setText(DateFormat.getDateFormat(context).format(c.getTime()));
        tvDateShower.setText(DateFormat.getDateFormat(context).format(c.getTime()));
    }

    /**
     * Uses a 24-hour clock when the device is set that way.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * Works like onDateSet: marks the value as user-chosen, then stores and shows the time.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            ((PlannerHomeFragment) getParentFragment()).dateModified = true;
            // Do something with the time chosen by the user
            ShowSetTime(hourOfDay, minute);
        }
    }

    /**
     * Puts the hour and minute into today's Calendar and formats only the time, so 14 and 5 show
     * as 14:05 on a 24-hour device, or with AM/PM otherwise.
     */
    private static void ShowSetTime(int hourOfDay, int minute) {
        selectedHour = hourOfDay;
        selectedMinutes = minute;

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);

        tvHourChooser.setText(DateFormat.getTimeFormat(context).format(c.getTime()));
        tvHourShower.setText(DateFormat.getTimeFormat(context).format(c.getTime()));
    }

    /**
     * Captures the context and builds every click listener here, so they already exist when
     * onCreateView attaches them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity().getApplicationContext();

        mReqOtpApi = NextRideOtpApiRequests.getInstance(getActivity());

        // The start and end listeners only tell the host which end the stop search is for. The
        // chosen stop comes back later through SetLocation.
        mClickListenerBegin = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.launchPlannerSearchFragment(itnPointCaller.Begin);
                }
            }
        };

        mClickListenerEnd = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.launchPlannerSearchFragment(itnPointCaller.End);
                }
            }
        };

        // The child fragment manager is required so that the picker's getParentFragment is this
        // fragment.
        mClickListenerDateChooser = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getChildFragmentManager(), "datePicker");
            }
        };

        mClickListenerHourChooser = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new TimePickerFragment();
                newFragment.show(getChildFragmentManager(), "timePicker");
            }
        };

        // Tapping the time summary resets the date and time to now, then slides the editing bar
        // in. dateModified is left as it was.
        mClickListenerResetDateTime = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetDateToNow();

                SetTimeToNow();

                SetChooseTimeIN();
            }
        };

        // Closing the editing bar only slides it away. The chosen date and time stay.
        mClickListenerResumeLocation = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetChooseTimeOUT();
            }
        };

        // Packs both stop models, the date and time fields and arriveBy into the intent. The
        // receiving activity reads them by these key names.
        mClickListenerSearchButton = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PlannerListActivity.class);
                intent.putExtra("BeginStop", stopBeg);
                intent.putExtra("EndStop", stopEnd);
                intent.putExtra("selectedYear", selectedYear);
                intent.putExtra("selectedMonth", selectedMonth);
                intent.putExtra("selectedDay", selectedDay);
                intent.putExtra("selectedHour", selectedHour);
                intent.putExtra("selectedMinutes", selectedMinutes);
                intent.putExtra("arriveBy", arriveBy);
                startActivity(intent);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_planner_home, container, false);

        tvBeg = (TextView) v.findViewById(R.id.txt_planner_home_from);
        tvEnd = (TextView) v.findViewById(R.id.txt_planner_home_to);

        tvBeg.setOnClickListener(mClickListenerBegin);
        tvEnd.setOnClickListener(mClickListenerEnd);

        // The close icon brings back the time summary row.
        ImageView mCloseTimeChooser = (ImageView) v.findViewById(R.id.img_planner_home_close_time_selector);
        mCloseTimeChooser.setOnClickListener(mClickListenerResumeLocation);

        gridLocationview = (LinearLayout) v.findViewById(R.id.gridLocationSelector);
        gridTimeview = (GridLayout) v.findViewById(R.id.gridTimeSelector);
        // A tap on the time summary resets it to now and opens the editor.
        gridTimeview.setOnClickListener(mClickListenerResetDateTime);
        gridTimeChanges = (RelativeLayout) v.findViewById(R.id.gridTimeToSelect);

        ImageButton reverse = (ImageButton) v.findViewById(R.id.btn_itn_planner_home_reverse);
        reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReverseFromTo();
            }
        });

        tvDateChooser = (TextView) v.findViewById(R.id.tv_itn_date_chooser);
        tvDateShower = (TextView) v.findViewById(R.id.tv_itn_date_shower);
        tvDateChooser.setOnClickListener(mClickListenerDateChooser);

        tvHourChooser = (TextView) v.findViewById(R.id.tv_itn_hour_chooser);
        tvHourShower = (TextView) v.findViewById(R.id.tv_itn_hour_shower);
        tvHourChooser.setOnClickListener(mClickListenerHourChooser);

        // Restores the flag before deciding whether to overwrite the date and time.
        if(savedInstanceState!=null){
            dateModified = savedInstanceState.getBoolean("dateModified");
        }

        // Fills the static fields and labels with the current moment unless the user has picked
        // values. This is also what sets them on first creation.
        if(!dateModified) {
            SetDateToNow();

            SetTimeToNow();
        }

        FloatingActionButton but = (FloatingActionButton) v.findViewById(R.id.but_itn_search);
        but.setOnClickListener(mClickListenerSearchButton);

        // arriveBy becomes true only when the checked button's label equals the "arrived" string.
        // The match is by text, not by id.
        RadioGroup rd = (RadioGroup) v.findViewById(R.id.rdg_itn_planner_home);
        rd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Finds the checked button's index and then the child at that index, which
                // resolves to that same button.
                View radioButton = radioGroup.findViewById(checkedId);
                int radioId = radioGroup.indexOfChild(radioButton);
                RadioButton btn = (RadioButton) radioGroup.getChildAt(radioId);
                String selection = (String) btn.getText();
                arriveBy = selection.equals(getString(R.string.itn_home_settings_radio_arrived));
            }
        });

        // The details buttons are only shown after a marker tap, so they copy mSelectedStop's name
        // and model into the start or end field.
        mBtnDetailsFrom = (Button) v.findViewById(R.id.btn_planner_home_details_stop_from);
        mBtnDetailsFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvBeg.setText(mSelectedStop.getStop_name());
                SetLocation(itnPointCaller.Begin, mSelectedStop);
            }
        });

        mBtnDetailsTo = (Button) v.findViewById(R.id.btn_planner_home_details_stop_to);
        mBtnDetailsTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvEnd.setText(mSelectedStop.getStop_name());
                SetLocation(itnPointCaller.End, mSelectedStop);
            }
        });

        // These two layouts are the ones that showHideMap and ShowDetails slide.
        mActionsBarLayout = (RelativeLayout) v.findViewById(R.id.layt_planner_home_sub_actions_bar);
        mDetailsActionLayout = (LinearLayout) v.findViewById(R.id.layt_planner_home_details_stop);

        // Reuses the map fragment. The replace below still runs every time, because each new view
        // has a new container.
        if (mMapFragment == null) {
            mMapFragment = new SupportMapFragment();
        }

        getChildFragmentManager().beginTransaction()
                .replace(R.id.map_home_planner, mMapFragment).commit();

        // Asynchronous. The map arrives in onMapReady.
        mMapFragment.getMapAsync(this);

        return v;
    }

    /**
     * Loads the nextAnim resource when the superclass gives no animation. The view is kept white
     * during the transition and turned transparent afterward.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }
        if (anim != null) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    //Make background opaque during the animation.
                    if (getView() != null) {
                        getView().setBackgroundColor(Color.WHITE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (getView() != null) {
                        getView().setBackgroundColor(Color.TRANSPARENT);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        return anim;
    }

    /**
     * Both 500 ms animations run at once: the summary slides right by the location selector's
     * width while the editing bar slides in from its own width off to the left.
     */
    private void SetChooseTimeIN() {
        // Move the time view out to the right
        ObjectAnimator timeViewAnimator = ObjectAnimator.ofFloat(gridTimeview,
                "translationX", 0, gridLocationview.getWidth());
        timeViewAnimator.setDuration(500);
        timeViewAnimator.start();

        // Make Selector bar visible and set to move in from the left
        gridTimeChanges.setMinimumHeight(gridLocationview.getHeight());
        gridTimeChanges.setVisibility(View.VISIBLE);

        ObjectAnimator timeChangesAnimator = ObjectAnimator.ofFloat(gridTimeChanges,
                "translationX", -gridTimeChanges.getWidth(), 0);
        timeChangesAnimator.setDuration(500);
        timeChangesAnimator.start();

        // Added after start(), but the animation only ends on a later frame, so onAnimationEnd
        // still fires and hides the summary row.
        timeViewAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                gridTimeview.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * The reverse of SetChooseTimeIN. The editing bar is not made invisible; it simply ends up
     * moved off to the left by its own width.
     */
    private void SetChooseTimeOUT() {
        // Move the selector bar out to the left
        gridTimeChanges.setMinimumHeight(gridLocationview.getHeight());

        ObjectAnimator timeChangesAnimator = ObjectAnimator.ofFloat(gridTimeChanges,
                "translationX", 0, -gridTimeChanges.getWidth());
        timeChangesAnimator.setDuration(500);
        timeChangesAnimator.start();

        // Make the time view visible and move it back in from the right
        gridTimeview.setVisibility(View.VISIBLE);

        // The summary row is made visible first so that it can be seen sliding back in from the
        // right.
        ObjectAnimator timeViewAnimator = ObjectAnimator.ofFloat(gridTimeview,
                "translationX", gridLocationview.getWidth(), 0);
        timeViewAnimator.setDuration(500);
        timeViewAnimator.start();
    }

    /**
     * Swaps the labels and the models. The end stop is copied through the copy constructor,
     * stopEnd then takes stopBeg's reference, and stopBeg takes the copy.
     */
    private void ReverseFromTo() {
        String tvInt = (String) tvEnd.getText();
        tvEnd.setText(tvBeg.getText());
        tvBeg.setText(tvInt);

        ItnStopModel stopInt = new ItnStopModel(stopEnd);
        stopEnd = stopBeg;
        stopBeg = stopInt;
    }

    /**
     * Throws straight away if the host activity does not implement the interaction interface.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            mListener = (OnPlannerHomeFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPlannerHomeFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Only when hosted by MainActivity: makes up to 100 attempts to get a location while the
     * granted flag is set, and stops as soon as one is returned. It then registers as the
     * singleton's listener and shows any stop names set while paused.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() instanceof MainActivity){
            for (int outLoop = 0 ; mLocation==null && outLoop < 100 ; outLoop++){
                if(PermissionUtils.LOCATION_GRANTED) {
                    mLocation = ((MainActivity) getActivity()).requestLocationGranted();
                }
            }
        }

        mReqOtpApi.setListener(this);
        refreshLocations(stopBeg, stopEnd);
    }

    /**
     * Stores only the model reference. Labels change here through refreshLocations on resume, or
     * directly in the details buttons.
     */
    public void SetLocation(itnPointCaller caller, ItnStopModel selection) {
        if (caller == itnPointCaller.Begin) {
            stopBeg = selection;
        } else {
            stopEnd = selection;
        }
    }

    /**
     * The parameters hide the fields of the same name. A model whose name is null or empty leaves
     * its label as it was.
     */
    private void refreshLocations(ItnStopModel stopBeg, ItnStopModel stopEnd) {
        if (stopBeg.getStop_name() != null && !stopBeg.getStop_name().isEmpty()) {
            tvBeg.setText(stopBeg.getStop_name());
        }

        if (stopEnd.getStop_name() != null && !stopEnd.getStop_name().isEmpty()) {
            tvEnd.setText(stopEnd.getStop_name());
        }
    }

    /**
     * Goes through ShowSetDate, so the static date fields are updated as well as the labels.
     */
    private void SetDateToNow() {
        // Get Current date
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        ShowSetDate(year, month, day);
    }

    /**
     * Same as SetDateToNow, but for the hour and minute.
     */
    private void SetTimeToNow(){
        // Get Current time
        final Calendar c = Calendar.getInstance();
        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);

        ShowSetTime(hourOfDay, minutes);
    }

    /**
     * Any other response type is ignored. Stale markers are collected first and removed afterward,
     * because removing from stopsMarkerMap while iterating over it would throw
     * ConcurrentModificationException. For example, with markers A and B and a response of A and
     * C, B is removed, C is added and A stays.
     */
    @Override
    public void onResponse(Object apiResponse) {
        if (apiResponse instanceof StopList) {
            HashMap<Marker, ItnStopModel> markersToRemove = new HashMap<>();
            // Remove markers whose stops are no longer in the response
            for (Map.Entry<Marker, ItnStopModel> entry : stopsMarkerMap.entrySet()) {
                Boolean found = false;
                for (Stop stop : ((StopList) apiResponse).getStops()) {
                    // Stop ids are compared without regard to case, both here and in the adding
                    // pass below.
                    if (stop.getId().getId().equalsIgnoreCase(entry.getValue().getStop_id()))
                        found = true;
                }
                if (!found) { markersToRemove.put(entry.getKey(), entry.getValue());}
            }
            for (Map.Entry<Marker, ItnStopModel> entry : markersToRemove.entrySet()){
                Marker mark = entry.getKey();
                mark.remove();
                stopsMarkerMap.remove(entry.getKey());
            }
            // Now add the stops that have no marker yet...
            for (Stop stop : ((StopList) apiResponse).getStops()) {
                boolean shown = false;
                for (ItnStopModel st : stopsMarkerMap.values()) {
                    shown |= stop.getId().getId().equalsIgnoreCase(st.getStop_id());
                }
                if (!shown) addMarkersToMap(stop);
            }
        }
    }

    /**
     * Parses the latitude and longitude strings with parseDouble, which throws if they are not
     * numbers. The anchor (0, 1) puts the icon's bottom-left corner at the stop's position.
     */
    private void addMarkersToMap(Stop stop){
        if (mMap != null) {
            ItnStopModel tmpStop = new ItnStopModel(stop);
            MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_stop_map)).title(stop.getStopName()).anchor(0.0f, 1.0f)
                    .position(new LatLng(Double.parseDouble(stop.getStopLat()), Double.parseDouble(stop.getStopLon())));
            Marker marker = mMap.addMarker(markerOptions);

            stopsMarkerMap.put(marker, tmpStop);
        }
    }

    /**
     * Everything here runs only if fine or coarse location is granted. Otherwise there is no
     * camera move, no listeners and no fetching of stops.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Permission is granted

            mMap.setMyLocationEnabled(true);
            UiSettings settings = mMap.getUiSettings();
            settings.setMapToolbarEnabled(false); // Disable "Open in google maps" marker button

            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {

                    // The stop is null for a marker not in the map. Tapping a marker collapses an
                    // expanded map, and returning false keeps the map's default marker handling.
                    ItnStopModel stop = stopsMarkerMap.get(marker);
                    mSelectedStop = stop;
                    ShowDetails();
                    if (mShowMap) {
                        mShowMap = !mShowMap;
                        showHideMap(mShowMap);
                    }
                    return false;
                }
            });

            // Uses the device location if onResume got one, otherwise the default coordinates.
            if (mLocation != null) {
                mLat = mLocation.getLatitude();
                mLng = mLocation.getLongitude();
            }

            // Zoom 15 is above the threshold of 14 that the camera listener uses for fetching
            // stops.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(mLat, mLng)).zoom(15).bearing(0).tilt(0).build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            // Requests the stops within the visible bounds after each camera change while zoomed
            // in past 14. At 14 or lower nothing is fetched and the existing markers stay.
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;

                    if (mMap.getCameraPosition().zoom > 14) {
                        fetchData(bounds);
                    }
                }
            });

            // Each click on the map toggles between expanded and collapsed.
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    mShowMap = !mShowMap;
                    showHideMap(mShowMap);
                }
            });
        }
    }

    /**
     * Slides the details panel up by its own height into place.
     */
    private void ShowDetails(){
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mDetailsActionLayout, "translationY", mDetailsActionLayout.getHeight(), 0f);
        objectAnimator.setDuration(500);
        objectAnimator.start();

        mDetailsActionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * When true, the actions bar slides up by its own height and the details panel slides down and
     * is hidden. When false, only the actions bar comes back; the details panel stays hidden until
     * the next marker tap.
     */
    public void showHideMap(boolean show){

        if (show) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mActionsBarLayout, "translationY", 0f, -mActionsBarLayout.getHeight());
            objectAnimator.setDuration(500);
            objectAnimator.start();

            objectAnimator = ObjectAnimator.ofFloat(mDetailsActionLayout, "translationY", 0f, mDetailsActionLayout.getHeight());
            objectAnimator.setDuration(500);
            objectAnimator.start();

            mDetailsActionLayout.setVisibility(View.INVISIBLE);
        }
        else{
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mActionsBarLayout, "translationY", -mActionsBarLayout.getHeight(), 0f);
            objectAnimator.setDuration(500);
            objectAnimator.start();
        }
    }

    /**
     * True only once the slide-up has finished. During the animation the translation has not yet
     * reached minus the height, so it returns false.
     */
    public boolean isMapExpanded(){
        return mActionsBarLayout.getTranslationY() == -mActionsBarLayout.getHeight();
    }

    /**
     * Passes the north-east corner first, then the south-west corner.
     */
    private void fetchData(LatLngBounds bounds) {
        mReqOtpApi.GetStopsInBounds(bounds.northeast.latitude, bounds.northeast.longitude,
                bounds.southwest.latitude, bounds.southwest.longitude);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the flag is saved here, not the date and time values.
        outState.putBoolean("dateModified", dateModified);
    }

    /**
     * Activities that contain this fragment must implement the
     * {@link PlannerHomeFragment.OnPlannerHomeFragmentInteractionListener} interface
     * to handle interaction events.
     * Use the {@link PlannerHomeFragment#newInstance} factory method to
     * create an instance of this fragment.
     */
    public interface OnPlannerHomeFragmentInteractionListener {
        /**
         * Called with the end (Begin or End) whose stop the user wants to search for.
         */
        void launchPlannerSearchFragment(itnPointCaller caller);
    }


}
