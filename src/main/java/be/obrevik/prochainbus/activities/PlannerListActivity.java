package be.obrevik.prochainbus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.fragments.PlannerListItemFragment;
import be.obrevik.prochainbus.models.nextride.ItnStopModel;
import be.obrevik.prochainbus.models.otp.ResponseOTP;
import be.obrevik.prochainbus.models.otp.TripPlan;
import be.obrevik.prochainbus.network.NextRideOtpApiRequests;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Asks the trip planner for the itineraries between the two points chosen on the planner home,
 * at the chosen date and time, and lists them. A chosen itinerary opens on the map.
 */
public class PlannerListActivity extends AppCompatActivity
        implements PlannerListItemFragment.OnPlannerListItemFragmentInteractionListener,
        NextRideOtpApiRequests.NextRideOtpApiListener {

    private PlannerListItemFragment mListFragment;

    /**
     * The extras must hold "BeginStop" and "EndStop" (ItnStopModel), the date as "selectedYear",
     * "selectedMonth" (zero-based, as in Calendar) and "selectedDay", the time as "selectedHour"
     * and "selectedMinutes", and "arriveBy".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planner_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.planner_list_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        ItnStopModel begin = (ItnStopModel) extras.getSerializable("BeginStop");
        ItnStopModel end = (ItnStopModel) extras.getSerializable("EndStop");

        Calendar c = Calendar.getInstance();
        c.set(extras.getInt("selectedYear"), extras.getInt("selectedMonth"), extras.getInt("selectedDay"),
                extras.getInt("selectedHour"), extras.getInt("selectedMinutes"));
        boolean arriveBy = extras.getBoolean("arriveBy");

        mListFragment = PlannerListItemFragment.newInstance(begin.getStop_name(), end.getStop_name());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frag_planner_list, mListFragment).commit();

        NextRideOtpApiRequests otpApi = NextRideOtpApiRequests.getInstance(this);
        otpApi.setListener(this);
        otpApi.GetPlan(begin.getStop_lat(), begin.getStop_lng(), end.getStop_lat(), end.getStop_lng(),
                new SimpleDateFormat("MM-dd-yyyy").format(c.getTime()),
                new SimpleDateFormat("HH:mm").format(c.getTime()), arriveBy);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A plan fills the list; the loading panel is hidden after any response.
     */
    @Override
    public void onResponse(Object apiResponse) {
        if (apiResponse instanceof ResponseOTP) {
            mListFragment.FireOTPResult((ResponseOTP) apiResponse);
        }
        findViewById(R.id.loadingPanel_planner_list).setVisibility(View.GONE);
    }

    /**
     * Opens the chosen itinerary of the plan on the map.
     */
    @Override
    public void onFragmentInteraction(TripPlan planner, int position) {
        Intent intent = new Intent(this, PlannerMapsActivity.class);
        intent.putExtra("ITN_ALL_PLAN", planner);
        intent.putExtra("ITN_CHOSEN", position);
        startActivity(intent);
    }
}
