/*
 * Shows the user's saved favorite paths in a list and lets the user open one or wipe them all. The
 * favs list belongs to the fragment and is handed to PathRecyclerAdapter once in onCreateView, so
 * each reload changes that same list in place and then notifies the adapter. ShowFavoriteList is
 * the one reload path. It runs on each onResume and right after the clear action in the options
 * menu, and it needs the adapter that onCreateView builds, which the fragment lifecycle creates
 * before onResume.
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
import be.obrevik.prochainbus.utils.FavoritesUtils;
import be.obrevik.prochainbus.utils.FileUtils;
import be.obrevik.prochainbus.views.adapters.PathRecyclerAdapter;
import be.obrevik.prochainbus.views.adapters.RecyclerItemClickListener;
import be.obrevik.prochainbus.views.itemdecoration.DividerItemDecoration;

import java.util.ArrayList;

/**
 * Fragment containing the Favorite picks.
 */
public class FavoriteFragment extends Fragment
{
    private FavoriteFragmentCallbacks callback;
    private PathRecyclerAdapter mRecyclerAdapter;
    /**
     * The adapter and the click handler share this list by reference, so it must only be cleared
     * and refilled, never reassigned, or the adapter would keep showing the old instance.
     */
    private ArrayList<Path> favs = new ArrayList<>();
    FileUtils fu = new FileUtils(getActivity());

    public static FavoriteFragment newInstance()
    {
        return new FavoriteFragment();
    }

    public FavoriteFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_favorite_new,
                container,
                false);

        RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.favorite_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager and a divider for RecyclerView
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        // specify an adapter
        mRecyclerAdapter = new PathRecyclerAdapter(favs,R.layout.item_path);

        mRecyclerView.setAdapter(mRecyclerAdapter);

        mRecyclerView.addOnItemTouchListener(
            new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener()
            {
                @Override
                public void onItemClick(View view, int position)
                {
                    // when an item clicked, launch pick activity with this path
                    SchedulesHomeFragment.launchPickActivity(favs.get(position),getActivity());
                }
            }));

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Without this call the host never calls onCreateOptionsMenu or sends menu clicks here, so
        // the clear action would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        getActivity().getMenuInflater().inflate(R.menu.favorite, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean toReturn;

        // Returning true marks the clear action as handled; any other item goes to the superclass
        // so other menu handlers still receive it.
        if (item.getItemId() == R.id.action_clear_starred)
        {
            FavoritesUtils.clearFavorites(getActivity());
            // Reloads right after clearing so the list empties on screen at once instead of at the
            // next onResume.
            ShowFavoriteList();
            Toast.makeText(getActivity(),
                    getActivity().getString(R.string.Favorites_deleted),
                    Toast.LENGTH_SHORT).show();
            toReturn = true;
        }
        else
            toReturn = super.onOptionsItemSelected(item);

        return toReturn;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        fu = new FileUtils(getActivity());

        ShowFavoriteList();
    }

    private void ShowFavoriteList()
    {
        // The result may be null, or hold a null or empty list of paths; each of those cases
        // leaves favs empty, so the screen shows no rows instead of failing.
        Paths favoriteList = FavoritesUtils.getFavorites(getActivity());

        favs.clear();

        if (favoriteList != null && favoriteList.getPaths() != null &&
               favoriteList.getPaths().size() > 0)
        {
            favs.addAll(favoriteList.getPaths());
        }

        // Needed after every in-place change to favs; without it the RecyclerView keeps drawing
        // stale rows that no longer match the list.
        mRecyclerAdapter.notifyDataSetChanged();
    }

    public void setListener(FavoriteFragmentCallbacks listener)
    {
        this.callback = listener;
    }

    public interface FavoriteFragmentCallbacks
    {
        void favoriteItemClicked(Path path);
    }
}
