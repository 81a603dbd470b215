/*
 * Lists the offline timetable entries saved in a file, and lets the user refresh, delete or
 * inspect them. ShowOffLineList rebuilds items_lst from the file into result, one row per saved
 * entry, so a row index is also an index into result.offlineDatas. Syncing sends one request per
 * day for each selected entry, and nbOffline counts the requests still pending. Each reply or
 * error lowers that count, and the progress layout is hidden once it is back to zero. Replies are
 * merged back into the file by matching stop id, route id and direction name. The shared request
 * API points at this fragment from onResume until onDetach.
 */
package be.obrevik.prochainbus.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.nextride.OfflineDataResponse;
import be.obrevik.prochainbus.models.nextride.OfflinePicks;
import be.obrevik.prochainbus.models.nextride.OfflinePicksResponse;
import be.obrevik.prochainbus.models.nextride.Pick;
import be.obrevik.prochainbus.models.nextride.PickResponse;
import be.obrevik.prochainbus.models.nextride.PicksResponse;
import be.obrevik.prochainbus.network.caller.SyncOfflineReqApi;
import be.obrevik.prochainbus.utils.FileUtils;
import be.obrevik.prochainbus.views.adapters.searchmodule.CustomListAdapter;
import be.obrevik.prochainbus.views.adapters.searchmodule.Item;
import be.obrevik.prochainbus.views.adapters.searchmodule.OfflineSettingsItem;
import be.obrevik.prochainbus.views.adapters.searchmodule.OtherItem;
import be.obrevik.prochainbus.views.dialogs.OfflineItemListDialogFragment;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsOfflineSyncFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsOfflineSyncFragment extends Fragment implements SyncOfflineReqApi.SyncOfflineReqApiListener {


    /**
     * items_lst is the list the adapter shows. It is cleared and refilled in place, so the adapter
     * keeps the same list.
     */
    public CustomListAdapter Adapter_items;
    public List<Item> items_lst = new ArrayList<>();
    public ListView listViewHome;
    LinearLayout ln;
    SyncOfflineReqApi ReqAPI;
    /**
     * This is the number of days to fetch for each synced entry, and also the number of requests
     * sent for each one.
     */
    int maxDayRange = 15;
    /**
     * The number of day requests sent but not yet answered. The progress layout is hidden only
     * when this is zero.
     */
    int nbOffline = 0;
    FileUtils fu = new FileUtils(getActivity());
    /**
     * This is the copy of the file read by the last ShowOffLineList. The sync and long-click code
     * use it by row index.
     */
    private OfflineDataResponse result;

    public SettingsOfflineSyncFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SettingsOfflineSyncFragment.
     */

    public static SettingsOfflineSyncFragment newInstance() {
        SettingsOfflineSyncFragment fragment = new SettingsOfflineSyncFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request API is a shared instance, so its listener must be set and cleared by this
        // fragment (see onResume and onDetach).
        ReqAPI = SyncOfflineReqApi.getInstance(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_settings_offline_sync, container, false);
        // ln is the in-progress layout that ShowOfflineSaving and HideOfflineSaving toggle.
        ln = (LinearLayout) rootView.findViewById(R.id.lnv_settings_offline_sync_in_progress);
        Button btnSync = (Button) rootView.findViewById(R.id.btn_settings_offline_sync);

        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncOfflines();
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The shared request API keeps no listener that is gone; onResume sets it on the next one.
        ReqAPI.setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list view is looked up through the activity rather than rootView, so it must already
        // be in the activity's view tree when the fragment resumes.
        listViewHome = (ListView) getActivity().findViewById(R.id.lstvw_settings_offline_items);

        //Initialisation de la liste des offlines
        Adapter_items = new CustomListAdapter(getActivity(), items_lst);

        listViewHome.setOnItemLongClickListener(itemLongClickListener);

        listViewHome.setOnItemClickListener(itemClickListener);

        listViewHome.setAdapter(Adapter_items);
        // This replaces the FileUtils built when the field was set up with one built from the
        // activity the fragment is now attached to.
        fu = new FileUtils(getActivity());

        ReqAPI.setListener(this);
        // The list is reread from the file on every resume, so changes made elsewhere (such as in
        // the item dialog) show up here.
        ShowOffLineList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called and the clear actions would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.settings_offline_sync, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bool = false;
        // Both clear actions change the file first and then reread it, so the list always shows
        // what is stored.
        if (item.getItemId() == R.id.action_clear_selected_offlines) {
            removeOfflineFromSelected();
            ShowOffLineList();
            bool = true;
        } else if (item.getItemId() == R.id.action_clear_all_offlines) {
            fu.ClearFile(getString(R.string.OfflineFile), OfflineDataResponse.class);
            ShowOffLineList();
            bool = true;
        } else {
            bool = super.onOptionsItemSelected(item);
        }
        return bool;
    }


    private void ShowOffLineList() {

        result = (OfflineDataResponse) fu.GetFromFile(getString(R.string.OfflineFile), OfflineDataResponse.class);
        items_lst.clear();
        // If the file has no entries, a single OtherItem placeholder is shown. It is not an
        // OfflineSettingsItem, so the sync, removal and long-click code skip it.
        if (result != null && result.offlineDatas != null && result.offlineDatas.size() > 0) {
            for (OfflinePicksResponse off : result.offlineDatas) {
                items_lst.add(new OfflineSettingsItem(off));
            }
        } else {
            items_lst.add(new OtherItem(getString(R.string.NoOffline)));
        }

        Adapter_items.notifyDataSetChanged();
    }


    /**
     * Only rows that are OfflineSettingsItem and selected are synced, and each one uses its row
     * index in result.offlineDatas.
     */
    private void SyncOfflines() {
        for(int i = 0;i<items_lst.size();i++){
            if(items_lst.get(i) instanceof OfflineSettingsItem) {
                OfflineSettingsItem item = (OfflineSettingsItem) items_lst.get(i);
                if (item.isSelected) {

                    // The progress layout is shown before any request goes out, so it stays up
                    // until nbOffline falls back to zero.
                    ShowOfflineSaving();
                    OfflinePicksResponse resp = result.offlineDatas.get(i);
                    // Old picks are dropped so that only the days fetched now end up in the entry.
                    resp.offlinePicks.clear();
                    // The validity window runs from now to now plus maxDayRange days. For example,
                    // a sync at 10:00 covers up to 10:00 fifteen days later.
                    Calendar date = Calendar.getInstance();
                    result.offlineDatas.get(i).from = date.getTimeInMillis();
                    date.add(Calendar.DATE, maxDayRange); // Number of days to add
                    result.offlineDatas.get(i).to = date.getTimeInMillis();
                    UpdateOffline(resp);
                }
            }
        }
    }

    /**
     * Sends maxDayRange requests, one per day starting today. Each request carries the day as a
     * yyyyMMdd string plus its time in millis. Each request adds one to nbOffline, so syncing two
     * entries leaves 30 replies pending.
     */
    private void UpdateOffline(OfflinePicksResponse resp){

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Calendar date = Calendar.getInstance();
            for (int j = 0; j < maxDayRange; j++) {
                ReqAPI.APIRestGetPickForOffline(resp, sdf.format(date.getTime()),date.getTimeInMillis());
                date.add(Calendar.DATE, 1); // Number of days to add
                nbOffline++;
            }
    }

    /**
     * Adds the day's picks to resp. It then finds the first stored entry with the same stop id,
     * route id and direction name, replaces that entry with resp, and writes the file back. If no
     * entry matches, the file is rewritten unchanged; if the file cannot be read, nothing is
     * written. In either case the pending count still drops by one.
     */
    public void addOfflineToOfflines(OfflinePicksResponse resp,ArrayList<OfflinePicks> offlinePicks){

        boolean found = false;
        OfflineDataResponse allofflines = (OfflineDataResponse)fu.GetFromFile(getString(R.string.OfflineFile),OfflineDataResponse.class);
        resp.offlinePicks.addAll(offlinePicks);

        if(allofflines != null) {
            for (int i = 0; i < allofflines.offlineDatas.size() && !found; i++) {
                if (allofflines.offlineDatas.get(i).stop.getId().equals(resp.stop.getId())
                        && allofflines.offlineDatas.get(i).route.getRouteId().equals(resp.route.getRouteId())
                        && allofflines.offlineDatas.get(i).direction.getDirectionName().equals(resp.direction.getDirectionName())) {
                    found = true;
                    allofflines.offlineDatas.set(i,resp);

                }
            }

            fu.WriteToFile(getString(R.string.OfflineFile), allofflines);
        }
        nbOffline--;
        HideOfflineSaving();
    }


    /**
     * The positions in items_lst are used directly as indexes into the file's list. This relies on
     * ShowOffLineList having built the rows in the same order as the file.
     */
    public void removeOfflineFromSelected() {

        OfflineDataResponse allofflines = (OfflineDataResponse) fu.GetFromFile(getString(R.string.OfflineFile), OfflineDataResponse.class);

        if (allofflines != null && items_lst != null) {
            // From the end, so removals don't shift the indexes still to visit
            for (int i = items_lst.size() - 1; i >= 0; i--) {
                if (items_lst.get(i) instanceof OfflineSettingsItem) {
                    OfflineSettingsItem item = (OfflineSettingsItem) items_lst.get(i);

                    if (item.isSelected) {
                        allofflines.offlineDatas.remove(i);
            }}}
            fu.WriteToFile(getString(R.string.OfflineFile), allofflines);
        }
    }

    /**
     * Receives an entry as a Serializable, removes the first stored entry that matches it on stop
     * id, route id and direction name, saves the file, and redraws the list.
     */
    public void removeOfflineFromOfflines(Serializable elem) {


        boolean found = false;
        OfflineDataResponse allofflines = (OfflineDataResponse)fu.GetFromFile(getString(R.string.OfflineFile),OfflineDataResponse.class);
        OfflinePicksResponse resp = (OfflinePicksResponse )elem;
        if(allofflines != null) {
            for (int i = 0; i < allofflines.offlineDatas.size() && !found; i++) {
                if (allofflines.offlineDatas.get(i).stop.getId().equals(resp.stop.getId())
                        && allofflines.offlineDatas.get(i).route.getRouteId().equals(resp.route.getRouteId())
                        && allofflines.offlineDatas.get(i).direction.getDirectionName().equals(resp.direction.getDirectionName())) {
                    found = true;
                    allofflines.offlineDatas.remove(i);

                }
            }

            fu.WriteToFile(getString(R.string.OfflineFile), allofflines);
        }
        ShowOffLineList();
    }

    public void ShowOfflineSaving() {
        // The visibility is only set when the layout exists and is not already visible, so
        // repeated calls during one sync do nothing extra.
        if(ln != null && ln.getVisibility()!= View.VISIBLE){
            ln.setVisibility(View.VISIBLE);
        }
    }

    public void HideOfflineSaving() {
        // The layout stays up while any day request is still pending.
        if(nbOffline == 0 && ln != null){
            ln.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onResponse(OfflinePicksResponse resp, long date, Object response) {
        if (response instanceof PicksResponse) {
            ArrayList<OfflinePicks> offlinePicks = new ArrayList<>();

            PicksResponse r = (PicksResponse) response;
            ArrayList<Pick> picks = new ArrayList<>();

            if (r.getPicks() != null && r.getPicks().size() > 0) {
                for (PickResponse pk : r.getPicks()) {
                    picks.add(pk.getTrip());

                }
            }
            OfflinePicks offpck = new OfflinePicks();
            offpck.date = date;
            offpck.picks = picks;
            offlinePicks.add(offpck);
            addOfflineToOfflines(resp,offlinePicks);
        }
    }

    @Override
    public void error() {
        // A failed request still lowers the pending count, so the progress layout can be hidden
        // after an error.
        nbOffline--;
        HideOfflineSaving();
    }

    // TO get the items from the listview
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int i, long id) {
           // do nothing

        }
    };

    /**
     * The row index is used directly in result.offlineDatas for a saved entry; the placeholder
     * shown when nothing is saved takes no long click.
     */
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v,
                                       int index, long id) {
            if (!(items_lst.get(index) instanceof OfflineSettingsItem)) {
                return false;
            }
            Bundle args = new Bundle();
            // The saved entry at the same index as the long-pressed row is passed to the dialog
            // under the key "Item".
            args.putSerializable("Item",result.offlineDatas.get(index));

            DialogFragment newFragment = new OfflineItemListDialogFragment();
            newFragment.setArguments(args);
            newFragment.show(getFragmentManager(), "ActionItemList");

            // Returning true consumes the long click, so no regular click follows it.
            return true;}
    };

}
