/*
 * Shows upcoming departures either for one stop or for one line direction. The intent's "TYPE"
 * extra decides which: a Direction search puts a StopFragment in the result list, and any other
 * type puts a RouteFragment there. On every resume the activity becomes the listener of the shared
 * NextRideAPIRequests client and asks it for the stop or direction info. onResponse fills the
 * fragment and then sends one picks request for each stop, route and direction pair, using today's
 * date. Each picks reply is handed back to the same fragment. Tapping a row opens PicksActivity,
 * and losing the network returns to MainActivity.
 */
package be.obrevik.prochainbus.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.fragments.RouteFragment;
import be.obrevik.prochainbus.fragments.StopFragment;
import be.obrevik.prochainbus.models.nextride.Direction;
import be.obrevik.prochainbus.models.nextride.Pick;
import be.obrevik.prochainbus.models.nextride.PicksResponse;
import be.obrevik.prochainbus.models.nextride.Route;
import be.obrevik.prochainbus.models.nextride.Stop;
import be.obrevik.prochainbus.network.NextRideAPIRequests;
import be.obrevik.prochainbus.utils.ConnectionUtils;
import be.obrevik.prochainbus.utils.ToolbarUtils;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.crash.FirebaseCrash;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements both listener types of the API client: the plain one receives stop or route info, and
 * the picks one receives each departure reply tagged with its ids.
 */
