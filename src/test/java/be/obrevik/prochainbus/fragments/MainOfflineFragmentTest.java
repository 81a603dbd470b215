package be.obrevik.prochainbus.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.MainActivity;
import be.obrevik.prochainbus.models.nextride.OfflineDataResponse;
import be.obrevik.prochainbus.models.nextride.OfflinePicksResponse;
import be.obrevik.prochainbus.models.nextride.Path;

/** Job 14: when the connection goes, the main screen lists the paths saved for offline use. */
public class MainOfflineFragmentTest extends AppTestBase {

    /** Stores the offline entries of line 71 at Porte de Namur (days71 days left) and of the W at Vanderkindere (1 day left). */
    public static void storeOfflines(Context context, int days71) throws Exception {
        OfflineDataResponse data = new OfflineDataResponse();
        for (Path path : new Path[]{TestScreens.path("8091", "STIB_71"), TestScreens.path("5301", "TEC_W")}) {
            OfflinePicksResponse entry = new OfflinePicksResponse();
            entry.stop = path.getStop();
            entry.route = path.getRoute();
            entry.direction = path.getDirection();
            entry.from = System.currentTimeMillis();
            entry.to = entry.from + (data.offlineDatas.isEmpty() ? days71 : 1) * 86400000L + 60000;
            data.offlineDatas.add(entry);
        }
        TestScreens.file(context, R.string.OfflineFile, OfflineDataResponse.class, data);
    }

    /** The device's connection set as given, and its change broadcast. */
    private void connect(NetworkInfo network) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutConnectionTheMainScreenListsTheSavedPaths() throws Exception {
        storeOfflines(app, 10);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        connect(null);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainOfflineFragment);
        assertEquals(app.getString(R.string.home_offline_title), activity.getTitle().toString());
        RecyclerView list = TestScreens.laidOut((RecyclerView) activity.findViewById(R.id.fragment_offline_recycler_view));
        // The W, with one day left, is no longer listed.
        assertEquals(1, list.getChildCount());
        assertEquals("Porte de Namur", ((TextView) list.getChildAt(0).findViewById(R.id.txt_path_stop_content1)).getText().toString());
    }

    /**
     * After a visit to Disruptions, the connection goes and comes back: Schedules returns and its
     * nearest tab lists the stops again.
     */
    @Test
    public void connectionBackListsTheNearestStopsAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestScreens.pick(activity, R.id.navigation_disruption);
        TestScreens.pick(activity, R.id.navigation_schedules);
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        connect(null);
        connect(network);
        waitFor(() -> activity.findViewById(R.id.fragment_near_stop_recycler_view) != null
                && ((RecyclerView) activity.findViewById(R.id.fragment_near_stop_recycler_view)).getChildCount() > 2);
    }
}
