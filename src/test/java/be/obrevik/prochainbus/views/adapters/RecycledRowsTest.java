/*
 * Checks that a row holder bound to one item, then bound again to another, shows nothing left over
 * from the first. Each test builds its models from JSON with Gson and creates a single holder
 * through the adapter's onCreateViewHolder. It binds that holder at position 0 and then at
 * position 1, and asserts only on the holder's views.
 */
package be.obrevik.prochainbus.views.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.nextride.Disruption;
import be.obrevik.prochainbus.models.otp.Itinerary;
import be.obrevik.prochainbus.views.adapters.itinerarymodule.plannerlist.ItnPlannerListItem;

/** A row holder bound again to another item, as a scrolled list does, shows only that item. */
public class RecycledRowsTest extends AppTestBase {

    /**
     * JUnit makes a new test instance per test, so each test gets its own Robolectric activity and
     * parent layout to inflate rows into.
     */
    private final Activity mActivity = Robolectric.setupActivity(Activity.class);
    private final FrameLayout mParent = new FrameLayout(mActivity);

    @Test
    public void disruptionWithAnEventKeepsNoEarlierDates() {
        Gson gson = new Gson();
        Disruption dated = gson.fromJson("{header_text:'Works',description_text:'Line closed'}", Disruption.class);
        // Only the first disruption gets event times; the second is left undated.
        dated.setEvent_start_time(new Date());
        dated.setEvent_end_time(new Date());
        ArrayList<Disruption> items = new ArrayList<>(List.of(dated,
                gson.fromJson("{header_text:'Delay',description_text:'Ten minutes late',cause:'DELAY'}", Disruption.class)));
        // The listener lambda does nothing, since no row is tapped here.
        DisruptionCardRecyclerAdapter adapter = new DisruptionCardRecyclerAdapter(items, R.layout.item_disruption_card, (id, up) -> { }, mActivity);
        DisruptionCardRecyclerAdapter.ViewHolder holder = adapter.onCreateViewHolder(mParent, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // An empty footer after binding position 1 shows that the dates from position 0 did not
        // carry over.
        assertEquals("", holder.footer.getText().toString());
    }

    /** A walk and bus itinerary, then a tram and train one whose colour has no '#': only the latter's legs. */
    @Test
    public void itineraryShowsOnlyItsOwnLegs() {
        Gson gson = new Gson();
        ArrayList<ItnPlannerListItem> items = new ArrayList<>();
        for (String legs : new String[]{"[{mode:'WALK',duration:300},{mode:'BUS',route:'71',routeColor:'F39200',duration:600}]",
                "[{mode:'TRAM',route:'92',routeColor:'C4008F',duration:600},{mode:'RAIL',route:'IC',routeColor:'00A0E0',duration:600}]"}) {
            Itinerary itn = gson.fromJson("{startTime:0,endTime:1200000,legs:" + legs + "}", Itinerary.class);
            items.add(new ItnPlannerListItem(itn, 0, 1200, 1));
        }
        PlannerListItemRecyclerAdapter adapter = new PlannerListItemRecyclerAdapter(items, R.layout.item_itn_planner_list, mActivity, position -> { });
        PlannerListItemRecyclerAdapter.ViewHolder holder = adapter.onCreateViewHolder(mParent, 0);
        // The holder's view is attached and set as content so that its layout belongs to a live
        // view tree.
        mParent.addView(holder.itemView);
        mActivity.setContentView(mParent);
        for (int position = 0; position < 2; position++) {
            adapter.onBindViewHolder(holder, position);
            // Firing global-layout listeners after each bind runs whatever they add to the
            // holder's layouts before the next bind and the asserts.
            mParent.getViewTreeObserver().dispatchOnGlobalLayout();
        }
        // The tram's icon, label and arrow (a train has no label), and a segment a leg
        assertEquals(3, holder.legsLayout.getChildCount());
        // Two segments, not four, so the walk and bus segments are gone.
        assertEquals(2, holder.smartLayout.getChildCount());
    }
}
