/*
 * Robolectric tests of the disruptions screen in MainActivity. Each test seeds the favorite and
 * recent path files through openDisruptions, then opens the activity and picks the disruption tab.
 * It reads the shown list through rows and drives the toolbar search through search. Alerts come
 * from the stub server, so assertions wait on waitFor conditions first. The tests cover favorite
 * and recent sections, a search by line with an up and a down rating, the empty text against the
 * progress bar, a superseded query's late answer staying out, and a non-matching search emptying
 * shown alerts.
 */
package be.obrevik.prochainbus.fragments;

import static be.obrevik.prochainbus.fragments.TestScreens.path;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.MainActivity;
import be.obrevik.prochainbus.models.nextride.Path;
import be.obrevik.prochainbus.models.nextride.Paths;
import be.obrevik.prochainbus.network.ApiConstants;
import be.obrevik.prochainbus.network.NetworkCallerSingleton;

/** Job 11 on the stub server's alerts: 101 on line 71, 103 on line W. */
public class DisruptionFragmentTest extends AppTestBase {

    /**
     * Both files are written before the activity is built, so they are in place when it is set up
     * and the disruption item is picked. An empty array still writes a file holding an empty
     * Paths.
     */
    private MainActivity openDisruptions(Path[] favorites, Path[] recents) {
        Paths f = new Paths(), r = new Paths();
        f.getPaths().addAll(Arrays.asList(favorites));
        r.getPaths().addAll(Arrays.asList(recents));
        TestScreens.file(app, R.string.FavoriteFile, Paths.class, f);
        TestScreens.file(app, R.string.RecentFile, Paths.class, r);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestScreens.pick(activity, R.id.navigation_disruption);
        return activity;
    }

