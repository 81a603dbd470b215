/*
 * Tests the offline sync settings on paths seeded through MainOfflineFragmentTest.storeOfflines.
 * syncFirst ticks the first path's checkbox, presses sync, checks that the progress view appears,
 * and waits for it to hide. Every check rereads the offline file, so it sees what the screen
 * saved. The tests cover a 15-day sync of one path followed by deleting the selected and then all
 * paths, the placeholder row's long press, leaving the screen while answers are pending, and a
 * sync whose request fails but still ends the progress.
 */
package be.obrevik.prochainbus.fragments;

import static org.junit.Assert.*;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.SettingsOfflineSyncActivity;
import be.obrevik.prochainbus.models.nextride.OfflineDataResponse;
import be.obrevik.prochainbus.models.nextride.OfflinePicks;
import be.obrevik.prochainbus.models.nextride.OfflinePicksResponse;

/** Job 14: the offline settings list the saved paths, sync the selected ones for 15 days, delete. */
public class SettingsOfflineSyncFragmentTest extends AppTestBase {

    private List<OfflinePicksResponse> stored() {
        // Passing null makes file a pure read of the offline file.
        return TestScreens.file(app, R.string.OfflineFile, OfflineDataResponse.class, null).offlineDatas;
    }

    /** Opens the screen and ticks the first path, then syncs. */
    private SettingsOfflineSyncActivity syncFirst() {
        SettingsOfflineSyncActivity activity = Robolectric.buildActivity(SettingsOfflineSyncActivity.class).setup().get();
        list(activity).getChildAt(0).findViewById(R.id.chbx_item_offline_to_sync).performClick();
        activity.findViewById(R.id.btn_settings_offline_sync).performClick();
        View progress = activity.findViewById(R.id.lnv_settings_offline_sync_in_progress);
        // The progress view is visible right after the click, so the sync runs asynchronously and
        // must be waited on.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        return activity;
    }

    private static ListView list(SettingsOfflineSyncActivity activity) {
        return TestScreens.laidOut((ListView) activity.findViewById(R.id.lstvw_settings_offline_items));
    }

    @Test
    public void listSyncFifteenDaysAndDelete() throws Exception {
        MainOfflineFragmentTest.storeOfflines(app, 1);
        SettingsOfflineSyncActivity activity = syncFirst();
        // Two rows means the two seeded paths are both listed.
        assertEquals(2, list(activity).getChildCount());
        OfflinePicksResponse synced = stored().get(0);
        assertEquals(14, synced.getRemDays());
        Set<Long> days = new HashSet<>();
        for (OfflinePicks day : synced.offlinePicks) {
            assertTrue(day.picks.size() > 0);
            // Dividing by 86400000, the milliseconds in a day, gives whole days since the epoch,
            // so picks that fall on the same day count once; 15 distinct values means 15 separate
            // days.
            days.add(day.date / 86400000L);
        }
        assertEquals(15, days.size());
        // The second path was not ticked, so it gets no departures.
        assertTrue(stored().get(1).offlinePicks.isEmpty());

        Toolbar toolbar = activity.findViewById(R.id.toolbar_offline_sync);
        toolbar.getMenu().performIdentifierAction(R.id.action_clear_selected_offlines, 0);
        // The ticked first path is gone, so the remaining TEC_W path is now first.
        assertEquals("TEC_W", stored().get(0).route.getRouteId());
        assertEquals(1, list(activity).getChildCount());
        // The remaining row must not come back ticked.
        assertFalse(((CheckBox) list(activity).getChildAt(0).findViewById(R.id.chbx_item_offline_to_sync)).isChecked());
        toolbar.getMenu().performIdentifierAction(R.id.action_clear_all_offlines, 0);
        assertTrue(stored().isEmpty());
        // With nothing saved, the list shows one placeholder row holding the NoOffline text.
        assertEquals(app.getString(R.string.NoOffline),
                ((TextView) list(activity).getChildAt(0).findViewById(R.id.txt_other)).getText().toString());
    }

    /** With nothing saved, a long press on the placeholder opens nothing. */
    @Test
    public void placeholderTakesNoLongPress() {
        ListView list = list(Robolectric.buildActivity(SettingsOfflineSyncActivity.class).setup().get());
        // A false return means the long press is not consumed, so nothing opens.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
    }

    /** The screen left while its sync's answers are still coming: they reach no screen that is gone. */
    @Test
    public void leavingDuringSyncIsQuiet() throws Exception {
        MainOfflineFragmentTest.storeOfflines(app, 1);
        ActivityController<SettingsOfflineSyncActivity> screen = Robolectric.buildActivity(SettingsOfflineSyncActivity.class).setup();
        list(screen.get()).getChildAt(0).findViewById(R.id.chbx_item_offline_to_sync).performClick();
        screen.get().findViewById(R.id.btn_settings_offline_sync).performClick();
        // The activity is torn down while the sync's requests are still pending.
        screen.pause().stop().destroy();
        long answered = System.currentTimeMillis() + 1000;
        // One second of wall-clock time lets pending answers arrive after the destroy; the test
        // passes as long as nothing throws while they do.
        waitFor(() -> System.currentTimeMillis() > answered);
    }

    @Test
    public void failedSyncStillEndsTheProgress() throws Exception {
        MainOfflineFragmentTest.storeOfflines(app, 1);
        OfflineDataResponse data = TestScreens.file(app, R.string.OfflineFile, OfflineDataResponse.class, null);
        // The first path's route id is changed before syncing, so that path's sync is expected to
        // fail; the test's name and assertion both rest on it.
        data.offlineDatas.get(0).route.setRouteId("STIB_0");
        TestScreens.file(app, R.string.OfflineFile, OfflineDataResponse.class, data);
        // syncFirst itself asserts the progress view shows and waits until it hides again.
        syncFirst();
        // A failed sync stores no departures for that path.
        assertTrue(stored().get(0).offlinePicks.isEmpty());
    }
}