public class ResultActivity extends AppCompatActivity
        implements NextRideAPIRequests.NextRideApiListener,
        RouteFragment.RouteFragmentCallbacks,
        StopFragment.StopsCallback,
        NextRideAPIRequests.NextRidePicksApiListener {

    // Extras
    public final static String EXTRA_STOP_LIST = "be.obrevik.prochainbus3_0.EXTRA_STOP_LIST";
    /**
     * Extra keys under which StartPicks passes a Stop, a Route and a Direction to PicksActivity.
     */
    public final static String EXTRA_PICK_STOP = "be.obrevik.prochainbus3_0.EXTRA_PICK_STOP";
    public final static String EXTRA_PICK_LINE = "be.obrevik.prochainbus3_0.EXTRA_PICK_LINE";
    public final static String EXTRA_PICK_DIR = "be.obrevik.prochainbus3_0.EXTRA_PICK_DIR";

    private FragmentManager fragmentManager;
    private CoordinatorLayout mCoordinatorLayout;
    private BroadcastReceiver offLineReceiver;
    private NextRideAPIRequests mNRApiClient;
    /**
     * The search kind and server id come from the launching intent and are resent on every
     * onResume, so the list reloads each time the screen comes back.
     */
    private NextRideAPIRequests.eTypeSearch typeSearch;
    private String id;
    private Snackbar mSnackbar;
    /**
     * The fragment is a StopFragment in Direction mode and a RouteFragment otherwise; onResponse
     * casts it according to the kind of reply it gets.
     */
    private Fragment frag;
    /**
     * currentStop is set only in stop mode, and currentLine and dir only in Direction mode;
     * itemClicked(Route) also overwrites dir.
     */
    private Stop currentStop;
    private Route currentLine;
    private Direction dir;

    /**
     * Dates are sent to the picks requests as eight digits: year, month, day.
     */
    SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd");

    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mCoordinatorLayout = findViewById(R.id.coordlayt_results);

        mNRApiClient = NextRideAPIRequests.getInstance(getApplicationContext());

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Extras are read without a null check, so the launching intent must carry them, with TYPE
        // holding an eTypeSearch.
        typeSearch = (NextRideAPIRequests.eTypeSearch) extras.get("TYPE");
        Object obj = extras.get("ID");

        // ID is optional; without it, id stays null and GetInfo passes null on to the client.
        if (obj != null)
            id = obj.toString();
        // Direction mode expects the DIR_ID and NR_HOME_ROUTE extras; the title, colours and
        // fragment are set only when the route is present.
        if (typeSearch == NextRideAPIRequests.eTypeSearch.Direction) {
            dir = (Direction) extras.getSerializable("DIR_ID");
            currentLine = (Route) extras.getSerializable("NR_HOME_ROUTE");
            if (currentLine != null) {
                String t = currentLine.getRouteShortName() + " " + currentLine.getRouteLongName();
                mToolbar.setTitle(t);
                getSupportActionBar().setTitle(t);
                mToolbar.setSubtitle("→ " + dir.getDirectionName());
                // Color.parseColor throws IllegalArgumentException unless the route colour strings
                // are in a format it accepts, such as "#RRGGBB".
                mToolbar.setBackgroundColor(Color.parseColor(currentLine.getRouteColor()));
                ToolbarUtils.colorizeToolbar(mToolbar, Color.parseColor(currentLine.getRouteTextColor()), ResultActivity.this);

                // Window.setStatusBarColor exists only from API 21, so older devices keep the
                // default status bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    int color = Color.parseColor(currentLine.getRouteColor());
                    float[] hsv = new float[3]; // array to store the HSV values.
                    Color.colorToHSV(color, hsv);
                    // Hue and saturation stay the same and only the brightness is scaled, e.g. a V
                    // of 1.0 becomes 0.8 and 0.5 becomes 0.4, so the status bar is a darker shade
                    // of the toolbar.
                    hsv[2] *= 0.8f; // value component
                    color = Color.HSVToColor(hsv); // now color is darker
                    window.setStatusBarColor(color);
                }
                // Records the route name as a crash-report breadcrumb.
                FirebaseCrash.log(currentLine.getRouteShortName());

                frag = StopFragment.newInstance();
                ((StopFragment) frag).setListener(this);
            }
        } else {
            // Every non-Direction type is handled as a stop search, reading the stop from
            // NR_HOME_STOP.
            currentStop = (Stop) extras.getSerializable("NR_HOME_STOP");
            if (currentStop != null) {
                getSupportActionBar().setTitle(currentStop.getStop_name());
                FirebaseCrash.log(currentStop.getStop_name());
            }
            frag = RouteFragment.newInstance();
            ((RouteFragment) frag).setListener(this);
        }

        fragmentManager = getSupportFragmentManager();
        // replace keeps a single result fragment in the container.
        fragmentManager.beginTransaction().replace(R.id.frag_result_list, frag).commit();

        // Initialize the BroadcastReceiver
        offLineReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing IsConnected extra reads as false and is treated as offline.
                boolean isConnected = intent.getExtras().getBoolean("IsConnected");
                handleConnexionChanged(isConnected);
            }
        };

        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);

        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));
        // Gets the ad view defined in the layout.
        AdView mAdView = findViewById(R.id.result_adview);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad.
        mAdView.loadAd(adRequest);
    }

    /**
     * Handles the behavior when the connection (network) changes.
     *
     * @param isConnected State of the network
     */
    private void handleConnexionChanged(boolean isConnected) {
        // Only the offline case acts. NEW_TASK with CLEAR_TASK empties the task, so MainActivity
        // becomes its root and Back cannot return here.
        if (!isConnected) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register the BroadcastReceiver to listen to the network connection
        this.registerReceiver(offLineReceiver, new IntentFilter("NETWORK_STATE"));
        // A broadcast sent while the screen was paused was missed, so the current state is checked
        // directly.
        handleConnexionChanged(ConnectionUtils.isConnected(this));
        mNRApiClient.setListener(this);
        mNRApiClient.setPicksListener(this);
        // Requests run again on every resume, e.g. after returning from PicksActivity, so the
        // results are refreshed.
        GetInfo(typeSearch, id);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the action bar shows only the Up button.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // NavUtils goes to the parent activity declared for this screen in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Send to server the information needed for finding Transport
     *
     * @param search_type The type of search
     * @param id          the search nb
     */
    private void GetInfo(NextRideAPIRequests.eTypeSearch search_type, String id) {
        // Only Stop and Direction send a request; for any other value the loading panel stays
        // visible.
        switch (search_type) {
            case Stop:
                mNRApiClient.APIRestGetStopInfo(id);
                break;
            case Direction:
                // A direction search also needs dir, the direction taken from the intent.
                mNRApiClient.APIRestGetDirectionInfo(id, dir);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister the BroadcastReceiver, and let the shared client drop this screen until onResume.
        this.unregisterReceiver(offLineReceiver);
        mNRApiClient.setListener(null);
        mNRApiClient.setPicksListener(null);
        // Plays the reverse animations as the screen leaves.
        overridePendingTransition(R.anim.anim_out_reverse, R.anim.anim_in_reverse);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * @param msg The message that will be display on a Toast
     */
    public void ToastIt(String msg) {
        Context mContext = getApplicationContext();
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(mContext, msg, duration);
        // Places the toast at the top of the screen, 30 pixels down.
        toast.setGravity(Gravity.TOP, 0, 30);
        toast.show();
    }

    /**
     * Stop the "loading" animation
     */
    public void stopLoading() {
        // Stop the "loading" animation
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
    }

    @Override
    public void onResponse(Object APIresponse) {
        // A Stop reply lists the routes serving it; after the list is shown, each route and
        // direction gets its own picks request.
        if (APIresponse instanceof Stop) {
            Stop s = (Stop) APIresponse;
            ArrayList<Route> rts = s.getRouteBy();
            ((RouteFragment) frag).refreshData(rts);
            // e.g. a stop served by 2 routes with 2 directions each sends 4 picks requests, and
            // each is answered separately through the four-argument onResponse.
            for (Route rt : rts) {
                for (Direction direction : rt.getDirections()) {
                    mNRApiClient.APIRestGetPicksInfo(s.getStop_id(), rt.getRouteId(), direction.getDirectionName(), direction.getDirectionId(), date_format.format(new Date()));
                }
            }
        } else if (APIresponse instanceof Route) {
            // The stops of the route reply are copied into a new list before they are handed to
            // the fragment.
            ArrayList<Stop> ls = new ArrayList<>();
            ls.addAll(((Route) APIresponse).getStops());
            ((StopFragment) frag).refreshData(ls);
            for (Stop s : ls) {
                // Uses the directions of the line from the intent, not those of the reply.
                for (Direction direction : currentLine.getDirections()) {
                    mNRApiClient.APIRestGetPicksInfo(s.getStop_id(), currentLine.getRouteId(), direction.getDirectionName(), direction.getDirectionId(), date_format.format(new Date()));
                }
            }
        }
        // The panel hides on the first info reply; picks replies never touch it.
        stopLoading();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any Volley error hides the loading panel and shows a generic message; nothing is retried
        // until the next onResume.
        stopLoading();
        SnackIt(getString(R.string.random_error));
    }

    /**
     * @param msg The message shown in a Snackbar
     */
    private void SnackIt(String msg) {
        SnackIt(msg, Snackbar.LENGTH_LONG);
    }

    /**
     * @param msg     The message shown in a Snackbar
     * @param mDuree  the duration
     */
    private void SnackIt(String msg, int mDuree) {
        // The snackbar is anchored to the coordinator layout, and the last one is kept in
        // mSnackbar.
        mSnackbar = Snackbar.make(mCoordinatorLayout, msg, mDuree);
        mSnackbar.show();
    }

    @Override
    public void itemClicked(Route rt) {
        // A tapped route is opened in its first direction.
        dir = rt.getDirections().get(0);
        StartPicks(currentStop, rt, null);
    }

    @Override
    public void itemClicked(Stop stop) {
        // In Direction mode the line and direction come from the intent, and only the stop comes
        // from the tap.
        StartPicks(stop, currentLine, null);
    }

    /**
     * Replies to picks searches by type are not used on this screen.
     */
    @Override
    public void onResponse(Object APIresponse, NextRideAPIRequests.eTypePickSearch mTypeSearch) {
    }

    @Override
    public void onResponse(Object APIresponse, String route_id, String stop_id, String direction_id) {
        // Each reply carries its route, stop and direction ids so the fragment can attach it to
        // the matching row; the fragment type picks which addPick is called.
        if (frag instanceof RouteFragment) {
            ((RouteFragment) frag).addPick((PicksResponse) APIresponse, route_id, stop_id, direction_id);
        } else if (frag instanceof StopFragment) {
            ((StopFragment) frag).addPick((PicksResponse) APIresponse, route_id, stop_id, direction_id);
        }
    }

    private void StartPicks(Stop stp, Route rt, Pick pk) {
        // If the stop, route or direction is missing, a generic error is shown instead of opening
        // PicksActivity.
        if (stp == null || rt == null || dir == null) {
            SnackIt(getString(R.string.random_error));
            return;
        }
        Intent i = new Intent(this, PicksActivity.class);
        i.putExtra(EXTRA_PICK_STOP, stp);
        i.putExtra(EXTRA_PICK_LINE, rt);
        i.putExtra(EXTRA_PICK_DIR, dir);
        startActivity(i);
    }

    public Stop getCurrentStop() {
        return currentStop;
    }
}
