/*
 * Hosts the app's main screen. A navigation drawer switches between the disruption, planner,
 * schedules and reminder fragments in one content frame, and opens settings as a separate
 * activity. The activity also sits between those fragments and the shared API client: fragments
 * call its listener methods to start searches or disruption lookups, the client calls back into
 * onResponse, and the activity passes each result to whichever fragment mLastActiveFragment or the
 * content frame holds. A broadcast receiver swaps in an offline fragment when connectivity drops
 * and rebuilds a fragment of the earlier class when it returns. Location comes from a Google API
 * client connected in onStart, and a near search that lacks a position waits until that client
 * connects or permission is granted.
 */
package be.obrevik.prochainbus.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import be.obrevik.prochainbus.NextRideApp;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.fragments.DisruptionFragment;
import be.obrevik.prochainbus.fragments.MainOfflineFragment;
import be.obrevik.prochainbus.fragments.NearestFragment;
import be.obrevik.prochainbus.fragments.PlannerHomeFragment;
import be.obrevik.prochainbus.fragments.PlannerSearchFragment;
import be.obrevik.prochainbus.fragments.ReminderFragment;
import be.obrevik.prochainbus.fragments.SchedulesHomeFragment;
import be.obrevik.prochainbus.fragments.SearchFragment;
import be.obrevik.prochainbus.models.enums.ItemListAction;
import be.obrevik.prochainbus.models.enums.itnPointCaller;
import be.obrevik.prochainbus.models.googleplaces.PlaceDetails;
import be.obrevik.prochainbus.models.googleplaces.PlaceResponse;
import be.obrevik.prochainbus.models.nextride.Agency;
import be.obrevik.prochainbus.models.nextride.AgencyResponse;
import be.obrevik.prochainbus.models.nextride.Disruption;
import be.obrevik.prochainbus.models.nextride.ItnStopModel;
import be.obrevik.prochainbus.models.nextride.NearResponse;
import be.obrevik.prochainbus.models.nextride.Path;
import be.obrevik.prochainbus.models.nextride.Paths;
import be.obrevik.prochainbus.models.nextride.Route;
import be.obrevik.prochainbus.models.nextride.SearchResponse;
import be.obrevik.prochainbus.models.nextride.StopResponse;
import be.obrevik.prochainbus.network.NextRideAPIRequests;
import be.obrevik.prochainbus.network.NextRideAPIRequests.eDisruptionType;
import be.obrevik.prochainbus.network.NextRideAPIRequests.eTypeSearch;
import be.obrevik.prochainbus.utils.ConnectionUtils;
import be.obrevik.prochainbus.utils.FavoritesUtils;
import be.obrevik.prochainbus.utils.FileUtils;
import be.obrevik.prochainbus.utils.PermissionUtils;
import be.obrevik.prochainbus.views.dialogs.FavItemListDialogFragment;
import be.obrevik.prochainbus.views.dialogs.ItemListDialogFragment;
import be.obrevik.prochainbus.views.dialogs.ReminderSetterDialogFragment;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crash.FirebaseCrash;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the fragment and dialog callback interfaces so that each callback either starts a
 * request or routes a result to the fragment currently tracked. The fragments never reach the
 * network client or each other directly.
 */
