/*
 * Lists the paths stored for offline use, read from a local file, and warns when that data is
 * close to running out. onAttach takes the host context as the OfflineFragmentCallbacks listener,
 * a tap on a row passes the Path at that position to it, and onDetach drops the reference. On each
 * onResume, ShowOffLineList reads the file, rebuilds the offlines list in place (the adapter holds
 * that same list) and notifies the adapter. Entries with few days left are hidden or flagged, and
 * one Snackbar appears if any entry is flagged.
 */
package be.obrevik.prochainbus.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.nextride.OfflineDataResponse;
import be.obrevik.prochainbus.models.nextride.OfflinePicksResponse;
import be.obrevik.prochainbus.models.nextride.Path;
import be.obrevik.prochainbus.utils.FileUtils;
import be.obrevik.prochainbus.views.adapters.PathRecyclerAdapter;
import be.obrevik.prochainbus.views.adapters.RecyclerItemClickListener;
import be.obrevik.prochainbus.views.itemdecoration.DividerItemDecoration;
import be.obrevik.prochainbus.views.notifications.SnackbarHack;

import java.util.ArrayList;

/**
 * Fragment showing offline picks.
 */
public class MainOfflineFragment extends Fragment
{
    /**
     * Set from onAttach or through setListener, and null again after onDetach.
     */
    private OfflineFragmentCallbacks mListener;
    private PathRecyclerAdapter mRecyclerAdapter;
    private ArrayList<Path> offlines = new ArrayList<>();
    private CoordinatorLayout mCoordinatorLayout;

    /**
     * use this method to instantiate this fragment.
     *
     * @return The new instance of the Offline Fragment.
     */
    public static MainOfflineFragment newInstance() {
        MainOfflineFragment fragment = new MainOfflineFragment();

        return fragment;
    }

    public MainOfflineFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_home_offline, container, false);

        // Kept so CallResync has a layout to anchor its Snackbar to.
        mCoordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordlayt_offline);

        RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_offline_recycler_view);

        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        mRecyclerAdapter = new PathRecyclerAdapter(offlines, R.layout.item_path);

        mRecyclerView.setAdapter(mRecyclerAdapter);

        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(View view, int position)
                    {
                        // Hands the tapped path to the host instead of starting anything here.
                        mListener.offlineItemClicked(offlines.get(position));
                    }
                }));

        return rootView;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // Makes a host that lacks the callbacks fail at attach time with a readable message,
            // before the first click.
            mListener = (OfflineFragmentCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Built again here, where the fragment is attached, so getActivity() returns the host that
        // the file access needs.
        fu = new FileUtils(getActivity());
        ShowOffLineList();
    }

    private FileUtils fu = new FileUtils(getActivity());

    private void ShowOffLineList()
    {
        // The file name comes from a string resource and the result is cast to
        // OfflineDataResponse; a null response, a null list or an empty list leaves offlines
        // empty.
        OfflineDataResponse response = (OfflineDataResponse)
                fu.GetFromFile(getActivity().getString(R.string.OfflineFile),
                        OfflineDataResponse.class);

        boolean callresync = false;

        offlines.clear();

        if (response!=null
            && response.offlineDatas != null
            && response.offlineDatas.size() > 0)
        {
            for (OfflinePicksResponse off : response.offlineDatas)
            {
                // if less than 3 days left = reset data = call the sync method
                if (off.getRemDays() < 3)
                    callresync = true;

                // only add on the list if more than 1 day left
                if (off.getRemDays() > 1)
                {
                    offlines.add(new Path(off.stop, off.route, off.direction));
                }
            }
        }

        // The flag is checked once, after the loop, so several entries with few days left still
        // produce only one message.
        if (callresync)
            CallResync();

        mRecyclerAdapter.notifyDataSetChanged();
    }

    private void CallResync()
    {
        // Only shows a long Snackbar asking for a resync; no data is fetched here.
        SnackbarHack.make(mCoordinatorLayout,
                R.string.offline_missing_item_resync,
                Snackbar.LENGTH_LONG).show();
    }

    public void setListener(OfflineFragmentCallbacks listener)
    {
        this.mListener = listener;
    }

    public interface OfflineFragmentCallbacks
    {
        // pick pressed, event sent to the activity
        void offlineItemClicked(Path item);
    }
}
