/*
 * Search screen that picks a start or end point for a trip from several sources. Each change in
 * the query text clears the list and sends four requests: Google Places, NextRide routes, NextRide
 * stops and the geocoder. Each answer is appended to the shared mPlaces list by its Fire*Result
 * method, so items appear in the order the answers arrive. With no query, the list holds the
 * current location (for the Begin caller only) followed by the recent picks read from a file.
 * Picking an item writes it to the front of that file and passes it to the host together with the
 * caller. A Places prediction has no coordinates, so a details request must finish before it can
 * be handled.
 */
package be.obrevik.prochainbus.fragments;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SearchView;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.MainActivity;
import be.obrevik.prochainbus.models.enums.itnPointCaller;
import be.obrevik.prochainbus.models.googleplaces.Place;
import be.obrevik.prochainbus.models.googleplaces.PlaceDetails;
import be.obrevik.prochainbus.models.googleplaces.PlaceResponse;
import be.obrevik.prochainbus.models.nextride.ItnStopModel;
import be.obrevik.prochainbus.models.nextride.ItnStopsResponse;
import be.obrevik.prochainbus.models.nextride.Stop;
import be.obrevik.prochainbus.network.NextRideAPIRequests;
import be.obrevik.prochainbus.network.caller.GooglePlacesReqAPI;
import be.obrevik.prochainbus.network.caller.NRGeocoder;
import be.obrevik.prochainbus.utils.FileUtils;
import be.obrevik.prochainbus.utils.PermissionUtils;
import be.obrevik.prochainbus.views.adapters.PlacesRecyclerAdapter;
import be.obrevik.prochainbus.views.adapters.itinerarymodule.homeandsearch.PlannerPlacesCurrentItem;
import be.obrevik.prochainbus.views.adapters.itinerarymodule.homeandsearch.PlannerPlacesNRGeocoderItem;
import be.obrevik.prochainbus.views.adapters.itinerarymodule.homeandsearch.PlannerPlacesNRStopItem;
import be.obrevik.prochainbus.views.adapters.itinerarymodule.homeandsearch.PlannerPlacesPlaceItem;
import be.obrevik.prochainbus.views.adapters.itinerarymodule.homeandsearch.PlannerPlacesRecentItem;
import be.obrevik.prochainbus.views.adapters.itinerarymodule.homeandsearch.PlannerSearchPlaces;
import be.obrevik.prochainbus.views.itemdecoration.DividerItemDecoration;

import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

public class PlannerSearchFragment extends Fragment implements SearchView.OnQueryTextListener, PlacesRecyclerAdapter.PlacesItemListener, GooglePlacesReqAPI.GooglePlacesReqAPIListener {
    //region ITEMS
    private static final String ARG_CALLER = "point_caller";
    //endregion
    //region Vars // Objets
    private itnPointCaller mCaller;
    private OnFragmentInteractionListener mListener;
    private ArrayList<ItnStopModel> RecentItems = new ArrayList<>();
    /**
     * Single list shared with the adapter; every source appends to it and it is cleared only on
     * resume and on text change.
     */
    private ArrayList<PlannerSearchPlaces> mPlaces = new ArrayList<>();
    private PlacesRecyclerAdapter mPlacesAdapter;
    private FileUtils fu;
    private NextRideAPIRequests NRReqAPI;
    private GooglePlacesReqAPI ReqGooglePlacesAPI;
    private NRGeocoder ReqNRGeocoderAPI;
    private ProgressBar mSearchProgressBar;
    //endregion

    //region CONSTRUCTOR
    public PlannerSearchFragment() {}

    public static PlannerSearchFragment newInstance(itnPointCaller caller) {
        PlannerSearchFragment fragment = new PlannerSearchFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CALLER, caller);
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region ANDROIDCALLBACKS
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller and the request objects are set only when arguments exist, so the fragment is
        // expected to come from newInstance.
        if (getArguments() != null) {
            mCaller = (itnPointCaller) getArguments().getSerializable(ARG_CALLER);
            NRReqAPI = NextRideAPIRequests.getInstance(getActivity().getApplicationContext());
            ReqGooglePlacesAPI = GooglePlacesReqAPI.getInstance(getActivity());
            ReqNRGeocoderAPI = new NRGeocoder(getActivity());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_planner_search, container, false);

        SearchView searchView = rootView.findViewById(R.id.searchView_places_search_itn);
        searchView.setOnQueryTextListener(this);

