/*
 * Robolectric test of favorites. It opens a stop's routes through ResultActivityTest.openStop and
 * toggles one route direction with long presses. Then it checks MainActivity's favorites tab: the
 * listed row, that a tap starts PicksActivity with that direction, and that the clear action
 * empties the list. Each toggle in longPressAndChoose runs in order: long press, take the dialog's
 * first item, wait for the dialog to close, then return that item's label so the caller sees which
 * action was offered.
 */
package be.obrevik.prochainbus.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.MainActivity;
import be.obrevik.prochainbus.activities.PicksActivity;
import be.obrevik.prochainbus.activities.ResultActivity;
import be.obrevik.prochainbus.activities.ResultActivityTest;
import be.obrevik.prochainbus.models.nextride.Direction;
import be.obrevik.prochainbus.views.adapters.Rows;

/** Job 6: a long press adds a route direction to the favorites and again removes it; listed, opened, cleared. */
public class FavoriteFragmentTest extends AppTestBase {

    @Test
    public void longPressTogglesAFavoriteListedOpenedAndCleared() {
        RecyclerView routes = ResultActivityTest.openStop("8031", "Gare Centrale").findViewById(R.id.fragment_route_recycler_view);
        waitFor(() -> routes.getChildCount() == 2);
        // The offered label alternates as the state flips. Three toggles leave the direction
        // added, which the favorites tab must list.
        assertEquals("Add to favorites", longPressAndChoose(routes));
        assertEquals("Remove from favorites", longPressAndChoose(routes));
        assertEquals("Add to favorites", longPressAndChoose(routes));

        // The favorites are read on a freshly built MainActivity. The next line clicks the second
        // tab of schedules_tabs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.schedules_tabs)).getChildAt(0)).getChildAt(1).performClick();
        // A condition that is already true gives the tab switch one pass of waitFor before the
        // list is read.
        waitFor(() -> true);
        RecyclerView favorites = main.findViewById(R.id.favorite_recycler_view);
        assertEquals(List.of("71"), Rows.texts(favorites, R.id.tv_path_line_numb));
        assertEquals(List.of("→ De Brouckère"), Rows.texts(favorites, R.id.tv_path_line_direction));

        // Tapping the only favorite must start PicksActivity carrying the saved Direction.
        Rows.tap(favorites, 0);
        Intent picks = shadowOf(main).getNextStartedActivity();
        assertEquals(PicksActivity.class.getName(), picks.getComponent().getClassName());
        assertEquals("De Brouckère", ((Direction) picks.getSerializableExtra(ResultActivity.EXTRA_PICK_DIR)).getDirectionName());

        // performIdentifierAction returns true only when the menu item is found and performed, so
        // this asserts the clear action ran.
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_clear_starred, 0));
        waitFor(() -> favorites.getChildCount() == 0);
    }

    /** Long-presses line 71 towards De Brouckère and takes the action offered. */
    private static String longPressAndChoose(RecyclerView routes) {
        routes.getChildAt(1).findViewById(R.id.linear_line_direction2_container).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // The item view is built from the adapter only to pass to performItemClick at position 0,
        // the first action.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        waitFor(() -> !dialog.isShowing());
        // The label is read after the dialog closes; the adapter still gives it.
        return items.getAdapter().getItem(0).toString();
    }
}
