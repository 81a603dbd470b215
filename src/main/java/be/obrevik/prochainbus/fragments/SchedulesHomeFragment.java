/*
 * Shows the schedules home as a pager of three child pages, built by
 * SchedulesSectionsPagerAdapter, under a sliding tab strip. Clicks on the search bar go to the
 * host activity, which onAttach takes as the listener. The host pushes near-search results back in
 * through FireOnNearLoaded and FireOnNearCancelLoaded. These reach page 0 through the adapter's
 * registered fragments, and do nothing while the adapter holds no NearestFragment there.
 * launchPickActivity is static and needs no instance; it only packs a path into the extras
 * PicksActivity reads.
 */
package be.obrevik.prochainbus.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.PicksActivity;
import be.obrevik.prochainbus.activities.ResultActivity;
import be.obrevik.prochainbus.models.nextride.Path;
import be.obrevik.prochainbus.models.nextride.Stop;
import be.obrevik.prochainbus.views.componentsextensions.SmartFragmentStatePagerAdapter;

import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Home of the schedules: a search bar that opens the search screen, and three tabs with the
 * nearest stops, the favorites and the recents.
 */
public class SchedulesHomeFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so it can be used only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Created in onCreate rather than onCreateView, so a recreated view reuses the same adapter.
     */
    private SchedulesSectionsPagerAdapter mSectionsPagerAdapter;

    public static SchedulesHomeFragment newInstance() {
        return new SchedulesHomeFragment();
    }

    public SchedulesHomeFragment() {
    }

    /**
     * The host activity must implement OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the interface fails here, at attach time, with its name in the
        // message, rather than later on the first click.
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment manager is used because the pages are nested inside this fragment,
        // not inside the activity.
        mSectionsPagerAdapter = new SchedulesSectionsPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_schedules_home, container, false);

        v.findViewById(R.id.schedules_search_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.startSearching();
            }
        });

        ViewPager viewPager = (ViewPager) v.findViewById(R.id.schedules_pager);
        viewPager.setAdapter(mSectionsPagerAdapter);

        SlidingTabLayout tabs = (SlidingTabLayout) v.findViewById(R.id.schedules_tabs);
        tabs.setDistributeEvenly(true);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Every tab position gets the same indicator colour.
                return getResources().getColor(R.color.orange_smart);
            }
        });
        // Called after the pager has its adapter, so the tab strip can build one tab per page from
        // getCount and getPageTitle.
        tabs.setViewPager(viewPager);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Hands the stops of a near search to the nearest tab (page 0), when its page exists.
     *
     * @param stops   stops found around the device
     * @param loading whether a search is still loading
     */
    public void FireOnNearLoaded(ArrayList<Stop> stops, boolean loading) {
        // getItem puts NearestFragment at position 0. The instanceof check skips both a missing
        // page and any other fragment type.
        Fragment fragment = mSectionsPagerAdapter.getRegisteredFragment(0);
        if (fragment instanceof NearestFragment) {
            ((NearestFragment) fragment).refreshDatas(stops, loading);
        }
    }

    /**
     * Tells the nearest tab, when its page exists, that the near search was cancelled.
     */
    public void FireOnNearCancelLoaded() {
        Fragment fragment = mSectionsPagerAdapter.getRegisteredFragment(0);
        if (fragment instanceof NearestFragment) {
            ((NearestFragment) fragment).cancelLoading();
        }
    }

    /**
     * Opens the departures of a path (stop, route and direction).
     *
     * @param path     path whose departures are shown
     * @param activity activity that starts PicksActivity
     */
    public static void launchPickActivity(Path path, Activity activity) {
        Intent pickIntent = new Intent(activity, PicksActivity.class);
        // These three keys are the ones PicksActivity.onCreate reads to rebuild its Path, so a
        // path passed here shows the same stop, route and direction.
        pickIntent.putExtra(ResultActivity.EXTRA_PICK_STOP, path.getStop());
        pickIntent.putExtra(ResultActivity.EXTRA_PICK_LINE, path.getRoute());
        pickIntent.putExtra(ResultActivity.EXTRA_PICK_DIR, path.getDirection());
        activity.startActivity(pickIntent);
    }

    /**
     * Implemented by the host activity, which opens the search screen.
     */
    public interface OnFragmentInteractionListener {
        void startSearching();

        /**
         * Variant that carries a query; only the no-argument form is called in this fragment.
         */
        void startSearching(String pQuery);
    }

    /* Pages adapter */
    public class SchedulesSectionsPagerAdapter extends SmartFragmentStatePagerAdapter {

        public SchedulesSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null for a position outside 0 to 2. getCount returning 3 keeps the pager from
            // asking for one.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = NearestFragment.newInstance();
                    break;
                case 1:
                    fragment = FavoriteFragment.newInstance();
                    break;
                case 2:
                    fragment = RecentsFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab titles are upper-cased with the device's default locale, so the casing
            // follows its language rules.
            Locale l = Locale.getDefault();
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.schedules_tab_nearest).toUpperCase(l);
                    break;
                case 1:
                    title = getString(R.string.schedules_tab_favorites).toUpperCase(l);
                    break;
                case 2:
                    title = getString(R.string.schedules_tab_recents).toUpperCase(l);
                    break;
            }
            return title;
        }
    }
}
