package be.obrevik.prochainbus.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.broacastreceivers.ReminderAlarmReceiver;
import be.obrevik.prochainbus.managers.SmartColor;
import be.obrevik.prochainbus.models.nextride.Direction;
import be.obrevik.prochainbus.models.nextride.OfflineDataResponse;
import be.obrevik.prochainbus.models.nextride.OfflinePicks;
import be.obrevik.prochainbus.models.nextride.OfflinePicksResponse;
import be.obrevik.prochainbus.models.nextride.PickResponse;
import be.obrevik.prochainbus.models.nextride.PicksResponse;
import be.obrevik.prochainbus.models.nextride.PartnerPost;
import be.obrevik.prochainbus.models.nextride.Path;
import be.obrevik.prochainbus.models.nextride.Paths;
import be.obrevik.prochainbus.models.nextride.Pick;
import be.obrevik.prochainbus.models.nextride.Route;
import be.obrevik.prochainbus.models.nextride.Stop;
import be.obrevik.prochainbus.models.otp.ResponseOTP;
import be.obrevik.prochainbus.models.reminders.ReminderDay;
import be.obrevik.prochainbus.models.reminders.ReminderModel;
import be.obrevik.prochainbus.models.reminders.ReminderResponse;
import be.obrevik.prochainbus.network.NextRideAPIRequests;
import be.obrevik.prochainbus.utils.ConnectionUtils;
import be.obrevik.prochainbus.utils.FavoritesUtils;
import be.obrevik.prochainbus.utils.FileUtils;
import be.obrevik.prochainbus.utils.ToolbarUtils;
import be.obrevik.prochainbus.views.adapters.PickRecyclerAdapter;
import be.obrevik.prochainbus.views.dialogs.PicksEventsDialogFragment;
import be.obrevik.prochainbus.views.dialogs.ReminderSetterDialogFragment;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Departures of one stop for one route direction, given by the EXTRA_PICK_* extras of
 * ResultActivity: today's with their remaining time and tomorrow's, the next one coloured by the
 * walking time from the device location, and a partner post that fits the wait. Without a
 * connection, today's departures come from the offline file.
 */
