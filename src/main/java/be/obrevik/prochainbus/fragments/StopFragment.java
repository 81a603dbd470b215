/*
 * Shows a list of stops in a RecyclerView and passes a tapped stop to a StopsCallback. On every
 * resume the list is loaded from the "list" entry of the fragment arguments. If no callback was
 * set with setListener, the parent fragment is cast to SearchFragment and used. addPick attaches
 * fetched picks to every shown stop whose id matches and redraws the list.
 */
package be.obrevik.prochainbus.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.nextride.PicksResponse;
import be.obrevik.prochainbus.models.nextride.Stop;
import be.obrevik.prochainbus.models.nextride.StopRoutePick;
import be.obrevik.prochainbus.views.adapters.RecyclerItemClickListener;
import be.obrevik.prochainbus.views.adapters.StopRecyclerAdapter;
import be.obrevik.prochainbus.views.itemdecoration.DividerItemDecoration;

import java.util.ArrayList;

public class StopFragment extends Fragment {
    /**
     * The adapter holds this same list, so it is only ever cleared and refilled in place.
     */
    private ArrayList<Stop> stop_lst = new ArrayList<>();
    private StopRecyclerAdapter mAdapter;
    private StopsCallback callback;

    public StopFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment StopFragment.
     */
    public static StopFragment newInstance() {

        return new StopFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_stop, container, false);


        // Initialize recycler view
        RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_stop_recycler_view);
        // Fixed size means the RecyclerView's own dimensions do not depend on how many rows it
        // holds.
        mRecyclerView.setHasFixedSize(true);

        // Initialize linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());

        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        mAdapter = new StopRecyclerAdapter(stop_lst, R.layout.item_stop, getContext());
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        // The callback is filled lazily from the parent fragment, which must then
                        // be a SearchFragment.
                        if(callback == null){
                            callback = (SearchFragment) getParentFragment();
                        }
                        // The bounds check drops taps whose position is outside the current list,
                        // such as a tap that arrives while the list is being refilled.
                        if(position >= 0 && position < stop_lst.size()) {
                            callback.itemClicked(stop_lst.get(position));
                        }
                    }
                })
        );

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle b = getArguments();
        if (b != null) {
            // The arguments are reread on each resume, so the list is reset to the stops passed in
            // when the fragment was created.
            ArrayList<Stop> stops = (ArrayList<Stop>) b.getSerializable("list");
            refreshData(stops);
        }
    }

    /**
     * Null or empty input leaves the list empty. The adapter is told about the change either way,
     * so this needs onCreateView to have run first.
     */
    public void refreshData(ArrayList<Stop> stops){
        stop_lst.clear();
        if (stops != null && stops.size() > 0) {
            stop_lst.addAll(stops);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setListener(StopsCallback listener) {
        this.callback = listener;
    }

    /**
     * Every stop whose id equals stopId gets a new StopRoutePick for that line and direction. The
     * adapter is refreshed only if the view has already been created.
     */
    public void addPick(PicksResponse picksResponse, String lineId, String stopId, String dirId) {
        for (Stop stop : stop_lst) {
            if (stop.getStop_id().equals(stopId)) {
                stop.addLinkedPicks(new StopRoutePick(stopId,lineId,dirId,picksResponse.getPicks()));
            }
        }
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    public interface StopsCallback {
        public void itemClicked(Stop stop);
    }

}
