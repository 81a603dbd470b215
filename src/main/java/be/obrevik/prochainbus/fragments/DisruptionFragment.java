/*
 * Shows line disruptions as cards in a RecyclerView wrapped by a sectioned adapter that adds
 * header rows. Normally the host activity sends favorite and recent disruption requests and
 * returns how many it sent; each answer comes back through FireOnDisruptionCompleted, and the list
 * is drawn once the number of answers reaches that count. Expanding the search item switches to a
 * search mode: the query finds matching lines, one disruption request follows for each line, and
 * those answers are counted against the number of lines. After every change in either mode,
 * setList rebuilds the shown list and its headers from the per-source lists.
 */
package be.obrevik.prochainbus.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.nextride.Disruption;
import be.obrevik.prochainbus.models.nextride.Route;
import be.obrevik.prochainbus.models.nextride.SearchResponse;
import be.obrevik.prochainbus.network.NextRideAPIRequests;
import be.obrevik.prochainbus.views.adapters.DisruptionCardRecyclerAdapter;
import be.obrevik.prochainbus.views.adapters.SimpleSectionedRecyclerViewAdapter;

import com.android.volley.VolleyError;
import com.parse.ParseInstallation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DisruptionFragment extends Fragment implements DisruptionCardRecyclerAdapter.DisruptionActionListener, NextRideAPIRequests.NextRideApiListener, NextRideAPIRequests.NextRideDisruptionsApiListener {
    /**
     * The host activity, set in onAttach and cleared in onDetach; onResume sends nothing while it
     * is null.
     */
    private DisruptionFragmentListener mListener;
    private RecyclerView mRecyclerView;
    private DisruptionCardRecyclerAdapter mRecyclerAdapter;
    private SimpleSectionedRecyclerViewAdapter mSectionedAdapter;
    private NextRideAPIRequests apiClient;

    /**
     * Declared but never read or written anywhere in this class.
     */
    private Route mLastResult;
    /**
     * Number of lines returned by the current search, which is how many disruption answers to wait
     * for.
     */
    private int mTotalRoutes;
    private int mReceivedSearchResponses;

    private Context mContext;

    /**
     * Sum of the counts the host returned in onResume; FireOnDisruptionCompleted compares received
     * answers against it.
     */
    private int mSentDisruptionsRequestsCount;
    private int mReceivedDisruptionsRequestCount;

    /**
     * The list handed to the card adapter when the view is created; setList clears and refills
     * this same instance instead of replacing it.
     */
    private ArrayList<Disruption> mAllDisruptions = new ArrayList<>();

    /**
     * Answers kept per source, so that setList can give each source its own header.
     */
    private ArrayList<Disruption> mGlobalDisruptionList = new ArrayList<>();
    private ArrayList<Disruption> mFavoriteDisruptionList = new ArrayList<>();
    private ArrayList<Disruption> mRecentDisruptionList = new ArrayList<>();

    /**
     * Disruptions found by the current search; while it is non-empty, setList shows only this
     * list, without headers.
     */
    private ArrayList<Disruption> mSearchDisruptionList = new ArrayList<>();

    private ProgressBar mProgressView;

    /**
     * Headers for setList, each holding the list position where its group starts.
     */
    List<SimpleSectionedRecyclerViewAdapter.Section> mSections = new ArrayList<>();

    TextView mTxtNothing = null;

    public static DisruptionFragment newInstance() {
        DisruptionFragment fragment = new DisruptionFragment();
        return fragment;
    }

    public DisruptionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_disruptions, container, false);

        mTxtNothing = (TextView) rootView.findViewById(R.id.txt_disruption_nothing);

        mProgressView = (ProgressBar) rootView.findViewById(R.id.disruptionsProgressBar);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.disruption_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The card adapter is built over mAllDisruptions, and the sectioned adapter wraps it to
        // insert the header rows.
        this.mRecyclerAdapter = new DisruptionCardRecyclerAdapter(mAllDisruptions, R.layout.item_disruption_card, this, getActivity());
        this.mSectionedAdapter = new SimpleSectionedRecyclerViewAdapter(getActivity(), R.layout.section, R.id.section_text, mRecyclerAdapter);

        mRecyclerView.setAdapter(mSectionedAdapter);

        // Needed so that onCreateOptionsMenu is called and the search item appears.
        this.setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host must implement DisruptionFragmentListener; a failed cast is thrown again
            // with a message that names the activity.
            this.mListener = (DisruptionFragmentListener) activity;
            mContext = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DisruptionFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mListener = null;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            // Shows the progress bar first, then drops the previous answers and resets the answer
            // count before adding up the requests the host has just sent.
            setList(true, false);
            mFavoriteDisruptionList.clear();
            mRecentDisruptionList.clear();
            mReceivedDisruptionsRequestCount = 0;
            mSentDisruptionsRequestsCount = mListener.onSearchFavoriteDisruptions();
            mSentDisruptionsRequestsCount += mListener.onSearchLatestDisruptions();
            // No line to ask about means no answer to wait for.
            if (mSentDisruptionsRequestsCount == 0) {
                setList(false, false);
            }
        }
    }

    /**
     * Files one answer under its source and counts it. Using >= means that answers arriving after
     * the count is reached redraw the list again with the new items.
     */
    public void FireOnDisruptionCompleted(ArrayList<Disruption> disruptionList, NextRideAPIRequests.eDisruptionType type) {
        switch (type) {
            case Global:
                mGlobalDisruptionList.addAll(disruptionList);
                break;
            case Favorite:
                mFavoriteDisruptionList.addAll(disruptionList);
                break;
            case Recent:
                mRecentDisruptionList.addAll(disruptionList);
                break;
        }

        mReceivedDisruptionsRequestCount += 1;
        if (mReceivedDisruptionsRequestCount >= mSentDisruptionsRequestsCount) {
            setList(false, false);
        }
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.disruptions, menu);
        // Item 0 of the disruptions menu is the search item.
        MenuItemCompat.setOnActionExpandListener(menu.getItem(0), new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                // Opening the search redraws without headers, then wires the query listener to the
                // search view.
                mSections.clear();
                setList(false, false);

                final SearchView searchTextView = (SearchView) menuItem.getActionView();

                searchTextView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // An empty query sends nothing and keeps the current results. Every other
                        // change clears the results and starts a new line search with a fresh
                        // client (a stop search would answer lines too, and each twice).
                        if (!newText.isEmpty()) {
                            mSearchDisruptionList.clear();
                            setList(true, false);
                            // The client of the previous query no longer answers, so its late
                            // answers don't mix with this query's.
                            if (apiClient != null) {
                                apiClient.setListener(null).setDisruptionsListener(null);
                            }
                            apiClient = new NextRideAPIRequests((Context) getActivity())
                                    .setListener(DisruptionFragment.this)
                                    .setDisruptionsListener(DisruptionFragment.this);
                            apiClient.APIRestHomeSearch(newText, "route", -1000, -1000);
                        }
                        return true;
                    }
                });
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Closing the search drops its results and runs onResume again, which reloads the
                // favorite and recent disruptions from the host.
                mSearchDisruptionList.clear();
                DisruptionFragment.this.onResume();

                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);
        // True only for the search item, and only when expanding its action view succeeds.
        return item.getItemId() == R.id.disruptions_search && MenuItemCompat.expandActionView(item);
    }

    @Override
    public Animation onCreateAnimation(int transit,
                                       boolean enter, int nextAnim) {
        // When the superclass gives no animation, the nextAnim resource is loaded here so that the
        // listener below can still be attached.
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }
        if (anim != null) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (getView() != null) {
                        // A white background while the transition animation runs; it becomes
                        // transparent again when the animation ends.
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
     * hide true shows the progress bar instead of the list and attaches no headers. searchError
     * true, or a non-empty search list, selects search mode, which shows only search results;
     * otherwise the global, favorite and recent groups are shown in that order.
     */
    private void setList(boolean hide, boolean searchError) {
        mRecyclerView.setVisibility(!hide ? View.VISIBLE : View.GONE);
        mProgressView.setVisibility(hide ? View.VISIBLE : View.GONE);

        mSections.clear();
        mAllDisruptions.clear();

        if (mSearchDisruptionList.size() > 0 || searchError) {
            mSections.clear();
            mAllDisruptions.addAll(mSearchDisruptionList);
        } else {
            if (mGlobalDisruptionList.size() > 0) {
                // Each header starts at the current list size. Example: 2 global, 3 favorite and 1
                // recent give headers at positions 0, 2 and 5.
                mSections.add(new SimpleSectionedRecyclerViewAdapter.Section(mAllDisruptions.size(), getString(R.string.disruptions_header_global), ContextCompat.getColor(mContext, R.color.white), ContextCompat.getColor(mContext, R.color.blue_main)));
                mAllDisruptions.addAll(mGlobalDisruptionList);
            }

            if (mFavoriteDisruptionList.size() > 0) {
                mSections.add(new SimpleSectionedRecyclerViewAdapter.Section(mAllDisruptions.size(), getString(R.string.disruptions_header_favorite), ContextCompat.getColor(mContext, R.color.white), ContextCompat.getColor(mContext, R.color.blue_main)));
                mAllDisruptions.addAll(mFavoriteDisruptionList);
            }

            if (mRecentDisruptionList.size() > 0) {
                mSections.add(new SimpleSectionedRecyclerViewAdapter.Section(mAllDisruptions.size(), getString(R.string.disruptions_header_recent), ContextCompat.getColor(mContext, R.color.white), ContextCompat.getColor(mContext, R.color.blue_main)));
                mAllDisruptions.addAll(mRecentDisruptionList);
            }
        }


        if (!mAllDisruptions.isEmpty()) {
            mTxtNothing.setVisibility(View.GONE);

            // While hiding, headers are left out, so no header rows stand over a hidden list.
            this.mSectionedAdapter.setSections(hide ? new SimpleSectionedRecyclerViewAdapter.Section[0] : mSections.toArray(new SimpleSectionedRecyclerViewAdapter.Section[mSections.size()]));
            this.mSectionedAdapter.notifyDataSetChanged();
        } else {
            this.mSectionedAdapter.setSections(new SimpleSectionedRecyclerViewAdapter.Section[0]);
            this.mSectionedAdapter.notifyDataSetChanged();
            // The "nothing" text appears only once loading is over and the list is still empty.
            mTxtNothing.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void actionRatingClick(int id, boolean value) {
        // The Parse installation id identifies this install as the voting user.
        new NextRideAPIRequests(mContext).APIRestRate(id, value, ParseInstallation.getCurrentInstallation().getInstallationId());
    }

    @Override
    public void onResponse(Object apiResponse) {
        // Answer to the line search started in onQueryTextChange.
        SearchResponse response = (SearchResponse) apiResponse;

        ArrayList<Route> routes = response.getRoutes();
        // With no matching routes, no disruption requests are sent and the empty search is shown.
        if (routes != null && routes.size() != 0) {
            // The counter and the total are reset before any request is sent, so that every answer
            // is counted against this search.
            mReceivedSearchResponses = 0;
            mTotalRoutes = routes.size();

            for (Route route : routes) {
                // Sent through the current client, whose disruptions listener is this fragment, so
                // each answer arrives in the three-argument onResponse.
                apiClient.APIRestGetRouteDisruption(route, null);
            }
        } else {
            setList(false, true);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // searchError forces search mode, so a failed search shows the empty text rather than the
        // favorite and recent groups.
        setList(false, true);
    }

    @Override
    public void onResponse(Object apiResponse, NextRideAPIRequests.eDisruptionType type, Object route) {
        // Answers that are not a Disruption array add nothing, but they still count toward
        // mTotalRoutes.
        if (apiResponse instanceof Disruption[]) {
            mSearchDisruptionList.addAll(Arrays.asList((Disruption[]) apiResponse));
        }

        mReceivedSearchResponses += 1;
        if (mReceivedSearchResponses >= mTotalRoutes) {
            setList(false, false);
        }
    }

    /**
     * Implemented by the host activity; each method returns how many requests it started, so that
     * onResume knows how many answers to wait for.
     */
    public interface DisruptionFragmentListener {
        public int onSearchFavoriteDisruptions();

        public int onSearchGlobalDisruptions();

        public int onSearchLatestDisruptions();
    }
}
