/*
 * Runs the recents flow end to end under Robolectric. It opens a stop's departures screen and taps
 * a direction on two different route rows, launching the picks screen for each, then opens the
 * main screen's third tab. There it checks that the recent list shows the later path first, that a
 * tap on a row starts the picks screen with that row's direction, and that the toolbar's clear
 * action empties the list.
 */
package be.obrevik.prochainbus.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.MainActivity;
import be.obrevik.prochainbus.activities.PicksActivity;
import be.obrevik.prochainbus.activities.ResultActivity;
import be.obrevik.prochainbus.activities.ResultActivityTest;
import be.obrevik.prochainbus.models.nextride.Direction;
import be.obrevik.prochainbus.views.adapters.Rows;

/** Job 7: each departures screen opened is listed, latest first; a tap opens it; the menu clears them. */
public class RecentsFragmentTest extends AppTestBase {

    @Test
    public void openedDeparturesAreListedOpenedAndCleared() {
        ResultActivity result = ResultActivityTest.openStop("8031", "Gare Centrale");
        RecyclerView routes = result.findViewById(R.id.fragment_route_recycler_view);
        // The route rows fill in asynchronously, and both getChildAt calls below need the two rows
        // attached before they run.
        waitFor(() -> routes.getChildCount() == 2);
        routes.getChildAt(0).findViewById(R.id.linear_line_direction1_container).performClick();
        // Robolectric only records the intent a tap starts, so the test builds and sets up
        // PicksActivity from it itself; that launch is what the recents list is expected to
        // record.
        Robolectric.buildActivity(PicksActivity.class, shadowOf(result).getNextStartedActivity()).setup();
        routes.getChildAt(1).findViewById(R.id.linear_line_direction2_container).performClick();
        Robolectric.buildActivity(PicksActivity.class, shadowOf(result).getNextStartedActivity()).setup();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.schedules_tabs)).getChildAt(0)).getChildAt(2).performClick();
        // The condition holds at once, so this call does nothing but the work waitFor performs
        // before it checks, letting the tab switch settle.
        waitFor(() -> true);
        RecyclerView recents = main.findViewById(R.id.recent_recycler_view);
        assertEquals(List.of("71", "1"), Rows.texts(recents, R.id.tv_path_line_numb));
        assertEquals(List.of("→ De Brouckère", "→ Stockel"), Rows.texts(recents, R.id.tv_path_line_direction));

        Rows.tap(recents, 1);
        Intent picks = shadowOf(main).getNextStartedActivity();
        assertEquals(PicksActivity.class.getName(), picks.getComponent().getClassName());
        assertEquals("Stockel", ((Direction) picks.getSerializableExtra(ResultActivity.EXTRA_PICK_DIR)).getDirectionName());

        // performIdentifierAction returns true only when the menu handled the item, so this
        // asserts the clear action exists and ran.
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_clear_recents, 0));
        waitFor(() -> recents.getChildCount() == 0);
    }
}
