/*
 * Tests the search reached from the main toolbar. type expands the search action, sets the query
 * text, and looks up SearchFragment by its simple class name. page reads each tab's RecyclerView
 * from the pager adapter, with tab 0 for stops and tab 1 for lines. One test checks the rows of
 * both tabs, in order, and the extras of the intents started by tapping a stop and a line
 * direction. The other checks that a query containing "route" still lists its matching stop.
 */
package be.obrevik.prochainbus.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.MainActivity;
import be.obrevik.prochainbus.models.nextride.Direction;
import be.obrevik.prochainbus.network.NextRideAPIRequests;
import be.obrevik.prochainbus.views.adapters.Rows;
import be.obrevik.prochainbus.views.componentsextensions.SmartFragmentStatePagerAdapter;

/** Job 3, main toolbar: the matching stops and lines in two tabs; a tap opens their results. */
public class SearchFragmentTest extends AppTestBase {

    @Test
    public void toolbarSearchListsStopsAndLinesAndOpensThem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        SearchFragment search = type(activity, "gare");
        // Both tabs fill asynchronously and independently, so the wait covers both row counts
        // before any order is checked.
        waitFor(() -> Rows.texts(page(search, 0), R.id.tv_stop_name).size() == 3
                && Rows.texts(page(search, 1), R.id.tv_item_line_numb).size() == 3);
        assertEquals(List.of("Gare Centrale", "Gare du Midi", "Waterloo Gare"), Rows.texts(page(search, 0), R.id.tv_stop_name));
        assertEquals(List.of("4", "1", "92"), Rows.texts(page(search, 1), R.id.tv_item_line_numb));

        // Stop rows start the next screen with the stop id in the "ID" extra.
        Rows.tap(page(search, 0), 0);
        Intent stop = shadowOf(activity).getNextStartedActivity();
        assertEquals("8031", stop.getStringExtra("ID"));

        page(search, 1).getChildAt(0).findViewById(R.id.linear_line_direction2_container).performClick();
        Intent line = shadowOf(activity).getNextStartedActivity();
        assertEquals("STIB_4", line.getStringExtra("ID"));
        assertEquals(NextRideAPIRequests.eTypeSearch.Direction, line.getSerializableExtra("TYPE"));
        assertEquals("Gare du Nord", ((Direction) line.getSerializableExtra("DIR_ID")).getDirectionName());
    }

    /** A query holding "route": the line search sent after the stop search leaves it be. */
    @Test
    public void queryWithRouteStillListsTheStops() {
        SearchFragment search = type(Robolectric.buildActivity(MainActivity.class).setup().get(), "route de");
        // No assert follows; the check is this condition, which needs the stop list to become
        // exactly this one row.
        waitFor(() -> Rows.texts(page(search, 0), R.id.tv_stop_name).equals(List.of("Route de Lennik")));
    }

    /** Types the query in the main toolbar's search, and gives the search screen it opens. */
    private static SearchFragment type(MainActivity activity, String query) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The search view only exists once the action view is expanded.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
        // The query was set with submit false, so the fragment must react to the text change
        // alone; the wait lets that work run.
        waitFor(() -> true);
        // The fragment is looked up by a tag equal to its simple class name and is null if that
        // tag was not used.
        return (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getSimpleName());
    }

    /** The list of a tab: 0 stops, 1 lines. */
    public static RecyclerView page(SearchFragment search, int position) {
        ViewPager pager = search.getView().findViewById(R.id.pager);
        // The registered fragment's root view is cast straight to RecyclerView, so each tab's view
        // must be the list itself.
        return (RecyclerView) ((SmartFragmentStatePagerAdapter) pager.getAdapter()).getRegisteredFragment(position).getView();
    }
}
