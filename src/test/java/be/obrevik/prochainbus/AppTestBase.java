package be.obrevik.prochainbus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: the stub server on 127.0.0.1 (its start points the app's settings at it;
 * the pom points Parse at the server that .ci/run starts), a device location, and a wait that runs the main looper while
 * Volley's threads talk to the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Brussels, near the stub data's stops. */
    protected static final double LAT = 50.8467, LNG = 4.3525;

    protected static StubServer server;

    /** Robolectric runs it before it creates the app, which reads the servers' URLs. */
    @BeforeClass
    public static void startServer() {
        // The app and the stub server read the timetable in local time: make it midday, whatever
        // the hour the tests run, so that today still has departures.
        int shift = Math.floorMod(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", shift)));
        if (System.getProperty("prochainbus.api.url") == null) {
            server = StubServer.start();
        }
    }

    protected Application app;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(location);
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
