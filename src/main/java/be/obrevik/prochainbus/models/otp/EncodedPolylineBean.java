package be.obrevik.prochainbus.models.otp;

import java.io.Serializable;

/**
 * Geometry of a leg as an encoded polyline.
 */
public class EncodedPolylineBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The points in the encoded polyline format (1e-5 degrees), decoded by
     * OTPLocationUtils.decodePoly.
     */
    private String points;

    public String getPoints() {
        return points;
    }
}
