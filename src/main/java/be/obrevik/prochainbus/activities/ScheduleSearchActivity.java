/*
 * Searches routes and stops while the user types in the toolbar SearchView. Each non-empty change
 * or submit sends two searches on the shared NextRideAPIRequests client, "route" and "stop", with
 * the last known position. Each reply is forwarded to the fragment in R.id.fragment: a
 * SearchFragment gets stops and routes, a PlannerSearchFragment only stops. A GoogleApiClient,
 * connected in onStart and disconnected in onStop, supplies that position.
 */
package be.obrevik.prochainbus.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.fragments.PlannerSearchFragment;
import be.obrevik.prochainbus.fragments.SearchFragment;
import be.obrevik.prochainbus.models.nextride.SearchResponse;
import be.obrevik.prochainbus.network.NextRideAPIRequests;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crash.FirebaseCrash;

public class ScheduleSearchActivity extends AppCompatActivity  implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, NextRideAPIRequests.NextRideApiListener {
    private SearchView toolbarSearchView;
    private String query;
    private LinearLayout searchContainer;
    private ImageView searchClearButton;
    private NextRideAPIRequests mNextRideApiClient;
    private GoogleApiClient mGoogleApiClient;
    private FragmentManager fragmentManager;
    /**
     * -1000 lies outside every valid latitude and longitude; it is sent as-is until a fix is
     * known, and requestLocation resets both to it when no last location exists.
     */
    private double mLat = -1000;
    private double mLng = -1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentManager = getSupportFragmentManager();

        setContentView(R.layout.activity_schedule_search);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        searchContainer = (LinearLayout) findViewById(R.id.search_container);
        toolbarSearchView = (SearchView) findViewById(R.id.search_view);
        searchClearButton = (ImageView) findViewById(R.id.search_clear);
        searchClearButton.setVisibility(View.GONE);
        toolbarSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button appears when the field gains focus while empty; clearSearch
                // hides it again.
                if (hasFocus && toolbarSearchView.getQuery().toString().equals("")) {
                    searchClearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        mNextRideApiClient = NextRideAPIRequests.getInstance(getApplicationContext());
        mNextRideApiClient.setListener(this);
        // Create an instance of GoogleAPIClient.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        toolbarSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                toolbarSearchView.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(toolbarSearchView.getWindowToken(), 0);
                // An empty submit sends nothing.
                if (!query.equals("")) {
                    // The position is refreshed only while the client is connected; otherwise the
                    // previous coordinates, or -1000, are sent.
                    if (mGoogleApiClient.isConnected()) {
                        requestLocation();
                    }
                    // The two searches reply separately, and each SearchResponse is forwarded to
                    // the fragment as it arrives.
                    mNextRideApiClient.APIRestHomeSearch(query, "route", mLat, mLng);
                    mNextRideApiClient.APIRestHomeSearch(query, "stop", mLat, mLng);
                    FirebaseCrash.log(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (!newText.equals("")) {
                    if (mGoogleApiClient.isConnected()) {
                        requestLocation();
                    }
                    mNextRideApiClient.APIRestHomeSearch(newText, "route", mLat, mLng);
                    mNextRideApiClient.APIRestHomeSearch(newText, "stop", mLat, mLng);
                    FirebaseCrash.log(newText);
                } else
                    FireOnSearchFinished();
                return true;
            }
        });
        // A local variable that hides the query field. setQuery fires the text-change listener
        // and, with submit true, the submit listener too, so a query passed in the intent is
        // searched right away.
        String query = getIntent().getStringExtra("query");
        if (query != null) {
            toolbarSearchView.setQuery(query, true);
        }
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }

        });
        // Tells a SearchFragment that searching has started.
        fireOnSearchStart();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void clearSearch() {
        toolbarSearchView.setQuery("", false);
        searchContainer.requestFocus();
        searchClearButton.setVisibility(View.GONE);
    }

    public void fireOnSearchStart() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment);
        if (fragment instanceof SearchFragment) {
            ((SearchFragment) fragment).FireOnSearchStart();
        }
    }

    public void FireOnSearchCompleted(SearchResponse response) {
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment);
        if (fragment instanceof SearchFragment) {
            ((SearchFragment) fragment).FireOnSearchCompleted(response.getStops(), response.getRoutes());
        } else if (fragment instanceof PlannerSearchFragment) {
            ((PlannerSearchFragment) fragment).FireOnSearchCompleted(response.getStops());
        }
    }

    private void FireOnSearchFinished() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment);
        if (fragment instanceof SearchFragment) {
            ((SearchFragment) fragment).SearchFinished();
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void requestLocation() {
        Location mLastLocation;
        // Either the fine or the coarse permission is enough; with neither, the coordinates are
        // left unchanged.
        if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))) {
            // Returns the cached fix, which can be null when the device has none yet.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                mLat = mLastLocation.getLatitude();
                mLng = mLastLocation.getLongitude();
            } else {
                mLat = -1000;
                mLng = -1000;
            }
        }
    }

    /**
     * connect here pairs with disconnect in onStop. onConnected reads the position as soon as the
     * client is ready. The shared API client is taken back from the screens opened meanwhile.
     */
    @Override
    protected void onStart() {
        mNextRideApiClient.setListener(this);
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Disconnecting in onStop pairs with the connect in onStart, so no position is read while
        // the screen is hidden.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Reads the position once the client is ready, so the next search can send real
        // coordinates.
        requestLocation();
    }

    /**
     * With no handling, the coordinates keep their last values.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onResponse(Object APIresponse) {
        // Reply types other than SearchResponse are ignored.
        if (APIresponse instanceof SearchResponse) {
            FireOnSearchCompleted((SearchResponse) APIresponse);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed search ends the search state in SearchFragment without showing any message.
        FireOnSearchFinished();
    }
}
