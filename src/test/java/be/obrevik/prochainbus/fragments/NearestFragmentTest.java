package be.obrevik.prochainbus.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.MainActivity;
import be.obrevik.prochainbus.activities.ResultActivity;
import be.obrevik.prochainbus.models.nextride.Stop;
import be.obrevik.prochainbus.views.adapters.Rows;

/** Job 2: the stops around the device, nearest first; a swipe reloads them; a tap opens one. */
public class NearestFragmentTest extends AppTestBase {

    @Test
    public void listsNearestStopsRefreshesAndOpensAStop() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.fragment_near_stop_recycler_view);
        waitFor(() -> list.getChildCount() > 2);
        assertEquals(List.of("Bourse", "Gare Centrale", "De Brouckère"), Rows.texts(list, R.id.tv_stop_name).subList(0, 3));

        // A pull shows the spinner and calls the listener when the spinner's animation ends, in
        // frames that Robolectric does not draw.
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swiperefresh);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> !swipe.isRefreshing());

        Rows.tap(list, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Gare Centrale", ((Stop) started.getSerializableExtra("NR_HOME_STOP")).getStop_name());
    }
}
