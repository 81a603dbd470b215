/*
 * Tests how SmartColor colours a departure. Each case builds a one-departure list leaving a given
 * number of seconds from now, then calls getSmartColor with a walking time in seconds and a
 * departure index, and reads back the chosen enum with getmColor. With a 610-second wait, walks of
 * 300, 400 and 700 seconds give green, orange and red, and a departure already gone is red. A zero
 * walk, an index of -1, a three-hour walk or a tomorrow departure each give blue, while a
 * 30-second walk is still green.
 */
package be.obrevik.prochainbus.managers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.nextride.Pick;
import be.obrevik.prochainbus.network.NextRideAPIRequests.eTypePickSearch;

/**
 * SmartColor's thresholds: the ratio of the wait to the walking time, and the cases it skips.
 */
public class SmartColorTest extends AppTestBase {

    /** A list of one departure leaving in the given seconds. */
    private static ArrayList<Pick> leavingIn(int seconds, eTypePickSearch type) {
        Pick p = new Pick();
        // The departure is stored as a time of day, so it wraps past midnight: at 23:55:00, 610
        // seconds ahead gives 00:05:10.
        p.setDepartureTime(new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis() + seconds * 1000L)));
        p.setType(type);
        ArrayList<Pick> l = new ArrayList<>();
        l.add(p);
        return l;
    }

    /** The colour of a departure leaving in the given seconds, for a walk of the given seconds. */
    private SmartColor.ePickColor color(int leavesIn, eTypePickSearch type, long walk, int index) {
        SmartColor c = new SmartColor(leavingIn(leavesIn, type), app);
        // The returned colour value is discarded here; only the enum SmartColor keeps is read.
        c.getSmartColor(walk, index);
        return c.getmColor();
    }

    @Test
    public void ratioOfWaitToWalkGivesGreenOrangeRed() {
        // getSmartColor returns a colour value, which is compared with the green resource colour.
        assertEquals(app.getResources().getColor(R.color.green_smart),
                new SmartColor(leavingIn(610, eTypePickSearch.Today), app).getSmartColor(300, 0));
        assertEquals(SmartColor.ePickColor.green, color(610, eTypePickSearch.Today, 300, 0));
        assertEquals(SmartColor.ePickColor.orange, color(610, eTypePickSearch.Today, 400, 0));
        assertEquals(SmartColor.ePickColor.red, color(610, eTypePickSearch.Today, 700, 0));
        // -120 seconds means the departure left two minutes ago.
        assertEquals(SmartColor.ePickColor.red, color(-120, eTypePickSearch.Today, 60, 0));
    }

    @Test
    public void skippedCasesAreBlueExceptAShortWalk() {
        assertEquals(SmartColor.ePickColor.green, color(610, eTypePickSearch.Today, 30, 0));
        assertEquals(SmartColor.ePickColor.blue, color(610, eTypePickSearch.Today, 0, 0));
        assertEquals(SmartColor.ePickColor.blue, color(610, eTypePickSearch.Today, 300, -1));
        // 3 * 60 * 60 is a walk of 10800 seconds.
        assertEquals(SmartColor.ePickColor.blue, color(610, eTypePickSearch.Today, 3 * 60 * 60, 0));
        assertEquals(SmartColor.ePickColor.blue, color(610, eTypePickSearch.Tomorrow, 300, 0));
    }
}
