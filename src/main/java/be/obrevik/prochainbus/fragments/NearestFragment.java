/*
 * Shows stops near the user in a pull-to-refresh list and opens the results screen for a tapped
 * stop. The fragment does no loading itself: onAttach takes the host as NearestCallback, and both
 * onResume and a swipe ask it to run a Near search. Results come back through refreshDatas, which
 * refills stop_lst in place (the adapter holds that same list), stops the refresh spinner and
 * notifies the adapter. cancelLoading only stops the spinner.
 */
package be.obrevik.prochainbus.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.ResultActivity;
import be.obrevik.prochainbus.models.nextride.Stop;
import be.obrevik.prochainbus.network.NextRideAPIRequests;
import be.obrevik.prochainbus.views.adapters.RecyclerItemClickListener;
import be.obrevik.prochainbus.views.adapters.StopRecyclerAdapter;
import be.obrevik.prochainbus.views.itemdecoration.DividerItemDecoration;

import java.util.ArrayList;

public class NearestFragment extends Fragment
{
    public static final String FRAGMENT_POSITION = "extra_fr_pos";

    private StopRecyclerAdapter mAdapter;
    private ArrayList<Stop> stop_lst = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NearestCallback callback;

    public static NearestFragment newInstance()
    {
        return new NearestFragment();
    }

    // Empty constructor required for fragment subclasses
    public NearestFragment()
    {}

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // A host that lacks NearestCallback fails here at attach time, before any search is
            // requested.
            callback = (NearestCallback) context;
        }
        catch (ClassCastException cce)
        {
            throw new ClassCastException("Activity must implement NearestCallback.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_home_near, container, false);

        RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_near_stop_recycler_view);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager and divider for RecyclerView
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        mAdapter = new StopRecyclerAdapter(stop_lst, R.layout.item_stop, getActivity());

        // set the adapter
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(View view, int position)
                    {
                        // launch result activity on STOP type
                        // with the stop from home
                        Intent intent = new Intent(getActivity(), ResultActivity.class);

                        try { // the clicked position may no longer exist in the list

                            Stop clickedStop = stop_lst.get(position);

                            // A null entry is skipped, so it never opens ResultActivity.
                            if (clickedStop != null)
                            {
                                // send the stop ID and the fact stop is coming from nextride service
                                intent.putExtra("ID", stop_lst.get(position).getId());
                                // ResultActivity gets the stop in three extras: its ID, the Stop
                                // search type and the whole Stop object under NR_HOME_STOP. The
                                // last one compiles only because Stop is Serializable or
                                // Parcelable.
                                intent.putExtra("TYPE", NextRideAPIRequests.eTypeSearch.Stop);
                                intent.putExtra("NR_HOME_STOP", stop_lst.get(position));

                                startActivity(intent);
                            }
                        }
                        catch (IndexOutOfBoundsException e)
                        {
                            // No item here
                        }
                    }
                }));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Same request as in onResume; the spinner the swipe starts stays on until
                // refreshDatas or cancelLoading turns it off.
                callback.MakeSearch(NextRideAPIRequests.eTypeSearch.Near);
            }
        });

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, so coming back from ResultActivity starts a new nearby search.
        callback.MakeSearch(NextRideAPIRequests.eTypeSearch.Near);
    }

    /**
     * Must run after onCreateView, which sets both the layout and the adapter. Null or empty data
     * clears the list instead of keeping old stops, and the spinner is stopped in every case.
     */
    public void refreshDatas(ArrayList<Stop> datas, boolean loading)
    {
        stop_lst.clear();

        if (datas != null && datas.size() > 0)
        {
            stop_lst.addAll(datas);
        }

        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.notifyDataSetChanged();
    }

    public void cancelLoading()
    {
        // For a search that ends without data: the spinner stops but the stops already shown stay
        // on screen.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public interface NearestCallback
    {
        void MakeSearch(NextRideAPIRequests.eTypeSearch typeSearch);
    }
}
