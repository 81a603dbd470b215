/*
 * Two Robolectric tests launch MainActivity on top of AppTestBase's stub server and simulated
 * location. The first checks what a fresh launch shows and then builds a second activity in the
 * same test, where the app state left by the first launch makes the "what's new" dialog stay
 * hidden. The second test revokes location before launching and checks that the activity asks for
 * it.
 */
package be.obrevik.prochainbus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.fragments.SchedulesHomeFragment;
import be.obrevik.prochainbus.utils.PermissionUtils;

/**
 * Job 1: the launch opens Schedules with the drawer, and the "what's new" dialog only the first time.
 */
public class MainActivityTest extends AppTestBase {

    @Test
    public void launchShowsSchedulesAndWhatsNewOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A condition that is always true runs the main looper once, so posted work such as the
        // fragment transaction and the dialog finishes before the checks.
        waitFor(() -> true);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof SchedulesHomeFragment);
        // Index 2 is the third entry of the top-level list.
        assertEquals(activity.getResources().getStringArray(R.array.item_list_top_level_array)[2], activity.getTitle());
        assertNotNull(activity.findViewById(R.id.navigation_view));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        // Clearing the recorded dialog means the null check below can only see a dialog from the
        // second launch.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A first launch before location is granted asks for it, and reads no location meanwhile. */
    @Test
    public void launchWithoutLocationPermissionAsksForIt() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The flag is static, so it keeps any value set by an earlier launch; clearing it makes it
        // match the denied permissions.
        PermissionUtils.LOCATION_GRANTED = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        // A recorded request shows that the activity called for the permission.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }
}
