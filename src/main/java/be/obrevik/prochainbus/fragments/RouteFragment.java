/*
 * Shows a list of routes in a RecyclerView and turns taps on them into calls on the host's
 * RouteFragmentCallbacks. The routes come from the Serializable "list" argument and are loaded on
 * every resume through refreshData, which keeps the same list object the adapter was built with. A
 * tap passes on a copy of the route cut down to the tapped direction. When the host is
 * ResultActivity, a long tap offers to add or remove that stop, route and direction as a favorite.
 * addPick attaches a PicksResponse's picks to the route with a matching id and refreshes its row.
 */
package be.obrevik.prochainbus.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.ResultActivity;
import be.obrevik.prochainbus.models.nextride.Direction;
import be.obrevik.prochainbus.models.nextride.Path;
import be.obrevik.prochainbus.models.nextride.PicksResponse;
import be.obrevik.prochainbus.models.nextride.Route;
import be.obrevik.prochainbus.models.nextride.Stop;
import be.obrevik.prochainbus.models.nextride.StopRoutePick;
import be.obrevik.prochainbus.utils.FavoritesUtils;
import be.obrevik.prochainbus.views.adapters.RouteRecyclerAdapter;
import be.obrevik.prochainbus.views.itemdecoration.DividerItemDecoration;
import be.obrevik.prochainbus.views.notifications.SnackbarHack;

import java.util.ArrayList;

public class RouteFragment extends Fragment implements RouteRecyclerAdapter.RouteItemListener {

    public final static String FRAGMENT_POSITION = "be.obrevik.prochainbus.extra_fr_pos";

    private ArrayList<Route> route_lst;
    private RouteRecyclerAdapter mAdapter;
    /**
     * Set through setListener; taps are dropped while it is null.
     */
    private RouteFragmentCallbacks listener;

    public static RouteFragment newInstance() {
        return new RouteFragment();
    }

    public RouteFragment() {
        route_lst = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_route, container, false);

        RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_route_recycler_view);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        mAdapter = new RouteRecyclerAdapter(route_lst, R.layout.item_line, this, getContext());
        mRecyclerView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The arguments hold the routes under "list"; a fragment with no arguments keeps its
            // current rows.
            ArrayList<Route> routes = (ArrayList<Route>) bundle.getSerializable("list");
            refreshData(routes);
        }
    }

    public void refreshData(ArrayList<Route> datas) {
        // Cleared and refilled in place; a null or empty argument leaves the list empty.
        route_lst.clear();
        if (datas != null && datas.size() > 0) {
            route_lst.addAll(datas);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void itemClicked(String directionId, int position) {
        // Works on the copy built by Route's copy constructor. Directions not named directionId
        // are collected first and removed afterwards, because removing them while the for-each
        // walks the list would throw ConcurrentModificationException. For example, directions A
        // and B with directionId B leave only B.
        Route routeBundle = new Route(route_lst.get(position));
        ArrayList<Direction> directionToRemove = new ArrayList<>();
        for (Direction direction : routeBundle.getDirections()) {
            if (!direction.getDirectionName().equals(directionId)) {
                directionToRemove.add(direction);
            }
        }
        routeBundle.getDirections().removeAll(directionToRemove);
        if (listener != null) listener.itemClicked(routeBundle);
    }

    @Override
    public void itemLongClicked(final boolean first, int position) {
        if (getActivity() instanceof ResultActivity) {
            Route item = route_lst.get(position);
            Stop currentStop = ((ResultActivity) getActivity()).getCurrentStop();
            // first selects direction 0, otherwise direction 1, so a long tap that is not first
            // needs a route with at least two directions.
            final Path path = new Path(currentStop, item, item.getDirections().get(first ? 0 : 1));
            final boolean isAlreadyAFav = FavoritesUtils.checkFavorites(path, getContext());
            // Whether the path is already a favorite decides both the menu labels and the action a
            // tap runs.
            String[] items = getResources().getStringArray(isAlreadyAFav ? R.array.fav_item_list_action_array : R.array.item_list_action_array);
            AlertDialog.Builder build = new AlertDialog.Builder(getContext());
            build.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The tapped item's index is not consulted: any choice toggles the favorite
                    // state that was read when the menu opened.
                    if (isAlreadyAFav) {
                        FavoritesUtils.removeFromFavorite(path, getContext());
                    } else {
                        FavoritesUtils.addToFavorite(path, getContext());
                    }
                    dialog.dismiss();
                    SnackbarHack.make(((ResultActivity) getContext()).findViewById(R.id.frag_result_list),
                            ((isAlreadyAFav) ? R.string.favorites_removed : R.string.favorites_added),
                            Snackbar.LENGTH_SHORT).show();
                }
            }).create().show();
        }
    }

    public void setListener(RouteFragmentCallbacks listener) {
        this.listener = listener;
    }

    public void addPick(PicksResponse picksResponse, String lineId, String stopId, String dirId) {
        int position = 0;
        // position counts along with the loop, so only the first route with a matching id is
        // updated and only its row is refreshed.
        for (Route route : route_lst) {
            if (route.getRouteId().equals(lineId)) {
                route.addLinkedPicks(new StopRoutePick(stopId, lineId, dirId, picksResponse.getPicks()));
                mAdapter.notifyItemChanged(position);
                return;
            }
            position++;
        }
        // Reached when no route matches lineId; the whole list is then refreshed, if the view has
        // already built the adapter.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    public interface RouteFragmentCallbacks {
        void itemClicked(Route route);
    }
}
