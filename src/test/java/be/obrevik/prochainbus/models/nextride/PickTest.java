/*
 * Tests Pick's remaining-time text and its formatted departure time on departures set a number of
 * seconds from now, with the type choosing today or tomorrow. Tomorrow's departures show only
 * their time, with no remaining time.
 */
package be.obrevik.prochainbus.models.nextride;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.network.NextRideAPIRequests.eTypePickSearch;

/**
 * Pick's remaining time and its display: hours and minutes, minutes, past, and nothing but the
 * time for tomorrow.
 */
public class PickTest extends AppTestBase {

    private static Pick leavingIn(int seconds, eTypePickSearch type) {
        Pick p = new Pick();
        // The departure is set as an HH:mm:ss time of day, so the remaining time depends on the
        // current clock.
        p.setDepartureTime(new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis() + seconds * 1000L)));
        p.setType(type);
        return p;
    }

    @Test
    public void remainingTimeTextByRange() {
        // 5430 seconds is 90 minutes 30 seconds, shown as "1 h 30 min", so the seconds are
        // dropped.
        assertEquals("in 1 h 30 min", leavingIn(5430, eTypePickSearch.Today).getRemainingTime(app));
        // 330 seconds is 5 minutes 30 seconds, shown as 5 minutes.
        assertEquals("in 5 min", leavingIn(330, eTypePickSearch.Today).getRemainingTime(app));
        // -150 seconds is two and a half minutes in the past, shown as "2 min ago".
        assertEquals("2 min ago", leavingIn(-150, eTypePickSearch.Today).getRemainingTime(app));
        assertEquals("", leavingIn(330, eTypePickSearch.Tomorrow).getRemainingTime(app));
    }

    @Test
    public void formattedTimeAddsTheRemainingTimeForTodayOnly() {
        Pick today = leavingIn(330, eTypePickSearch.Today);
        // The first five characters are the HH:mm part of the stored HH:mm:ss time.
        String hhmm = today.getDepartureTime().substring(0, 5);
        assertEquals(hhmm + " (in 5 min)", today.getFormattedTime(app));
        // Passing false leaves the remaining time out even for today.
        assertEquals(hhmm, today.getFormattedTime(false, app));
        Pick tomorrow = new Pick();
        // A time written with 'h' as the separator still formats as "07:05".
        tomorrow.setDepartureTime("07h05:00");
        tomorrow.setType(eTypePickSearch.Tomorrow);
        assertEquals("07:05", tomorrow.getFormattedTime(app));
    }
}