        // Configure RV
        RecyclerView mRecyclerView = rootView.findViewById(R.id.recycler_planner_search);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        mPlacesAdapter = new PlacesRecyclerAdapter(mPlaces, R.layout.item_itn, this);
        mRecyclerView.setAdapter(mPlacesAdapter);
        mSearchProgressBar = rootView.findViewById(R.id.loadingPanel_home_search);
        mSearchProgressBar.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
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
    public void onResume() {
        super.onResume();

        fu = new FileUtils(getActivity());
        // Registers this fragment as the Places listener again on each resume, so Places answers
        // arrive in onResponse.
        ReqGooglePlacesAPI.setListener(this);

        // The list is built again on each resume: the current location is added before the
        // recents, so for Begin it shows at the top.
        mPlaces.clear();
        if(getActivity() instanceof  MainActivity && PermissionUtils.LOCATION_GRANTED){
            Location location = ((MainActivity) getActivity()).requestLocationGranted();
            if(location != null){
                SetCurrentLocation(
                        location.getLatitude(), location.getLongitude()
                );
            }
        }
        ShowRecentList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button is handed to the host as a back press instead of being
                // handled here.
                mListener.backPressed();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment would not receive onOptionsItemSelected for the home
        // button.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    //endregion

    //region SEARCHVIEW INTERFACE
    @Override
    public boolean onQueryTextSubmit(String s) {
        FirebaseCrash.log(s);
        // Returning false leaves the SearchView's default submit handling in place; the list
        // itself is driven only by text changes.
        return false;
    }
    @Override
    public boolean onQueryTextChange(String s) {
        // Fallback search centre used when no location is available.
        double lat = 50.8449762;
        double lng = 4.3501065;
        // Every keystroke discards the previous results before the new requests go out, so answers
        // still arriving from an earlier query are appended to the new list.
        mPlaces.clear();
        mPlacesAdapter.notifyDataSetChanged();

        // Assumes the host is a MainActivity; any other host throws a ClassCastException here.
        // The location is read only once it is granted, as on resume.
        MainActivity act = (MainActivity)getActivity();
        Location location = PermissionUtils.LOCATION_GRANTED ? act.requestLocationGranted() : null;

        if(location != null){
            lat = location.getLatitude();
            lng = location.getLongitude();
            // For the Begin caller the current location becomes the first item, ahead of all
            // results.
            SetCurrentLocation(lat, lng);
        }

        ReqGooglePlacesAPI.SearchPlaces(s, lat, lng);
        NRReqAPI.APIRestHomeSearch(s, "route", lat, lng);
        NRReqAPI.APIRestHomeSearch(s, "stop", lat, lng);
        ReqNRGeocoderAPI.AsyncGeocode(s);

        FirebaseCrash.log(s);
        return false;
    }
    //endregion

    //region ADAPTER INTERFACE
    @Override
    public void itemClicked(int position) {
        // Positions beyond the list are ignored, for example a tap that arrives while the list was
        // just cleared.
        if(!mPlaces.isEmpty() && position < mPlaces.size()){
            PlannerSearchPlaces item = mPlaces.get(position);

            if(item instanceof PlannerPlacesPlaceItem){
                // A Places prediction carries only an id and a description, so its coordinates are
                // fetched first; the pick then finishes in FirePlacesDetailsResult.
                ReqGooglePlacesAPI.SearchDetails(((PlannerPlacesPlaceItem)item).getPlaceid());
            }else{
                HandleItem(item);
            }
        }
    }
    //endregion

    //region RESPONSEHANDLERS / FireEvents
    private void HandleItem(PlannerSearchPlaces itn_list_item){
        // The pick is saved to the recents file before the host is told, so the next resume
        // already shows it.
        SetRecents(itn_list_item);
        if(mListener != null){
            mListener.itemSelected(new ItnStopModel(itn_list_item), mCaller);
        }
    }

    private void SetCurrentLocation(double lat, double lng){
        // Only the start point offers the current location; for any other caller nothing is added.
        if(mCaller == itnPointCaller.Begin){
            mPlaces.add(new PlannerPlacesCurrentItem(getActivity().getResources().getString(R.string.itn_current_place), lat, lng));
        }
    }

    private void ShowRecentList(){
        // Recents are appended after anything already in mPlaces, so on resume they follow the
        // current-location item.
        ItnStopsResponse response = (ItnStopsResponse)fu.GetFromFile(getString(R.string.itn_recent_file), ItnStopsResponse.class);
        if(response != null && response.getStops() != null && response.getStops().size() > 0){
            for (ItnStopModel st : response.getStops()){
                mPlaces.add(new PlannerPlacesRecentItem(st.getStop_name(), st.getStop_lat(), st.getStop_lng()));
            }
        }
        mPlacesAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the recents file ordered from newest to oldest with no duplicate entries.
     * Current-location items are never stored.
     */
    public void SetRecents(PlannerSearchPlaces st){
        if(!(st instanceof PlannerPlacesCurrentItem)){
            ItnStopModel stop = new ItnStopModel(st);
            ItnStopsResponse response = (ItnStopsResponse)fu.GetFromFile(getString(R.string.itn_recent_file), ItnStopsResponse.class);
            if(response == null){
                response = new ItnStopsResponse();
            }
            if(response.getStops() == null){
                response.setStops(new ArrayList<ItnStopModel>());
            }

            // Every stored entry equal to the new one is removed; i-- re-checks the index that the
            // next element has shifted into, so two equal entries side by side are both removed.
            for(int i = 0; i < response.getStops().size(); i++){
                ItnStopModel stopModel = response.getStops().get(i);
                if(stopModel != null && stopModel.equals(stop)){
                    response.getStops().remove(i);
                    i--;
                }
            }

            // The pick goes to the front: with [A, B, C] stored, picking B gives [B, A, C].
            response.getStops().add(0, stop);
            fu.WriteToFile(getString(R.string.itn_recent_file), response);
        }
    }

    /**
     * Appends NextRide stops to the current results; a null list changes nothing and skips the
     * refresh.
     */
    public void FireOnSearchCompleted(ArrayList<Stop> listStops){
        if(listStops != null){
            for (Stop stop : listStops) {
                mPlaces.add(new PlannerPlacesNRStopItem(stop.getStop_name(), stop.getStop_lat(), stop.getLng()));
            }
            mPlacesAdapter.notifyDataSetChanged();
        }
    }

    public void FirePlacesResult(PlaceResponse result){
        if(result != null){
            // Predictions are added with an id and a description only; itemClicked uses the id to
            // request details.
            for(Place place : result.predictions){
                mPlaces.add(new PlannerPlacesPlaceItem(place.getPlace_id(), place.getDescription()));
            }
            mPlacesAdapter.notifyDataSetChanged();
        }
    }

    public void FirePlacesDetailsResult(PlaceDetails result){
        if(result != null && result.getResult() != null){
            // The detailed place now has coordinates and goes through the same path as any other
            // pick.
            HandleItem(
                    new PlannerPlacesPlaceItem(
                            result.getResult().getPlace_id(),
                            result.getResult().getName(),
                            result.getResult().getGeometry().getLocation().getLat(),
                            result.getResult().getGeometry().getLocation().getLng()
                    )
            );
        }
    }

    public void FireGeocoderResult(List<Address> result){
        if(result != null && result.size() > 0){
            // Each address becomes one item whose text is all its lines joined, each followed by a
            // space: the lines "A" and "B" give "A B ".
            String addressFull = "";
            for (Address resultAddress : result) {
                addressFull = "";
                // The loop includes getMaxAddressLineIndex; for an address with no lines that
                // index is -1, so the text stays empty.
                for(int line = 0; line <= resultAddress.getMaxAddressLineIndex(); line++){
                    addressFull += resultAddress.getAddressLine(line) + " ";
                }

                mPlaces.add(new PlannerPlacesNRGeocoderItem(addressFull, resultAddress.getLatitude(), resultAddress.getLongitude()));
            }
        }
        // Refreshes even when there are no results, which redraws the list unchanged.
        mPlacesAdapter.notifyDataSetChanged();
    }
    //endregion

    //region API INTERFACE
    @Override
    public void onResponse(Object apiResponse) {
        if(apiResponse instanceof PlaceResponse){
            FirePlacesResult((PlaceResponse)apiResponse);
        } else if(apiResponse instanceof PlaceDetails){
            // Details lead to HandleItem, which reads string resources and the recents file, so
            // they are dropped once the fragment is no longer attached.
            if(getActivity() != null && isAdded()){
                FirePlacesDetailsResult((PlaceDetails) apiResponse);
            }
        }
    }
    //endregion

    //region LISTENER
    public interface OnFragmentInteractionListener {
        void backPressed();
        void itemSelected(ItnStopModel point, itnPointCaller caller);
    }
    //endregion
}
