/*
 * One Robolectric test that walks from MainActivity's search bar to ScheduleSearchActivity, types
 * a query, and checks the stops page and lines page of its SearchFragment. It then taps a line,
 * checks the ResultActivity intent, and replays the lifecycle of opening that screen and coming
 * back, after which a new query must still list results.
 */
package be.obrevik.prochainbus.activities;

import static be.obrevik.prochainbus.fragments.SearchFragmentTest.page;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.fragments.SearchFragment;
import be.obrevik.prochainbus.views.adapters.Rows;

/**
 * Job 3, search screen: opened from the schedules' search bar, it lists stops and lines; a tap
 * opens a line's results, and back from them typing still lists (the shared API client is taken back).
 */
public class ScheduleSearchActivityTest extends AppTestBase {

    @Test
    public void listsStopsAndLinesOpensALineAndListsAgainAfterIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.schedules_search_bar).performClick();
        ActivityController<ScheduleSearchActivity> search = Robolectric.buildActivity(ScheduleSearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SearchView searchView = search.get().findViewById(R.id.search_view);
        SearchFragment fragment = (SearchFragment) search.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The query is set without submitting, so results must appear from typing alone.
        searchView.setQuery("midi", false);
        waitFor(() -> Rows.texts(page(fragment, 0), R.id.tv_stop_name).equals(List.of("Gare du Midi"))
                && Rows.texts(page(fragment, 1), R.id.tv_item_line_numb).equals(List.of("W")));

        // Tapping the first direction of the only line row opens that line's results.
        page(fragment, 1).getChildAt(0).findViewById(R.id.linear_line_direction1_container).performClick();
        Intent line = shadowOf(search.get()).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), line.getComponent().getClassName());
        assertEquals("TEC_W", line.getStringExtra("ID"));
        // Calls are ordered as Android does when one activity covers another and back is pressed:
        // search paused, result created, search stopped; then result paused, search restarted and
        // resumed, result stopped and destroyed.
        search.pause();
        ActivityController<ResultActivity> result = Robolectric.buildActivity(ResultActivity.class, line).setup();
        search.stop();
        result.pause();
        search.restart().start().resume();
        result.stop().destroy();

        // Typing after the return must still fill the stops page.
        searchView.setQuery("flagey", false);
        waitFor(() -> Rows.texts(page(fragment, 0), R.id.tv_stop_name).equals(List.of("Flagey")));
    }
}
