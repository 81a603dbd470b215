package be.obrevik.prochainbus.utils;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.List;

/**
 * The legs' lines on the itinerary map: an encoded polyline decodes to its points, with negative
 * values and values of several 5-bit chunks.
 */
public class OTPLocationUtilsTest {

    @Test
    public void decodesPolyline() {
        List<LatLng> points = OTPLocationUtils.decodePoly("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        double[][] expected = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}};
        assertEquals(expected.length, points.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], points.get(i).latitude, 1e-9);
            assertEquals(expected[i][1], points.get(i).longitude, 1e-9);
        }
    }
}
