package be.obrevik.prochainbus.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.MainActivity;
import be.obrevik.prochainbus.activities.SettingsActivity;

public class SettingsFragmentTest extends AppTestBase {

    @Test
    public void explore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView nav = main.findViewById(R.id.navigation_view);
        System.out.println("DBG open=" + drawer.isDrawerOpen(GravityCompat.START));
        boolean r = nav.getMenu().performIdentifierAction(R.id.navigation_settings, 0);
        System.out.println("DBG r=" + r + " open=" + drawer.isDrawerOpen(GravityCompat.START) + " visible=" + drawer.isDrawerVisible(GravityCompat.START));
        for (int k = 0; k < 20; k++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }
        System.out.println("DBG after open=" + drawer.isDrawerOpen(GravityCompat.START) + " visible=" + drawer.isDrawerVisible(GravityCompat.START));
        Intent i = shadowOf(main).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(SettingsActivity.class.getName(), i.getComponent().getClassName());
    }
}
