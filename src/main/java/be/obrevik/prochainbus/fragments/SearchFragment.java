/*
 * Hosts the search results as two swipeable tabs, with stops on page 0 and lines on page 1, each a
 * child fragment given its list through the "list" argument. The host reports progress through
 * FireOnSearchStart, FireOnSearchCompleted and SearchFinished. On completion the new list is
 * stored and the pager adapter is attached again, so the pages are built anew from it. The child
 * pages report taps back through the RouteFragmentCallbacks and StopsCallback interfaces this
 * class implements. Each tap opens ResultActivity with the item's id, its search type and the item
 * itself as extras.
 */
package be.obrevik.prochainbus.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.ResultActivity;
import be.obrevik.prochainbus.models.nextride.Route;
import be.obrevik.prochainbus.models.nextride.Stop;
import be.obrevik.prochainbus.network.NextRideAPIRequests;
import be.obrevik.prochainbus.views.componentsextensions.SmartFragmentStatePagerAdapter;

import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment used to show results of the search from the user
 */
public class SearchFragment extends Fragment implements RouteFragment.RouteFragmentCallbacks, StopFragment.StopsCallback {

    public ArrayList<Route> listRoutes = new ArrayList<>();
    public ArrayList<Stop> listStops = new ArrayList<>();
    private ViewPager mViewPager;
    private SearchSectionsPagerAdapter mSearchSectionsPagerAdapter;
    private SlidingTabLayout mTabs;
    private ProgressBar mSearchProgressBar;
    /**
     * Points at this fragment and is handed to each child page as its tap listener.
     */
    private SearchFragment listener;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the child fragment manager, so the pages belong to this fragment; the adapter is
        // created once here and reused by each onCreateView.
        mSearchSectionsPagerAdapter = new SearchSectionsPagerAdapter(getChildFragmentManager());
        listener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);

        mViewPager = (ViewPager) v.findViewById(R.id.pager);
        mViewPager.setAdapter(mSearchSectionsPagerAdapter);
        mViewPager.setCurrentItem(0);

        mTabs = (SlidingTabLayout) v.findViewById(R.id.tabs);
        mTabs.setDistributeEvenly(true);
        mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.orange_smart);
            }
        });
        mTabs.setViewPager(mViewPager);

        mSearchProgressBar = (ProgressBar) v.findViewById(R.id.loadingPanel_home_search);
        // Visible from the start until a search completes or SearchFinished is called.
        mSearchProgressBar.setVisibility(View.VISIBLE);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button navigates to the hosting activity's declared parent.
                NavUtils.navigateUpFromSameTask(getActivity());
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment adds no options menu items of its own.
        this.setHasOptionsMenu(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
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
    public void onDestroy() {
        super.onDestroy();
    }

    public void ToastIt(String msg) {
        Context context = getActivity().getApplicationContext();
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, msg, duration);
        // Shown near the top, 30 pixels down, for Toast.LENGTH_LONG.
        toast.setGravity(Gravity.TOP, 0, 30);
        toast.show();
    }

    public void FireOnSearchStart() {
        mSearchProgressBar.setVisibility(View.VISIBLE);
    }

    public void FireOnSearchCompleted(ArrayList<Stop> listStops, ArrayList<Route> listRoutes) {
        // Only one list is replaced per call: a non-empty stop list is taken, otherwise the routes
        // are taken even if null or empty, and the other list keeps its earlier value. For
        // example, no stops and three routes replace listRoutes and leave listStops as it was.
        if (listStops != null && listStops.size() > 0) {
            this.listStops = listStops;
        } else {
            this.listRoutes = listRoutes;
        }
        mSearchProgressBar.setVisibility(View.INVISIBLE);
        // Setting the adapter again drops the current pages, so getItem builds both anew from the
        // updated lists, and the tabs are re-bound to match.
        mViewPager.setAdapter(mSearchSectionsPagerAdapter);
        mTabs.setViewPager(mViewPager);
    }

    @Override
    public void itemClicked(Stop stop) {
        Intent intent = new Intent(getActivity(), ResultActivity.class);
        // Extras carry the stop's id, the search type Stop, and the stop itself.
        intent.putExtra("ID", stop.getId());
        intent.putExtra("TYPE", NextRideAPIRequests.eTypeSearch.Stop);
        intent.putExtra("NR_HOME_STOP", stop);
        startActivity(intent);
    }

    @Override
    public void itemClicked(Route route) {
        Intent intent = new Intent(getActivity(), ResultActivity.class);
        // Extras carry the route's id, the search type Direction, the first direction and the
        // route itself.
        intent.putExtra("ID", route.getRouteId());
        intent.putExtra("TYPE", NextRideAPIRequests.eTypeSearch.Direction);
        // Only the first direction is passed, so the route must have at least one.
        intent.putExtra("DIR_ID", route.getDirections().get(0));
        intent.putExtra("NR_HOME_ROUTE", route);
        startActivity(intent);
    }

    public void SearchFinished() {
        // Hides the progress bar without touching the lists or the pages.
        mSearchProgressBar.setVisibility(View.INVISIBLE);
    }

    /* Adapter de pages */
    public class SearchSectionsPagerAdapter extends SmartFragmentStatePagerAdapter {

        public SearchSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a fresh Bundle with its list under "list". A position other than 0 or
            // 1 returns null, which a getCount of 2 keeps from happening.
            Fragment fragment = null;
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    StopFragment fragS;
                    args.putSerializable("list", listStops);
                    fragS = StopFragment.newInstance();
                    fragS.setArguments(args);
                    fragS.setListener(listener);
                    fragment = fragS;
                    break;
                case 1:
                    RouteFragment fragR;
                    args.putSerializable("list", listRoutes);
                    fragR = RouteFragment.newInstance();
                    fragR.setArguments(args);
                    fragR.setListener(listener);
                    fragment = fragR;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased in the device's default locale; any other position gets null.
            Locale l = Locale.getDefault();
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.Stops).toUpperCase(l);
                    break;
                case 1:
                    title = getString(R.string.Lines).toUpperCase(l);
                    break;
            }
            return title;
        }
    }

}
