package be.obrevik.prochainbus.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.MainActivity;
import be.obrevik.prochainbus.models.nextride.Path;
import be.obrevik.prochainbus.models.nextride.Route;
import be.obrevik.prochainbus.models.nextride.Stop;
import be.obrevik.prochainbus.utils.FileUtils;

/** What the tests of the disruptions, reminders, settings and offline screens share. */
public final class TestScreens {

    /** Picks a drawer entry as a user does: drawer open, tap, then the frames of its closing. */
    public static void pick(MainActivity activity, int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
        for (int frame = 0; frame < 200 && drawer.isDrawerVisible(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list laid out on a tall screen, every row a child. */
    public static <T extends ViewGroup> T laidOut(T list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);
        return list;
    }

    /** A line's path (first direction) at a stop, as the stub transit API gives them. */
    public static Path path(String stopId, String routeId) throws Exception {
        String url = System.getProperty("prochainbus.api.url") + "/stop/" + stopId;
        Stop stop = new Gson().fromJson(new InputStreamReader(new URL(url).openStream(), "UTF-8"), Stop.class);
        for (Route route : stop.getRouteBy()) {
            if (route.getRouteId().equals(routeId)) {
                return new Path(stop, route, route.getDirections().get(0));
            }
        }
        throw new AssertionError(routeId + " not at " + stopId);
    }

    /** Stores o in the file (when not null) and gives what the file holds. */
    public static <T> T file(Context context, int file, Class<T> c, T o) {
        if (o != null) {
            new FileUtils(context).WriteToFile(context.getString(file), o);
        }
        return c.cast(new FileUtils(context).GetFromFile(context.getString(file), c));
    }
}
