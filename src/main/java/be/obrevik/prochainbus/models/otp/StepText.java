/*
 * Serializable display data for one step of a trip: mode, route color, stop count, headsign,
 * timing, distance, street names, position and both kinds of direction.
 * getAngleFromAbsoluteDirection turns the compass direction into degrees clockwise from north, and
 * getDurationInMin divides duration by 60 with truncation.
 */
package be.obrevik.prochainbus.models.otp;

import java.io.Serializable;

public class StepText implements Serializable {

    public TraverseMode mode;
    public String routeColor;

    public int nbStops;

    public String headsign;


    public int getAngleFromAbsoluteDirection() {
        // Stays 0 when absoluteDirection is null, so a missing direction reads the same as NORTH.
        // Each enum step adds 45, so SOUTHWEST gives 225.
        int angle = 0;
        if (absoluteDirection != null)
        switch (absoluteDirection) {
            case NORTH:
                angle = 0;
                break;
            case NORTHEAST:
                angle = 45;
                break;
            case EAST:
                angle = 90;
                break;
            case SOUTHEAST:
                angle = 135;
                break;
            case SOUTH:
                angle = 180;
                break;
            case SOUTHWEST:
                angle = 225;
                break;
            case WEST:
                angle = 270;
                break;
            case NORTHWEST:
                angle = 315;
                break;
        }
        return angle;
    }

    public long startTime;
    public long duration;
    /**
     * Truncates, so a duration of 90 gives 1.
     */
    public int getDurationInMin() { return (int)(duration/60); }

    public String busCode;

    public double distance;
    public String streetName;
    public String streetNameFrom;
    public String streetNameTo;
    public double lon;
    public double lat;

    public RelativeDirection relativeDirection;
    public AbsoluteDirection absoluteDirection;

}
