/*
 * Shows the trip plans from a route-planning response as a list and reports taps back to the host
 * activity. FireOTPResult keeps the plan, turns each itinerary into a list item and refreshes the
 * adapter; the earliest start and the overall span, both taken over every itinerary, are passed to
 * each item. The list object is shared with the adapter and changed in place, so it must not be
 * replaced. Taps come in two ways, the touch listener and the adapter callback, and both forward
 * the stored plan with an index.
 */
package be.obrevik.prochainbus.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.otp.Itinerary;
import be.obrevik.prochainbus.models.otp.ResponseOTP;
import be.obrevik.prochainbus.models.otp.TripPlan;
import be.obrevik.prochainbus.views.adapters.PlannerListItemRecyclerAdapter;
import be.obrevik.prochainbus.views.adapters.RecyclerItemClickListener;
import be.obrevik.prochainbus.views.adapters.itinerarymodule.plannerlist.ItnPlannerListItem;

import java.util.ArrayList;

public class PlannerListItemFragment extends Fragment implements PlannerListItemRecyclerAdapter.PlannerItemListener {
    //region ITEMS
    private static final String ARG_PARAM_BEGIN = "PARAM_itn_planner_list_item_from";
    private static final String ARG_PARAM_END = "PARAM_itn_planner_list_item_to";
    //endregion
    //region VARS && Objects
    private ArrayList<ItnPlannerListItem> items_lst = new ArrayList<>();
    private PlannerListItemRecyclerAdapter mAdapter;
    private OnPlannerListItemFragmentInteractionListener mListener;
    /**
     * Plan from the last valid response, passed back with every tap; null until FireOTPResult has
     * run once.
     */
    private TripPlan mPlanner;
    //endregion

    //region CONSTRUCTOR
    public PlannerListItemFragment() {
    }

    public static PlannerListItemFragment newInstance(String begin, String end) {
        PlannerListItemFragment fragment = new PlannerListItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_BEGIN, begin);
        args.putString(ARG_PARAM_END, end);
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region ANDROIDCALLBACKS
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_plannerlistitem, container, false);

        // CONFIGURE RV
        RecyclerView mRecyclerView = rootView.findViewById(R.id.fragment_planner_list_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The fragment is passed as the PlannerItemListener, so adapter clicks arrive in
        // itemClicked.
        mAdapter = new PlannerListItemRecyclerAdapter(items_lst, R.layout.item_itn_planner_list, getActivity(), this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position from the touch listener is forwarded as is, without the shift
                // applied in itemClicked.
                mListener.onFragmentInteraction(mPlanner, position);
            }
        }));

        return rootView;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener; otherwise the cast fails and is rethrown with
            // a readable message.
            mListener = (OnPlannerListItemFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a detached activity; itemClicked checks for this null.
        mListener = null;
    }
    //endregion

    //region METHODS
    public void FireOTPResult(ResponseOTP result){
        if(result != null && result.getPlan() != null){
            mPlanner = result.getPlan();
            items_lst.clear();
            // Span in seconds from the earliest start to the latest end: starts at 1,000,000 and
            // 2,000,000 ms with a latest end at 4,600,000 ms give (4,600,000 - 1,000,000) / 1000 =
            // 3600.
            long maxTime = GetMaxTime(mPlanner);
            long startTime = GetMinStartTime(mPlanner);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The screen density is read once here and given to every item.
            float density  = dm.density;

            for (Itinerary itn : result.getPlan().itineraries){
                items_lst.add(new ItnPlannerListItem(itn, startTime, maxTime, density));
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private long GetMinStartTime(TripPlan planner){
        // -1 marks "no value yet", so the first itinerary always sets it; with no itineraries -1
        // is returned.
        long time = -1;

        for (Itinerary itn : planner.itineraries){
            if(time == -1 || itn.startTime < time){
                time = itn.startTime;
            }
        }
        return time;
    }

    private long GetMaxEndTime(TripPlan planner){
        long time = -1;

        for (Itinerary itn : planner.itineraries){
            if(time == -1 || itn.endTime >  time){
                time = itn.endTime;
            }
        }
        return time;
    }

    private long GetMaxTime(TripPlan planner){
        // With no itineraries both helpers return -1, so the span is (-1 - -1) / 1000 = 0.
        return (GetMaxEndTime(planner) - GetMinStartTime(planner)) / 1000;
    }
    //endregion

    //region LISTENER
    @Override
    public void itemClicked(int position) {
        if(mListener != null){
            // The adapter position is shifted down by one before it is forwarded, so adapter
            // position 3 reaches the listener as index 2.
            mListener.onFragmentInteraction(mPlanner, (position - 1));
        }
    }

    public interface OnPlannerListItemFragmentInteractionListener {
        void onFragmentInteraction(TripPlan planner, int position);
    }
    //endregion
}
