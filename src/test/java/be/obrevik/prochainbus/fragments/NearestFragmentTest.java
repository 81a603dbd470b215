package be.obrevik.prochainbus.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.MainActivity;
import be.obrevik.prochainbus.activities.ResultActivity;
import be.obrevik.prochainbus.models.nextride.Stop;
import be.obrevik.prochainbus.network.NextRideAPIRequests;
import be.obrevik.prochainbus.views.adapters.RowTaps;

/**
 * Job 2: the nearest tab lists the stops around the device, nearest first; a swipe reloads them;
 * a tap opens the stop's results.
 */
public class NearestFragmentTest extends AppTestBase {

    @Test
    public void listsNearestStopsRefreshesAndOpensAStop() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.fragment_near_stop_recycler_view);
        waitFor(() -> list.getChildCount() > 2);
        assertEquals("Bourse", name(list, 0));
        assertEquals("Gare Centrale", name(list, 1));
        assertEquals("De Brouckère", name(list, 2));

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swiperefresh);
        System.out.println("DBG size " + swipe.getWidth() + "x" + swipe.getHeight() + " en=" + swipe.isEnabled());
        pullDown(swipe);
        System.out.println("DBG after pull " + swipe.isRefreshing());
        waitFor(swipe::isRefreshing);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("Bourse", name(list, 0));

        RowTaps.tap(list, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("8031", started.getStringExtra("ID"));
        assertEquals(NextRideAPIRequests.eTypeSearch.Stop, started.getSerializableExtra("TYPE"));
        assertEquals("Gare Centrale", ((Stop) started.getSerializableExtra("NR_HOME_STOP")).getStop_name());
    }

    /** A finger pulling the list down by half the screen. */
    private static void pullDown(SwipeRefreshLayout swipe) {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        float[] ys = {10, 30, 60, 120, 200, 300, 400};
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (float y : ys) {
            t += 16;
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.tv_stop_name))
                .getText().toString();
    }
}