public class MainActivity extends AppCompatActivity
        implements DisruptionFragment.DisruptionFragmentListener,
                   PlannerHomeFragment.OnPlannerHomeFragmentInteractionListener,
                   PlannerSearchFragment.OnFragmentInteractionListener,
                   SchedulesHomeFragment.OnFragmentInteractionListener,
                   NearestFragment.NearestCallback,
                   MainOfflineFragment.OfflineFragmentCallbacks,
                   ItemListDialogFragment.ItemListDialogListener,
                   FavItemListDialogFragment.ItemListDialogListener,
                   GoogleApiClient.ConnectionCallbacks,
                   GoogleApiClient.OnConnectionFailedListener,
                   ReminderSetterDialogFragment.ReminderDialogListener,
                   SearchView.OnQueryTextListener, NextRideAPIRequests.NextRideApiListener,
                   NextRideAPIRequests.NextRideDisruptionsApiListener {
    
    // EXTRAS Constants
    public static final String EXTRA_PICK_LINE = "be.obrevik.prochainbus3_0.EXTRA_PICK_LINE";
    /**
     * Together with EXTRA_PICK_LINE above, these keys name the extras that launchPickActivity puts
     * on the PicksActivity intent: the stop, route and direction of the chosen Path.
     */
    public static final String EXTRA_PICK_STOP = "be.obrevik.prochainbus3_0.EXTRA_PICK_STOP";
    public static final String EXTRA_PICK_DIR = "be.obrevik.prochainbus3_0.EXTRA_PICK_DIR";
    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult only acts on results
     * that carry this code.
     */
    private static final int LOCATION_PERMISSION_ID = 111;
    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private NavigationView navigationView;
    /**
     * mTitle is the toolbar title currently shown. mLastTitle saves it when going offline so it
     * can be restored on reconnection.
     */
    private CharSequence mTitle;
    private String[] mTopLevelTitles;
    private CharSequence mLastTitle;
    /**
     * mDrawerPosition defaults to 2, so the first selectItem in onCreate opens schedules. Its
     * values 0 to 4 match the drawer items and the indexes into mTopLevelTitles. mPendingSearch
     * counts near searches deferred for lack of a position; any value above 0 means
     * mPendingSearchType should be replayed.
     */
    private int mDrawerPosition = 2, mPendingSearch = 0;
    private NextRideAPIRequests.eTypeSearch mPendingSearchType;
    /**
     * mLastActiveFragment is the fragment this activity believes is on screen. Menu inflation,
     * back handling and the delivery of API results all test its class.
     */
    private Fragment fr, mLastActiveFragment;
    /**
     * Passed unchanged to SchedulesHomeFragment.FireOnNearLoaded together with the near results.
     */
    public boolean  loading;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last fix read from the fused location API. It stays null until a fix is available, and
     * MakeSearch then falls back to a sentinel position.
     */
    private Location mCurrentLocation;
    /**
     * Search text taken from an ACTION_SEARCH intent. executeSearch reads it for a Search request.
     */
    private String query;
    private boolean locationGranted;
    private NextRideAPIRequests mNextRideApiClient;
    private FileUtils fu = new FileUtils(this);
    private FragmentManager fragmentManager;
    /**
     * Starts true, so a disconnected report from the first onResume switches to offline mode,
     * while a connected report changes nothing.
     */
    private boolean mConnected = true;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it only hears
     * broadcasts while the activity is in the foreground.
     */
    private BroadcastReceiver offLineReceiver;
    
    /**
     * Method called at the creation of the activity (loaded by Android OS)
     * It creates the UI components of the activity and makes initialization needed of this UI
     * 
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_main);
        } catch (Exception ignored) {}

        // Cached once and used for every fragment transaction and tag lookup below.
        fragmentManager = getSupportFragmentManager();
        
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // The drawer icon stands in for the up arrow. onOptionsItemSelected opens the drawer when
        // android.R.id.home is pressed and the back stack is empty.
        ab.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
        ab.setDisplayHomeAsUpEnabled(true);

        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);

        mTitle = getTitle();
        mTopLevelTitles = getResources().getStringArray(R.array.item_list_top_level_array);

        mDrawerLayout = findViewById(R.id.drawer_layout);

        navigationView = findViewById(R.id.navigation_view);
        // Selecting a drawer item only records the position and closes the drawer. The fragment
        // swap waits for onDrawerClosed, so it runs after the closing animation. A fresh drawer
        // listener is installed on every selection.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.navigation_disruption :
                        mDrawerPosition = 0;
                        break;
                    case R.id.navigation_planner :
                        mDrawerPosition = 1;
                        break;
                    case R.id.navigation_schedules :
                        mDrawerPosition = 2;
                        break;
                    case R.id.navigation_reminder :
                        mDrawerPosition = 3;
                        break;
                    case R.id.navigation_settings :
                        mDrawerPosition = 4;
                        break;
                }

                mDrawerLayout.closeDrawers();
                
                mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                        
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {

                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        // Reads mDrawerPosition when the drawer finishes closing. An item id
                        // missing from the switch keeps the previous position, and selectItem then
                        // finds the same class already shown and only resets the title.
                        selectItem(mDrawerPosition);
                    }
                    
                    @Override
                    public void onDrawerStateChanged(int newState) {

                    }
                });
                return true;
            }
        });

        // Built once per activity instance. onStart connects it, onStop disconnects it, and
        // onConnected reads a location each time it connects.
        if(mGoogleApiClient == null){
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // The API client is obtained through getInstance. Its listener is set again in onResume,
        // together with the disruptions listener, so callbacks reach this activity whenever it
        // resumes.
        mNextRideApiClient = NextRideAPIRequests.getInstance(getApplicationContext());
        mNextRideApiClient.setListener(this);

        // showNewFeature displays the changelog dialog only when the installed version code is
        // higher than the one last saved.
        if (NextRideApp.SHOW_NEW_FEATURE){
            showNewFeature();
        }

        // Expects broadcasts with the action NETWORK_STATE that carry a boolean extra named
        // IsConnected. The action is matched by the filter registered in onResume.
        offLineReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isConnected = intent.getExtras().getBoolean("IsConnected");
                handleConnexionChanged(isConnected);
            }
        };
        
        // Opens the default drawer position first, so a search or notification intent handled next
        // acts on top of the schedules screen.
        selectItem(mDrawerPosition);
        handleIntent(getIntent());
    }

    /**
     * Handle the change of connexion
     *
     * @param isConnected
     */
    private void handleConnexionChanged(boolean isConnected) {
        // Acts only on transitions, from connected to offline or from offline to connected.
        // Repeated reports of the same state are ignored. Disabling the home button while offline
        // keeps the drawer from being opened.
        if (!isConnected && mConnected){
            mConnected = false;
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            // mLastActiveFragment, the fragment on screen, stays remembered so that a fragment of
            // the same class can be rebuilt on reconnection; any other class falls back to schedules.
            mLastTitle = getTitle();
            mTitle = getString(R.string.home_offline_title);
            setTitle(mTitle);
            // replace removes every fragment added to content_frame, including those that
            // selectItem only hid. After reconnection, tag lookups therefore find nothing at
            // first, and fresh instances are built.
            fragmentManager.beginTransaction().replace(R.id.content_frame, MainOfflineFragment.newInstance()).commit();
        }else if (isConnected && !mConnected){
            mConnected = true;
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // Restores the title saved when the connection was lost.
            mTitle = mLastTitle;
            setTitle(mTitle);
            Fragment fragment;

            if (mLastActiveFragment instanceof SchedulesHomeFragment){
                fragment = SchedulesHomeFragment.newInstance();
            } else if (mLastActiveFragment instanceof PlannerHomeFragment){
                fragment = PlannerHomeFragment.newInstance();
            } else if (mLastActiveFragment instanceof DisruptionFragment){
                fragment = DisruptionFragment.newInstance();
            } else if (mLastActiveFragment instanceof ReminderFragment){
                fragment = ReminderFragment.newInstance();
            } else {
                fragment = SchedulesHomeFragment.newInstance();
            }

            // Tagged with the simple class name, the same tag that selectItem and the search menu
            // use to find it later.
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, fragment.getClass().getSimpleName()).commit();
            mLastActiveFragment = fragment;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search action is inflated only for the schedules and search fragments. When search
        // is already showing, the action view starts expanded.
        if (mLastActiveFragment instanceof SchedulesHomeFragment || mLastActiveFragment instanceof SearchFragment) {
            getMenuInflater().inflate(R.menu.schedules, menu);
            if (mLastActiveFragment instanceof SearchFragment){
                menu.getItem(0).expandActionView();
            }
            // The query listener is attached when the action view expands, so onQueryTextChange
            // only runs while the search box is open.
            MenuItemCompat.setOnActionExpandListener(menu.getItem(0),
                    new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            SearchView search = (SearchView) MenuItemCompat.getActionView(item);
                            search.setOnQueryTextListener(MainActivity.this);
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            SearchView search = (SearchView) MenuItemCompat.getActionView(item);
                            // Clears the text without submitting. The resulting onQueryTextChange
                            // with empty text starts no search and commits no transaction.
                            search.setQuery("", false);

                            // Collapsing search goes back to schedules by hiding the search
                            // fragment rather than removing it, so the same instance is shown
                            // again on the next search.
                            if (mLastActiveFragment instanceof SearchFragment) {
                                Fragment target = getSupportFragmentManager()
                                        .findFragmentByTag(SchedulesHomeFragment.class.getSimpleName());
                                if (target == null) {
                                    target = SchedulesHomeFragment.newInstance();
                                }

                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.anim_fade_in, 0, 0, R.anim.anim_fade_in)
                                        .hide(mLastActiveFragment)
                                        .show(target)
                                        .commit();
                                mLastActiveFragment = target;
                            }
                            return true;
                        }
                    });

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The settings item is consumed without further action. Home returns false while the
        // planner search is on the back stack, so the drawer is not opened over it.
        switch (menuItem.getItemId()){
            case R.id.action_settings :
                break;
            case android.R.id.home :
                if (fragmentManager.getBackStackEntryCount() > 0){
                    return false;
                }else{
                    mDrawerLayout.openDrawer(GravityCompat.START);
                    break;
                }
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pairs with the registerReceiver in onResume. Unregistering a receiver that is not
        // registered would throw.
        unregisterReceiver(offLineReceiver);
    }

    @Override
    public void onResume(){
        super.onResume();
        mNextRideApiClient.setListener(this);
        mNextRideApiClient.setDisruptionsListener(this);
        // Connectivity is checked right after registering, because changes that happened while
        // paused were not received.
        registerReceiver(offLineReceiver, new IntentFilter("NETWORK_STATE"));
        handleConnexionChanged(ConnectionUtils.isConnected(this));
    }
    
    /**
     * Method called at the starting of the activity by Android OS (default)
     * Connecting Google API client for GPS capability
     * 
     */
    @Override
    protected void onStart(){
        // Each successful connect leads to onConnected, which reads a location and replays any
        // pending near search.
        mGoogleApiClient.connect();
        super.onStart();
    }

    /**
     * Method called at the stopping of the activity by Android OS (default)
     * Disconnecting Google API client for GPS
     * 
     */
    @Override
    protected void onStop() {
        // Releases the location client whenever the activity leaves the screen. onStart reconnects
        // it.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Method called when user press the back button of android
     * 
     */
    @Override
    public void onBackPressed(){
        // With the planner map expanded, the first back press only collapses the map, and a second
        // press gets the default behaviour.
        if (mLastActiveFragment instanceof PlannerHomeFragment && ((PlannerHomeFragment)mLastActiveFragment).isMapExpanded()){
            ((PlannerHomeFragment)mLastActiveFragment).showHideMap(false);
        }else{
            super.onBackPressed();
        }
    }
    
    /**
     * Called when an item in the planner navigation drawer is selected
     * Replace the Fragment in R.id.content_frame by the corresponding fragment
     * object
     * 
     * @param position position of the selection
     */
    private void selectItem(int position){
        Fragment fragment = null;
        Boolean launchSettings = false;
        // Loads the titles if they are not set yet, so the indexing below has an array to read.
        if(mTopLevelTitles == null){
            mTopLevelTitles = getResources().getStringArray(R.array.item_list_top_level_array);
        }

        // Position 4 keeps the current title, because settings opens in its own activity.
        if(position != 4) {
            mTitle = mTopLevelTitles[position];
            setTitle(mTitle);
        }
        // Each tab first looks for an existing instance by its class-name tag, so a hidden
        // fragment keeps its state, and a new instance is created only on the first visit or after
        // an offline replace.
        switch (position){
            case 0 :    //Disruptions
                fragment = fragmentManager.findFragmentByTag(DisruptionFragment.class.getSimpleName());
                if (fragment == null){
                    fragment = DisruptionFragment.newInstance();
                }
                break;
            case 1 :    //Planner
                fragment = fragmentManager.findFragmentByTag(PlannerHomeFragment.class.getSimpleName());
                if (fragment == null){
                    fragment = PlannerHomeFragment.newInstance();
                }
                break;
            case 2 :    //Schedules
                fragment = fragmentManager.findFragmentByTag(SchedulesHomeFragment.class.getSimpleName());
                if (fragment == null){
                    fragment = SchedulesHomeFragment.newInstance();
                }
                break;
            case 3 :
                fragment = fragmentManager.findFragmentByTag(ReminderFragment.class.getSimpleName());
                if (fragment == null){
                    fragment = ReminderFragment.newInstance();
                }
                break;
            case 4 :
                //Settings -> launch activity
                launchSettings = true;
                break;
        }

        if (!launchSettings){
            // Does nothing when the chosen class is already shown. Example: from schedules (2),
            // choosing planner (1) hides schedules, adds PlannerHomeFragment under its tag and
            // tracks it. Choosing planner again then matches the class and is skipped.
            if (fragment != null && (mLastActiveFragment == null || !fragment.getClass().equals(mLastActiveFragment.getClass()))){
                //Replace view
                FragmentTransaction transaction = fragmentManager
                        .beginTransaction();
                        // The very first fragment appears without an animation, because there is
                        // nothing to animate out.
                        if (mLastActiveFragment != null) {
                            transaction = transaction
                                    .setCustomAnimations(R.anim.anim_out_reverse, R.anim.anim_out, R.anim.anim_out, R.anim.anim_out_reverse);
                        }

                        if (mLastActiveFragment != null) {
                            // Hiding rather than replacing keeps the previous fragment and its
                            // views alive for a later show.
                            transaction = transaction.hide(mLastActiveFragment);
                        }

                // If the fragment has not been added yet, add it to the transaction
                if (fragment.isAdded()) {
                    transaction = transaction.show(fragment);
                } else {
                    transaction = transaction.add(R.id.content_frame, fragment, fragment.getClass().getSimpleName());
                }
                transaction.commit();
                // Updated only after commit, so every routing method that tests
                // mLastActiveFragment now sees the new tab.
                mLastActiveFragment = fragment;
            }
        }else{
            //Launch settings activity
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
        }
    }

    /**
     * Method called when Google's location api is connected
     * 
     * @param bundle connection hint bundle
     */
    @Override
    public void onConnected(Bundle bundle) { 
        // requestLocation can show the permission dialog and return null here. In that case the
        // permission result handles the pending search.
        mCurrentLocation = requestLocation();
        // The counter is cleared before the replay, so several deferred near searches produce a
        // single request. Example: three queued searches give one MakeSearch(Near).
        if (mPendingSearch > 0){
            mPendingSearch = 0;
            MakeSearch(mPendingSearchType);
        }
    }

    /**
     * Method called when Google's location api is suspended
     * 
     * @param i kind of failure
     */
    @Override
    public void onConnectionSuspended(int i) {}

    /**
     * Method called when Google's location api has failed
     * 
     * @param connectionResult connectionResult of the location attempt
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}

    /**
     * Method called when the app receive a new intent
     * 
     * @param intent intent to be handled
     */
    @Override
    protected void onNewIntent(Intent intent){
        // Stores the new intent, so any later getIntent call returns it rather than the one that
        // launched the activity.
        setIntent(intent);
        handleIntent(intent);
    }
    
    private void handleIntent(Intent intent){
        // A search intent runs the query against stops and routes. Otherwise, extras with
        // fromParse set to true pick the drawer position from selectedFragment, which defaults to
        // 0 (disruptions) when absent.
        if(Intent.ACTION_SEARCH.equals(intent.getAction())){
            query = intent.getStringExtra(SearchManager.QUERY);
            MakeSearch(eTypeSearch.Search);
        }else if (intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if (extras.getBoolean("fromParse",false)){
                int selectedFragment = extras.getInt("selectedFragment");
                // The drawer highlight is set to disruptions whatever index selectedFragment
                // holds.
                navigationView.setCheckedItem(R.id.navigation_disruption);
                selectItem(selectedFragment);
            }
        }
    }
    
    /**
     * Make Nextride API call for search
     *
     * @param _type type of search
     */
    @Override
    public void MakeSearch(eTypeSearch _type){
        // When the client is not connected, requestLocationGranted returns null and starts
        // connecting, so onConnected can replay the search once a pending count exists.
        if (PermissionUtils.LOCATION_GRANTED) {
            mCurrentLocation = requestLocationGranted();
        }
        // -1000 lies outside the valid ranges of latitude (±90) and longitude (±180). It marks "no
        // position" for the check in executeSearch.
        double latitude = -1000, longitude = -1000;
        if(mCurrentLocation != null) {
            latitude = mCurrentLocation.getLatitude();
            longitude = mCurrentLocation.getLongitude();
        }

        executeSearch(_type, latitude, longitude);
    }

    /**
     * Make Nextride API call for search
     *
     * @param _type type of search
     * @param latitude geographic axis
     * @param longitude geographic axis
     */
    private void executeSearch(eTypeSearch _type, double latitude, double longitude){
        switch (_type){
            case Search :
                // Stops and routes are requested as two separate calls with the same text and
                // position.
                mNextRideApiClient.APIRestHomeSearch(query, "stop", latitude, longitude);
                mNextRideApiClient.APIRestHomeSearch(query, "route", latitude, longitude);
                break;
            case Near :
                // Without permission, the schedules fragment's near loading is cancelled at once.
                // The request is still counted as pending below, because the coordinates are the
                // sentinel, so a later grant can replay it.
                if (!PermissionUtils.LOCATION_GRANTED){
                    FireOnNearCancelLoaded();
                }

                // A Near search without coordinates is not lost. It is counted in mPendingSearch
                // and replayed by onConnected once the location client connects and can supply a
                // fix, or by onRequestPermissionsResult when permission comes to a connected client.
                if (latitude != -1000 && longitude != -1000){
                    // A position is known, so the near search goes out immediately.
                    mNextRideApiClient.APIRestProxSearch(latitude, longitude);
                } else{
                    mPendingSearch += 1;
                    mPendingSearchType = _type;
                }
                break;
            default :
                break;
        }
    }

    /**
     * PUSH search's result to SearchFragment
     *
     * @param apiResponse results to push
     */
    public void FireOnSearchCompleted(SearchResponse apiResponse){
        Fragment fr = mLastActiveFragment;
        // The planner search replaces content_frame while the planner home stays the tracked fragment.
        if (fr == null || fr instanceof PlannerHomeFragment) {
            fr = fragmentManager.findFragmentById(R.id.content_frame);
        }

        // Only the search fragments receive results. With any other fragment showing, the response
        // is dropped.
        if(fr instanceof SearchFragment){
            ((SearchFragment)fr).FireOnSearchCompleted(apiResponse.getStops(), apiResponse.getRoutes());
        } else if (fr instanceof PlannerSearchFragment){
            if (apiResponse.getRoutes().size() > 0) {
                ((PlannerSearchFragment) fr).FireOnSearchCompleted(apiResponse.getStops());
            }
        }
    }

    /**
     * PUSH near search's result to SchedulesHomeFragment
     *
     * @param apiResponse results to push
     */
    public void FireOnNearLoaded(NearResponse apiResponse){
        // Near results reach the schedules fragment only if it is still the tracked one. Otherwise
        // they are dropped.
        Fragment fr = mLastActiveFragment;
        if(fr instanceof SchedulesHomeFragment){
            ((SchedulesHomeFragment)fr).FireOnNearLoaded(apiResponse.getStops(), loading);
        }
    }

    /**
     * Notifies SchedulesHomeFragment that the near search has been cancelled
     *
     */
    public void FireOnNearCancelLoaded(){
        Fragment fr = mLastActiveFragment;
        if(fr instanceof SchedulesHomeFragment){
            ((SchedulesHomeFragment)fr).FireOnNearCancelLoaded();
        }
    }

    /**
     * Method used to get current location
     *
     * @return location retrieved
     */
    public Location requestLocation() {
        // Returns null when the permission dialog is shown, and also when the client is not yet
        // connected.
        Location location = null;

        // The permission dialog appears only when neither fine nor coarse location is granted. Its
        // answer arrives later in onRequestPermissionsResult, and no location is read until then.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
         && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},LOCATION_PERMISSION_ID);

        } else {
            // Sets the shared flag that MakeSearch and executeSearch read before using or waiting
            // for a position.
            PermissionUtils.LOCATION_GRANTED = true;
            location = requestLocationGranted();
        }

        return location;
    }

    /**
     * Method used to get current location once the location permission is granted
     *
     */
    public Location requestLocationGranted() {
        Location location = null;
        // An unconnected client is asked to connect and null is returned. The location is then
        // read in onConnected. getLastLocation itself can also return null when no fix is cached.
        if (!mGoogleApiClient.isConnected()){
            mGoogleApiClient.connect();
        }else{
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
        return location;
    }

    /**
     * Implementation of the interface used to start searching
     *
     */
    @Override
    public void startSearching(){
        // Passes an empty string, so no query extra is put on the intent.
        startSearching("");
    }

    /**
     * Implementation of the interface used to start searching
     *
     * @param pQuery argument of the search call
     */
    @Override
    public void startSearching(String pQuery){
        // Search runs in ScheduleSearchActivity. The query extra is added only for non-empty text.
        Intent intent = new Intent(MainActivity.this, ScheduleSearchActivity.class);
        if (!pQuery.isEmpty()){
            intent.putExtra("query", pQuery);
        }
        startActivity(intent);
    }

    @Deprecated
    @Override
    public void onActionClick(ItemListAction action, Serializable Item){

    }

    /**
     * Implementation of the interface used to open the planner search
     *
     * @param caller
     */
    @Override
    public void launchPlannerSearchFragment(itnPointCaller caller) {
        // Falls back to the content frame when no fragment has been tracked yet.
        Fragment fr = mLastActiveFragment;
        if (fr == null) {
            fr = fragmentManager.findFragmentById(R.id.content_frame);
        }

        if (fr instanceof PlannerHomeFragment) {
            // The search fragment replaces the planner home and goes on the back stack, so popping
            // returns to the planner. A null indicator shows the default up arrow instead of the
            // drawer icon.
            final Fragment frag = PlannerSearchFragment.newInstance(caller);
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();

            transaction = transaction.replace(R.id.content_frame, frag);
            transaction.addToBackStack(null).commit();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(null);
        }
    }

    /**
     * Implementation of the interface used to pass the selected point to the planner
     *
     * @param selection
     * @param caller
     */
    @Override
    public void itemSelected(ItnStopModel selection, itnPointCaller caller) {
        // Passes the chosen point to the planner, then pops the search fragment so the planner is
        // visible again.
        if (mLastActiveFragment instanceof PlannerHomeFragment){
            ((PlannerHomeFragment)mLastActiveFragment).SetLocation(caller, selection);
            popBackStack();
        }
    }

    /**
     * Implementation of the interface used to leave the planner search
     *
     */
    @Override
    public void backPressed() {
        // Leaves the planner search the same way as a selection, which also restores the drawer
        // icon.
        popBackStack();
    }

    /**
     * Receives the response from of a places search on GooglePlacesAPI
     *
     * @param result
     */
    public void FirePlacesResult(PlaceResponse result){
        // Place results are passed on only when the fragment found is the planner search.
        // Otherwise they are dropped.
        Fragment fr = mLastActiveFragment;
        if (fr == null) {
            fr = fragmentManager.findFragmentById(R.id.content_frame);
        }

        if (fr instanceof PlannerSearchFragment){
            ((PlannerSearchFragment)fr).FirePlacesResult(result);
        }
    }

    /**
     * Receives the response from a place details search on GooglePlacesAPI
     *
     * @param result
     */
    public void FirePlacesDetailsResult(PlaceDetails result){
        // Same routing as FirePlacesResult, for the details of a single place.
        Fragment fr = mLastActiveFragment;
        if (fr == null) {
            fr = fragmentManager.findFragmentById(R.id.content_frame);
        }

        if (fr instanceof PlannerSearchFragment){
            ((PlannerSearchFragment)fr).FirePlacesDetailsResult(result);
        }
    }

    /**
     * Receives the response from a geocoder search on devices GeocoderAPI
     *
     * @param result
     */
    public void FireGeocoderResult(List<Address> result){
        // Reads the content frame directly rather than mLastActiveFragment, so the planner search
        // is found even though the planner home remains the tracked fragment.
        Fragment fr = fragmentManager.findFragmentById(R.id.content_frame);
        if (fr instanceof PlannerSearchFragment){
            ((PlannerSearchFragment)fr).FireGeocoderResult(result);
        }
    }

    /**
     * Interface implementation used to save upcoming reminder from dedicated dialog
     *
     * @param duration
     * @param lun
     * @param mar
     * @param mer
     * @param jeu
     * @param ven
     * @param sam
     * @param dim
     */
    @Override
    public void onReminderSet(int duration, Boolean lun, Boolean mar, Boolean mer, Boolean jeu, Boolean ven, Boolean sam, Boolean dim) {
        // The reminder settings go to the reminder fragment only when it is tracked or sits in the
        // content frame.
        Fragment fr = mLastActiveFragment;
        if (fr == null) {
            fr = fragmentManager.findFragmentById(R.id.content_frame);
        }

        if (fr instanceof ReminderFragment){
            ((ReminderFragment)fr).FireReminderSet(duration, lun, mar, mer, jeu, ven, sam, dim);
        }
    }

    private void showNewFeature() {
        // The preferences hold the version code whose changelog was last shown. It defaults to 0
        // on the first run.
        SharedPreferences sharedPref = getSharedPreferences("com.example.prochainbus.nextride.SHARED_PREFERENCES" ,MODE_PRIVATE);
        int currentVersionNumber = 0;
        int savedVersionNumber = sharedPref.getInt("com.example.prochainbus.nextride.KEY_CHANGELOG_APP_VERSION", 0);
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the package lookup fails, currentVersionNumber stays 0. It cannot exceed the
            // saved value, which starts at 0 and only grows, so no dialog appears.
            currentVersionNumber = pi.versionCode;
        } catch (Exception ignored) {
        }
        // Example: with 41 saved and version 42 installed, the dialog shows and 42 is stored. On
        // the next launch 42 > 42 is false, so it stays hidden.
        if (currentVersionNumber > savedVersionNumber) {
            showWhatsNewDialog();
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("com.example.prochainbus.nextride.KEY_CHANGELOG_APP_VERSION", currentVersionNumber);
            // commit writes synchronously, so the new version is stored before this method
            // returns.
            editor.commit();
        }
    }

    private void showWhatsNewDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.whatIsNew).setTitle(R.string.whatIsNewTitle)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public int onSearchGlobalDisruptions() {
        // Requests global disruptions for two agencies and returns 2, the number of requests
        // issued.
        mNextRideApiClient.APIRestGetAgencyDisruption(new Agency("STIB","STIB"),
                NextRideAPIRequests.eDisruptionType.Global);
        mNextRideApiClient.APIRestGetAgencyDisruption(new Agency("TEC","TEC"),
                NextRideAPIRequests.eDisruptionType.Global);
        
        return 2;
    }

    @Override
    public int onSearchFavoriteDisruptions() {
        // Issues one route request per favorite path, so a route shared by two paths is requested
        // twice. A null or empty favorites list gives 0.
        Paths favs = FavoritesUtils.getFavorites(this);
        int nbCall = 0;
        if (favs != null && favs.getPaths() != null && !favs.getPaths().isEmpty()) {
            for (Path path : favs.getPaths()){
                nbCall++;
                mNextRideApiClient.APIRestGetRouteDisruption(path.getRoute(),
                        NextRideAPIRequests.eDisruptionType.Favorite);
            }
        }

        return nbCall;
    }

    @Override
    public int onSearchLatestDisruptions() {
        // Recent paths are read from the file named by a string resource. A null result or an
        // empty list issues no request and returns 0.
        Paths recents = (Paths) fu.GetFromFile(getString(R.string.RecentFile), Paths.class );
        int nbCall = 0;
        if (recents != null && recents.getPaths() != null && !recents.getPaths().isEmpty()) {
            for (Path path : recents.getPaths()){
                nbCall++;
                mNextRideApiClient.APIRestGetRouteDisruption(path.getRoute(),
                        NextRideAPIRequests.eDisruptionType.Recent);
            }
        }

        return nbCall;
    }

    @Override
    public void onResponse(Object apiResponse) {
        // A near search answers with a StopResponse holding an array. The array is copied into the
        // list form that NearResponse carries.
        if (apiResponse instanceof StopResponse) {
            NearResponse nr = new NearResponse();
            nr.setStops(new ArrayList<>(Arrays.asList(((StopResponse) apiResponse).getStops())));

            FireOnNearLoaded(nr);
        } else if (apiResponse instanceof SearchResponse) {
            FireOnSearchCompleted((SearchResponse)apiResponse);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every failed request, of any kind, is reported to the disruption fragment when one
        // exists under its tag, even if hidden, as an Error with a null list.
        error.printStackTrace();
        Fragment fr = fragmentManager.findFragmentByTag(DisruptionFragment.class.getSimpleName());

        if (fr != null && fr instanceof DisruptionFragment) {
            ((DisruptionFragment) fr).FireOnDisruptionCompleted(null, eDisruptionType.Error);
        }
    }

    @Override
    public void onResponse(Object apiResponse, eDisruptionType type, Object callback) {
        // Disruptions are delivered only while the disruption fragment is tracked. Each one has
        // event_type cleared, and for route requests the route and its id are attached so the
        // fragment can relate it to that line.
        if (apiResponse instanceof Disruption[]){
            Disruption[] disruptions = (Disruption[])apiResponse;
            Fragment fr = mLastActiveFragment;
            if (fr instanceof DisruptionFragment) {
                ArrayList<Disruption> disruptionList = new ArrayList<Disruption>();
                for(Disruption disruption : disruptions){
                    disruption.setEvent_type(null);
                    if (callback instanceof Route) {
                        disruption.setRoute((Route) callback);
                        disruption.setRouteID(((Route) callback).getRouteId());
                    }else if (callback instanceof Agency) {
                        AgencyResponse agencyResponse = new AgencyResponse();
                        agencyResponse.setAgency((Agency) callback);
                        ArrayList<AgencyResponse> agencyResponses = new ArrayList<AgencyResponse>();
                        agencyResponses.add(agencyResponse);
                    }
                        // Each disruption is added whatever kind of callback object came with it.
                        disruptionList.add(disruption);
                }

                ((DisruptionFragment) fr).FireOnDisruptionCompleted(disruptionList, type);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION_ID: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    PermissionUtils.LOCATION_GRANTED = true;
                    mCurrentLocation = requestLocationGranted();
                    // A connected client gets no onConnected to replay the pending search.
                    if (mCurrentLocation != null && mPendingSearch > 0) {
                        mPendingSearch = 0;
                        MakeSearch(mPendingSearchType);
                    }

                } else {
                    // On denial or cancel the flag is cleared, and any pending near search stays
                    // counted.
                    PermissionUtils.LOCATION_GRANTED = false;
                }
                return;
            }
        }
    }



    @Override
    public void offlineItemClicked(Path path) {
        // An offline list item opens its stop, line and direction directly in PicksActivity.
        launchPickActivity(path);

    }

    private void launchPickActivity(Path path){
        Intent pickIntent = new Intent(this, PicksActivity.class);
        pickIntent.putExtra(EXTRA_PICK_STOP, path.getStop());
        pickIntent.putExtra(EXTRA_PICK_LINE, path.getRoute());
        pickIntent.putExtra(EXTRA_PICK_DIR, path.getDirection());
        startActivity(pickIntent);
    }

    private void popBackStack(){
        // Pops the planner search and puts the drawer icon back, because
        // launchPlannerSearchFragment had cleared it.
        fragmentManager.popBackStack();
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Both fragments are looked up by tag. The search fragment is null until the first
        // non-empty query creates it.
        SearchFragment searchFragment = (SearchFragment)getSupportFragmentManager().
                findFragmentByTag(SearchFragment.class.getSimpleName());

        SchedulesHomeFragment schedulesFragment = (SchedulesHomeFragment)getSupportFragmentManager().
                findFragmentByTag(SchedulesHomeFragment.class.getSimpleName());

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction().setCustomAnimations(R.anim.anim_fade_in, 0, 0, R.anim.anim_fade_in);

        boolean consumed = false;
        // Nothing happens, and false is returned, while the schedules fragment has never been
        // added. Empty text is consumed without a search or a transaction commit.
        if (schedulesFragment != null) {
            if (!newText.isEmpty()) {
                // The schedules-to-search switch happens only on the first keystroke. Later
                // keystrokes find the search fragment tracked and only send requests.
                if (mLastActiveFragment instanceof SchedulesHomeFragment) {
                    transaction = transaction.hide(schedulesFragment);

                    if (searchFragment != null) {
                        transaction = transaction.show(searchFragment);
                    } else {
                        searchFragment = SearchFragment.newInstance();

                        transaction = transaction
                                .add(R.id.content_frame, searchFragment, SearchFragment.class.getSimpleName());
                    }
                    transaction.commit();
                    mLastActiveFragment = searchFragment;
                }

                // A position is read only when the client is connected, and requestLocation can
                // show the permission dialog. Without a position, 0 is sent for both coordinates.
                Location location = null;
                if (mGoogleApiClient.isConnected()) {
                    location = requestLocation();
                }
                
                double latitude = location == null ? 0 : location.getLatitude();
                double longitude = location == null ? 0 : location.getLongitude();

                mNextRideApiClient.APIRestHomeSearch(newText, "stop", latitude, longitude);
                mNextRideApiClient.APIRestHomeSearch(newText, "route", latitude, longitude);

                // Each typed query text is added to the Firebase crash log.
                FirebaseCrash.log(newText);
            }
            
            consumed = true;
        }

        return consumed;
    }

    
}
