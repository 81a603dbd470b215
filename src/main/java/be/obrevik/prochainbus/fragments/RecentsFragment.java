/*
 * Lists the recently used paths stored in a file and opens the pick screen for the one tapped. The
 * list is read from the file again on each resume and after the options menu clears the file, so
 * it always shows what the file holds. The path list object is given to the adapter once and then
 * only cleared and refilled in place.
 */
package be.obrevik.prochainbus.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.nextride.Path;
import be.obrevik.prochainbus.models.nextride.Paths;
import be.obrevik.prochainbus.utils.FileUtils;
import be.obrevik.prochainbus.views.adapters.PathRecyclerAdapter;
import be.obrevik.prochainbus.views.adapters.RecyclerItemClickListener;
import be.obrevik.prochainbus.views.itemdecoration.DividerItemDecoration;

import java.util.ArrayList;

public class RecentsFragment extends Fragment {
    //region VARS / Objects
    private ArrayList<Path> mRecents = new ArrayList<>();
    private PathRecyclerAdapter mRecyclerAdapter;
    private PathFragmentCallbacks callback;
    /**
     * Replaced in onResume with a FileUtils bound to the attached activity, before any file read.
     */
    private FileUtils fu = new FileUtils(getActivity());
    //endregion

    //region CONSTRUCTOR
    public RecentsFragment() {
    }

    public static RecentsFragment newInstance() {
        RecentsFragment fragment = new RecentsFragment();
        return fragment;
    }
    //endregion

    //region ANDROIDCALLBACKS
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent, container, false);
        
        //Configure RV
        RecyclerView mRecyclerView = rootView.findViewById(R.id.recent_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        mRecyclerAdapter = new PathRecyclerAdapter(mRecents, R.layout.item_path);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes mRecents directly, so a tap reaches whatever path is at
                // that position in the list.
                SchedulesHomeFragment.launchPickActivity(mRecents.get(position), getActivity());
            }
        }));
        
        return rootView;
    }
    //endregion

    //region MENU
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        getActivity().getMenuInflater().inflate(R.menu.recent, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case R.id.action_clear_recents:
                // The file is cleared first and then read back, so the list shows the cleared
                // file.
                fu.ClearFile(getActivity().getString(R.string.RecentFile), Paths.class);
                ShowRecentList();
                Toast.makeText(getActivity(), getActivity().getString(R.string.recent_deleted), Toast.LENGTH_SHORT).show();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
    //endregion

    //region METHODS
    @Override
    public void onResume() {
        super.onResume();

        fu = new FileUtils(getActivity());
        ShowRecentList();
    }

    private void ShowRecentList(){
        // The list is cleared before the null and empty checks, so a missing or empty file shows
        // an empty list instead of old entries.
        Paths recents = (Paths)fu.GetFromFile(getActivity().getString(R.string.RecentFile), Paths.class);
        mRecents.clear();
        if(recents != null && recents.getPaths() != null && recents.getPaths().size() > 0){
            mRecents.addAll(recents.getPaths());
        }
        mRecyclerAdapter.notifyDataSetChanged();
    }
    //endregion

    //region LISTENER
    public interface PathFragmentCallbacks{
        void recentItemClicked(Path item);
    }

    public void setListener(PathFragmentCallbacks listener) {
        this.callback = listener;
    }
    //endregion
}
