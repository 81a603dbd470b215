/*
 * Robolectric tests of ResultActivity in its two modes: a stop listing its routes with the next
 * departure of each direction, and one line direction listing its stops with their next departure.
 * Intents are built by hand, with ID, TYPE and either a Stop as NR_HOME_STOP or a Route and its
 * single direction as NR_HOME_ROUTE and DIR_ID. Departure times fill in after the rows appear, so
 * each test waits on Rows.texts until no awaited cell is blank before asserting.
 */
package be.obrevik.prochainbus.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.nextride.Route;
import be.obrevik.prochainbus.models.nextride.Stop;
import be.obrevik.prochainbus.network.NextRideAPIRequests;
import be.obrevik.prochainbus.views.adapters.Rows;

/** Jobs 4 and 5: the results of a stop and of a line, with their next departures. */
public class ResultActivityTest extends AppTestBase {

    /** Opens a stop's results as the nearest tab and the search do. */
    public static ResultActivity openStop(String id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
        intent.putExtra("ID", id);
        intent.putExtra("TYPE", NextRideAPIRequests.eTypeSearch.Stop);
        // The stop comes from a single-quoted JSON literal read by Gson, so id and name must not
        // contain a single quote.
        intent.putExtra("NR_HOME_STOP", new Gson().fromJson("{stop_id:'" + id + "',stop_name:'" + name + "'}", Stop.class));
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    @Test
    public void stopListsItsRoutesWithEachDirectionsNextDeparture() {
        ResultActivity activity = openStop("8031", "Gare Centrale");
        RecyclerView list = activity.findViewById(R.id.fragment_route_recycler_view);
        // Waits for exactly two rows with a time filled in for both directions, so the order and
        // headsign checks see the final list.
        waitFor(() -> Rows.texts(list, R.id.tv_line_direction_1_time).size() == 2
                && !Rows.texts(list, R.id.tv_line_direction_1_time).contains("")
                && !Rows.texts(list, R.id.tv_line_direction_2_time).contains(""));
        assertEquals(List.of("1", "71"), Rows.texts(list, R.id.tv_item_line_numb));
        assertEquals(List.of("→ Gare de l'Ouest", "→ De Brouckère"), Rows.texts(list, R.id.tv_line_direction_2));
    }

    /** Without its stop, the screen still lists the stop's routes; an unknown stop ends the loading with a message. */
    @Test
    public void stopWithoutItsStopOrUnknownStillEndsLoading() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
        intent.putExtra("ID", "8031");
        intent.putExtra("TYPE", NextRideAPIRequests.eTypeSearch.Stop);
        // No NR_HOME_STOP extra is given here, yet the routes of stop 8031 must still be listed.
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.fragment_route_recycler_view);
        waitFor(() -> Rows.texts(list, R.id.tv_item_line_numb).equals(List.of("1", "71")));

        ResultActivity unknown = openStop("9999", "Nowhere");
        // For stop 9999, the loading panel must be gone and the snackbar of the design library
        // must show the generic error text.
        waitFor(() -> unknown.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        TextView message = unknown.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(app.getString(R.string.random_error), message.getText().toString());
    }

    /** Opens a line's results in one direction as the search does (the line holding only it), and waits for the stops' next departures. */
    private static ResultActivity openLine(int direction, String headsign) {
        // A line object with a single direction, whose id and headsign come from the arguments;
        // that direction is also passed alone as DIR_ID.
        Route line = new Gson().fromJson("{route_id:'STIB_71',route_short_name:'71',route_long_name:'De Brouckère - Delta',route_color:'F39200',"
                + "route_text_color:'000000',directions:[{direction_id:" + direction + ",direction_headsign:'" + headsign + "'}]}", Route.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
        intent.putExtra("ID", "STIB_71");
        intent.putExtra("TYPE", NextRideAPIRequests.eTypeSearch.Direction);
        intent.putExtra("DIR_ID", line.getDirections().get(0));
        intent.putExtra("NR_HOME_ROUTE", line);
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.fragment_stop_recycler_view);
        // Five stops, the first four (indices 0 to 3) with a next departure, read only once they
        // are filled.
        waitFor(() -> Rows.texts(list, R.id.tv_stop_next_pick).size() == 5
                && !Rows.texts(list, R.id.tv_stop_next_pick).subList(0, 4).contains(""));
        assertEquals("", Rows.texts(list, R.id.tv_stop_next_pick).get(4)); // the terminus
        return activity;
    }

    @Test
    public void lineListsTheStopsOfOneDirectionWithNextDepartureInItsColours() {
        ResultActivity activity = openLine(0, "Delta");
        assertEquals(List.of("De Brouckère", "Gare Centrale", "Place Royale", "Porte de Namur", "Flagey"),
                Rows.texts(activity.findViewById(R.id.fragment_stop_recycler_view), R.id.tv_stop_name));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The title joins the short and long names with a space, and the background is route_color
        // with # added.
        assertEquals("71 De Brouckère - Delta", toolbar.getTitle());
        assertEquals(Color.parseColor("#F39200"), ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    @Test
    public void lineSecondDirectionListsItsStopsInItsOrder() {
        ResultActivity activity = openLine(1, "De Brouckère");
        // Direction 1 lists the same five stops as direction 0, in reverse order.
        assertEquals(List.of("Flagey", "Porte de Namur", "Place Royale", "Gare Centrale", "De Brouckère"),
                Rows.texts(activity.findViewById(R.id.fragment_stop_recycler_view), R.id.tv_stop_name));
    }
}