    /** The rows shown: a header's text or an alert's content. */
    private static List<String> rows(MainActivity activity) {
        // The list is laid out first so it has children to read. A list that is not VISIBLE yields
        // no rows, so an empty state reads as an empty list.
        RecyclerView list = TestScreens.laidOut((RecyclerView) activity.findViewById(R.id.disruption_recycler_view));
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            // An alert card holds txt_notif_content. A row without it is taken as a section header
            // and read from section_text.
            TextView content = list.getChildAt(i).findViewById(R.id.txt_notif_content);
            rows.add((content != null ? content : (TextView) list.getChildAt(i).findViewById(R.id.section_text)).getText().toString());
        }
        return rows;
    }

    private static void search(MainActivity activity, String query) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The search item is expanded first, so the SearchView exists when the query is set. The
        // query is set with submit false, as typed text.
        toolbar.getMenu().performIdentifierAction(R.id.disruptions_search, 0);
        ((SearchView) toolbar.getMenu().findItem(R.id.disruptions_search).getActionView()).setQuery(query, false);
    }

    @Test
    public void favoriteAndRecentLinesAlertsInSections() throws Exception {
        MainActivity activity = openDisruptions(new Path[]{path("8091", "STIB_71"), path("5301", "TEC_W")},
                new Path[]{path("8011", "STIB_71")});
        waitFor(() -> rows(activity).size() == 5);
        List<String> rows = rows(activity);
        assertEquals(app.getString(R.string.disruptions_header_favorite), rows.get(0));
        // The two favorite alerts are joined because their order inside the section is not
        // asserted.
        String favorites = rows.get(1) + rows.get(2);
        assertTrue(favorites.contains("Works at Porte de Namur") && favorites.contains("Stop Vanderkindere moved"));
        assertEquals(app.getString(R.string.disruptions_header_recent), rows.get(3));
        assertTrue(rows.get(4).startsWith("Works at Porte de Namur"));
    }

    @Test
    public void searchShowsTheMatchingLineAlertsAndRatesOne() {
        // With no saved paths, only the search supplies a line. Query "71" then yields one row.
        MainActivity activity = openDisruptions(new Path[0], new Path[0]);
        search(activity, "71");
        waitFor(() -> rows(activity).size() == 1);
        assertTrue(rows(activity).get(0).startsWith("Works at Porte de Namur"));
        View card = ((RecyclerView) activity.findViewById(R.id.disruption_recycler_view)).getChildAt(0);
        // Ratings on the stub server are looked up by the Parse installation id, so this device's
        // id is read to find its vote.
        String user = ParseInstallation.getCurrentInstallation().getInstallationId();
        card.findViewById(R.id.img_notif_rating_up).performClick();
        // Up, then down on the same card: this user's value on alert 101 goes from TRUE to FALSE
        // under the same key.
        waitFor(() -> Boolean.TRUE.equals(server.getRatings(101).get(user)));
        card.findViewById(R.id.img_notif_rating_down).performClick();
        waitFor(() -> Boolean.FALSE.equals(server.getRatings(101).get(user)));
        // Rating must neither add nor remove rows.
        assertEquals(1, rows(activity).size());
    }

    /** With no line to ask about, or none matching the search, the screen says so instead of loading. */
    @Test
    public void noLineSaysNothingInsteadOfLoading() {
        MainActivity activity = openDisruptions(new Path[0], new Path[0]);
        View nothing = activity.findViewById(R.id.txt_disruption_nothing), loading = activity.findViewById(R.id.disruptionsProgressBar);
        // With empty files there is no line to ask about, so right after setup the nothing text
        // shows and the spinner is gone.
        assertTrue(nothing.getVisibility() == View.VISIBLE && loading.getVisibility() == View.GONE);
        search(activity, "zzz");
        // The search shows the progress bar at once. The wait below then sees it replaced by the
        // nothing text, because "zzz" matches no line.
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor(() -> nothing.getVisibility() == View.VISIBLE && loading.getVisibility() == View.GONE);
    }

    /** Typed on while the alerts of the earlier query's lines are coming: they stay out of the new query's list. */
    @Test
    public void earlierQuerysLateAlertsStayOut() throws Exception {
        MainActivity activity = openDisruptions(new Path[0], new Path[0]);
        // Index 0 is set by any disruption request event other than REQUEST_FINISHED; index 1 is
        // set when one finishes.
        boolean[] alerts = new boolean[2]; // asked, answered
        RequestQueue queue = NetworkCallerSingleton.getInstance(app).getRequestQueue();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            // Only URLs ending with the disruption endpoint count; the line search and other calls
            // are ignored.
            if (request.getUrl().endsWith(ApiConstants.GETDisruption)) {
                alerts[event == RequestQueue.RequestEvent.REQUEST_FINISHED ? 1 : 0] = true;
            }
        };
        queue.addRequestEventListener(listener);
        search(activity, "7");
        // One task at a time, up to the answer of the line search that asks for line 71's alerts
        for (long end = System.currentTimeMillis() + 15000; !alerts[0] && System.currentTimeMillis() < end; Thread.sleep(5)) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Fails when no alerts request was seen within the bound.
        assertTrue(alerts[0]);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.disruptions_search).getActionView()).setQuery("zzz", false);
        View nothing = activity.findViewById(R.id.txt_disruption_nothing);
        // Waiting for both the finished request and the nothing text ensures the old answer has
        // come back before the list is checked.
        waitFor(() -> alerts[1] && nothing.getVisibility() == View.VISIBLE);
        // The listener is removed from the queue held by NetworkCallerSingleton so it stops
        // recording into this test's array.
        queue.removeRequestEventListener(listener);
        assertTrue(rows(activity).isEmpty());
    }

    /** Alerts shown, then a search with no matching line: the list empties and says so. */
    @Test
    public void searchWithNoMatchEmptiesTheShownAlerts() throws Exception {
        MainActivity activity = openDisruptions(new Path[]{path("8091", "STIB_71")}, new Path[0]);
        waitFor(() -> rows(activity).size() == 2);
        search(activity, "zzz");
        View nothing = activity.findViewById(R.id.txt_disruption_nothing);
        // The nothing text is awaited rather than the row count, since an empty list also reads as
        // zero rows before the search is handled.
        waitFor(() -> nothing.getVisibility() == View.VISIBLE);
        assertTrue(rows(activity).isEmpty());
    }
}
