package be.obrevik.prochainbus.models.otp;

import java.io.Serializable;

/**
 * One instruction of a walk leg: the turn to take, the street to follow and how far.
 */
public class WalkStep implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * distance attribute, in metres
     */
    public double distance = 0;

    /**
     * relativeDirection attribute
     */
    public RelativeDirection relativeDirection;

    /**
     * absoluteDirection attribute
     */
    public AbsoluteDirection absoluteDirection;

    /**
     * streetName attribute
     */
    public String streetName;

    /**
     * lat attribute, where the step starts
     */
    public double lat;

    /**
     * lon attribute, where the step starts
     */
    public double lon;
}