public class PicksActivity extends AppCompatActivity
        implements NextRideAPIRequests.NextRideApiListener,
        NextRideAPIRequests.NextRidePicksApiListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        PicksEventsDialogFragment.PicksEventsItemDialogListener,
        ReminderSetterDialogFragment.ReminderDialogListener {

    private NextRideAPIRequests mNRApiClient;
    private GoogleApiClient mGoogleApiClient;
    private FileUtils mFileUtils;
    private CoordinatorLayout mCoordinatorLayout;
    private TextView mNextPickView;
    private LinearLayout mPartnerLayout;
    private TextView mPartnerTitle;
    private TextView mPartnerName;
    private TextView mPartnerLink;
    private Stop mStop;
    private Route mRoute;
    private Direction mDirection;
    private Path mPath;
    private ArrayList<Pick> mTodayPicks = new ArrayList<>();
    private ArrayList<Pick> mTomorrowPicks = new ArrayList<>();
    private PickRecyclerAdapter mTodayAdapter;
    private PickRecyclerAdapter mTomorrowAdapter;
    /**
     * Walking time from the device location to the stop, in seconds. 0 until it is known, which
     * SmartColor shows as blue.
     */
    private long mWalkingTime = 0;
    private Location mLastLocation;
    /**
     * The departure whose actions were opened last. The event and reminder dialogs apply to it.
     */
    private Pick mSelectedPick;

    /**
     * Formats a date as eight digits, year then month then day, for the picks requests and for
     * finding a day in the offline file.
     */
    SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd");

    /**
     * The launching intent must carry the stop, the route and the direction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picks);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Bundle extras = getIntent().getExtras();
        mStop = (Stop) extras.getSerializable(ResultActivity.EXTRA_PICK_STOP);
        mRoute = (Route) extras.getSerializable(ResultActivity.EXTRA_PICK_LINE);
        mDirection = (Direction) extras.getSerializable(ResultActivity.EXTRA_PICK_DIR);
        mPath = new Path(mStop, mRoute, mDirection);

        // Title and colours as ResultActivity shows a line.
        String t = mRoute.getRouteShortName() + " " + mRoute.getRouteLongName();
        mToolbar.setTitle(t);
        getSupportActionBar().setTitle(t);
        mToolbar.setSubtitle("→ " + mDirection.getDirectionName());
        mToolbar.setBackgroundColor(Color.parseColor(mRoute.getRouteColor()));
        ToolbarUtils.colorizeToolbar(mToolbar, Color.parseColor(mRoute.getRouteTextColor()), PicksActivity.this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = Color.parseColor(mRoute.getRouteColor());
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            // A darker shade of the route colour for the status bar.
            hsv[2] *= 0.8f;
            window.setStatusBarColor(Color.HSVToColor(hsv));
        }

        mCoordinatorLayout = findViewById(R.id.coordlayt_picks);
        mNextPickView = findViewById(R.id.txt_picks_next);
        mPartnerLayout = findViewById(R.id.lnv_picks_partner);
        mPartnerTitle = findViewById(R.id.txt_picks_partner_title);
        mPartnerName = findViewById(R.id.txt_picks_partner_name);
        mPartnerLink = findViewById(R.id.txt_picks_partner_link);

        RecyclerView todayList = findViewById(R.id.rcv_picks_today);
        todayList.setLayoutManager(new LinearLayoutManager(this));
        mTodayAdapter = new PickRecyclerAdapter(mTodayPicks, R.layout.item_pick, new PicksItemListener(mTodayPicks), this);
        todayList.setAdapter(mTodayAdapter);

        RecyclerView tomorrowList = findViewById(R.id.rcv_picks_tomorrow);
        tomorrowList.setLayoutManager(new LinearLayoutManager(this));
        mTomorrowAdapter = new PickRecyclerAdapter(mTomorrowPicks, R.layout.item_pick, new PicksItemListener(mTomorrowPicks), this);
        tomorrowList.setAdapter(mTomorrowAdapter);

        mNRApiClient = NextRideAPIRequests.getInstance(getApplicationContext());
        mFileUtils = new FileUtils(this);

        // The client is built once and connected or disconnected in onStart and onStop.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        AddToRecents();
    }

    @Override
    protected void onStart() {
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Listeners are set again on each resume because the client is shared with the other
     * screens, then the departures are reloaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        mNRApiClient.setListener(this);
        mNRApiClient.setPicksListener(this);
        GetPicks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.picks, menu);
        menu.findItem(R.id.action_picks_favorite).setTitle(FavoritesUtils.checkFavorites(mPath, this)
                ? R.string.picks_menu_remove_favorite : R.string.picks_menu_add_favorite);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.action_picks_favorite:
                boolean isAlreadyAFav = FavoritesUtils.checkFavorites(mPath, this);
                if (isAlreadyAFav) {
                    FavoritesUtils.removeFromFavorite(mPath, this);
                } else {
                    FavoritesUtils.addToFavorite(mPath, this);
                }
                invalidateOptionsMenu();
                Snackbar.make(mCoordinatorLayout, isAlreadyAFav ? R.string.favorites_removed : R.string.favorites_added,
                        Snackbar.LENGTH_SHORT).show();
                return true;
            case R.id.action_picks_offline:
                KeepOffline();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts this path at the head of the recents file, removing an earlier entry of the same path.
     */
    private void AddToRecents() {
        Paths recents = (Paths) mFileUtils.GetFromFile(getString(R.string.RecentFile), Paths.class);
        if (recents == null) {
            recents = new Paths();
        }
        recents.getPaths().remove(mPath);
        recents.getPaths().add(0, mPath);
        mFileUtils.WriteToFile(getString(R.string.RecentFile), recents);
    }

    /**
     * Today's and tomorrow's departures are requested when connected, each answered in
     * onResponse with its type. Offline, both come from the offline file.
     */
    private void GetPicks() {
        if (ConnectionUtils.isConnected(this)) {
            Calendar date = Calendar.getInstance();
            mNRApiClient.APIRestGetPicksInfo(mStop.getId(), mRoute.getRouteId(), date_format.format(date.getTime()),
                    NextRideAPIRequests.eTypePickSearch.Today, mDirection.getDirectionName(), mDirection.getDirectionId());
            date.add(Calendar.DATE, 1);
            mNRApiClient.APIRestGetPicksInfo(mStop.getId(), mRoute.getRouteId(), date_format.format(date.getTime()),
                    NextRideAPIRequests.eTypePickSearch.Tomorrow, mDirection.getDirectionName(), mDirection.getDirectionId());
        } else {
            GetOfflinePicks();
        }
    }

    /**
     * Shows the saved departures of today and tomorrow for this path, if the offline file holds them.
     */
    private void GetOfflinePicks() {
        OfflineDataResponse offlines = (OfflineDataResponse) mFileUtils.GetFromFile(getString(R.string.OfflineFile), OfflineDataResponse.class);
        OfflinePicksResponse offline = offlines == null ? null : FindOffline(offlines);
        mTodayPicks.clear();
        mTomorrowPicks.clear();
        if (offline != null) {
            Calendar date = Calendar.getInstance();
            String today = date_format.format(date.getTime());
            date.add(Calendar.DATE, 1);
            String tomorrow = date_format.format(date.getTime());
            for (OfflinePicks day : offline.offlinePicks) {
                String saved = date_format.format(new Date(day.date));
                for (Pick pk : day.picks) {
                    if (saved.equals(today)) {
                        pk.setType(NextRideAPIRequests.eTypePickSearch.Today);
                        mTodayPicks.add(pk);
                    } else if (saved.equals(tomorrow)) {
                        pk.setType(NextRideAPIRequests.eTypePickSearch.Tomorrow);
                        mTomorrowPicks.add(pk);
                    }
                }
            }
        }
        mTodayAdapter.notifyDataSetChanged();
        mTomorrowAdapter.notifyDataSetChanged();
        ShowNextPick();
    }

    /**
     * @return the saved entry of this path (same stop, route and direction), or null
     */
    private OfflinePicksResponse FindOffline(OfflineDataResponse offlines) {
        for (OfflinePicksResponse off : offlines.offlineDatas) {
            if (mPath.equals(new Path(off.stop, off.route, off.direction))) {
                return off;
            }
        }
        return null;
    }

    /**
     * Adds this path to the offline file once, then opens the offline settings screen, where its
     * departures are synced.
     */
    private void KeepOffline() {
        OfflineDataResponse offlines = (OfflineDataResponse) mFileUtils.GetFromFile(getString(R.string.OfflineFile), OfflineDataResponse.class);
        if (offlines == null) {
            offlines = new OfflineDataResponse();
        }
        if (FindOffline(offlines) == null) {
            OfflinePicksResponse offline = new OfflinePicksResponse();
            offline.stop = mStop;
            offline.route = mRoute;
            offline.direction = mDirection;
            offlines.offlineDatas.add(offline);
            mFileUtils.WriteToFile(getString(R.string.OfflineFile), offlines);
        }
        startActivity(new Intent(this, SettingsOfflineSyncActivity.class));
    }

    /**
     * @return the index of today's first departure not yet past, or -1 when there is none
     */
    private int GetNextPickIndex() {
        for (int i = 0; i < mTodayPicks.size(); i++) {
            if (mTodayPicks.get(i).getRemainingTimemilli() >= 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the next departure with its remaining time, coloured by SmartColor from the walking
     * time to the stop.
     */
    private void ShowNextPick() {
        int next = GetNextPickIndex();
        if (next == -1) {
            mNextPickView.setVisibility(View.GONE);
            return;
        }
        mNextPickView.setText(mTodayPicks.get(next).getFormattedTime(this));
        mNextPickView.setBackgroundColor(new SmartColor(mTodayPicks, this).getSmartColor(mWalkingTime, next));
        mNextPickView.setVisibility(View.VISIBLE);
    }

    private void ShowPartnerPost(final PartnerPost post) {
        mPartnerTitle.setText(post.title);
        mPartnerName.setText(post.partner.name);
        mPartnerLink.setText(post.read_link_text);
        mPartnerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(post.read_link)));
            }
        });
        mPartnerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Offers the actions of a departure: report an event or set a reminder.
     */
    private void ShowPickActions(Pick pick) {
        mSelectedPick = pick;
        new AlertDialog.Builder(this)
                .setItems(R.array.pick_action_list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            PicksEventsDialogFragment.newInstance().show(getSupportFragmentManager(), "eventsFrag");
                        } else {
                            ReminderSetterDialogFragment.newInstance().show(getSupportFragmentManager(), "reminderFrag");
                        }
                    }
                }).show();
    }

    /**
     * The position may be RecyclerView.NO_POSITION while an item is being removed, and is then
     * ignored.
     */
    private class PicksItemListener implements PickRecyclerAdapter.PickItemListener {

        private ArrayList<Pick> mPicks;

        PicksItemListener(ArrayList<Pick> picks) {
            mPicks = picks;
        }

        @Override
        public void itemClicked(int position) {
            if (position != RecyclerView.NO_POSITION) {
                ShowPickActions(mPicks.get(position));
            }
        }

        @Override
        public void itemMoreClicked(int position, View view) {
            if (position != RecyclerView.NO_POSITION) {
                ShowPickActions(mPicks.get(position));
            }
        }
    }

    /**
     * The position is read only if fine or coarse location is granted.
     */
    private void requestLocation() {
        if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    /**
     * Asks for the walking plan from the device location to the stop, answered in onResponse.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        requestLocation();
        if (mLastLocation != null) {
            mNRApiClient.APIRestGetPicksTimeToPoint(mLastLocation.getLatitude(), mLastLocation.getLongitude(),
                    mStop.getLat(), mStop.getLng());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * The walking plan gives the walking time (the first itinerary's duration, in seconds) and
     * colours the next departure again. A partner post is shown as it comes.
     */
    @Override
    public void onResponse(Object APIresponse) {
        if (APIresponse instanceof ResponseOTP) {
            ResponseOTP result = (ResponseOTP) APIresponse;
            if (result.getPlan() != null && !result.getPlan().itineraries.isEmpty()) {
                mWalkingTime = result.getPlan().itineraries.get(0).getDuration();
                ShowNextPick();
            }
        } else if (APIresponse instanceof PartnerPost) {
            ShowPartnerPost((PartnerPost) APIresponse);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * Today's or tomorrow's departures, each marked with its type. Today's also set the next
     * departure and ask for a partner post that fits the minutes left before it.
     */
    @Override
    public void onResponse(Object response, NextRideAPIRequests.eTypePickSearch type) {
        if (response instanceof PicksResponse) {
            ArrayList<Pick> picks = type == NextRideAPIRequests.eTypePickSearch.Today ? mTodayPicks : mTomorrowPicks;
            picks.clear();
            for (PickResponse pr : ((PicksResponse) response).getPicks()) {
                pr.getTrip().setType(type);
                picks.add(pr.getTrip());
            }
            if (type == NextRideAPIRequests.eTypePickSearch.Today) {
                mTodayAdapter.notifyDataSetChanged();
                ShowNextPick();
                int next = GetNextPickIndex();
                if (next != -1) {
                    mNRApiClient.GetPartnerPost(mTodayPicks.get(next).getRemainingTimemilli() / 60000);
                }
            } else {
                mTomorrowAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResponse(Object response, String idLine, String idStop, String dir_name) {
    }

    /**
     * Sends the event on the selected departure's trip, with the device location, or 1000 for
     * each coordinate when it is unknown.
     */
    @Override
    public void onEventClick(String event, String content) {
        if (mGoogleApiClient.isConnected()) {
            requestLocation();
        }
        double lat = mLastLocation == null ? 1000 : mLastLocation.getLatitude();
        double lng = mLastLocation == null ? 1000 : mLastLocation.getLongitude();
        mNRApiClient.APIRestUserEvent(mStop.getId(), mRoute.getRouteId(), mSelectedPick.getTripId(), event, content, lat, lng);
    }

    /**
     * Appends a switched-on reminder for the selected departure to the reminder file, then sets
     * its alarm. The file is written first, so the alarm can switch the stored reminder off when
     * it finds no time.
     */
    @Override
    public void onReminderSet(int duration, Boolean lun, Boolean mar, Boolean mer, Boolean jeu, Boolean ven, Boolean sam, Boolean dim) {
        ReminderModel reminder = new ReminderModel();
        reminder.reminder_stop = mStop;
        reminder.reminder_route = mRoute;
        reminder.reminder_direction = mDirection;
        reminder.reminder_hour = mSelectedPick.getDepartureTime();
        reminder.reminder_duration = duration;
        reminder.reminder_state = true;
        // Index 0 is Sunday, as Calendar.DAY_OF_WEEK 1 to 7 minus one.
        Boolean[] days = {dim, lun, mar, mer, jeu, ven, sam};
        for (int day = 1; day <= 7; day++) {
            ReminderDay reminder_day = new ReminderDay();
            reminder_day.day_of_week = day;
            reminder_day.active = days[day - 1];
            reminder.reminders_days.add(reminder_day);
        }

        ReminderResponse reminders = (ReminderResponse) mFileUtils.GetFromFile(getString(R.string.ReminderFile), ReminderResponse.class);
        if (reminders == null) {
            reminders = new ReminderResponse();
        }
        reminders.remindersList.add(reminder);
        mFileUtils.WriteToFile(getString(R.string.ReminderFile), reminders);

        new ReminderAlarmReceiver(this).SetAlarm(this, reminder, false);
    }
}
