/*
 * Eight compass directions in clockwise order, starting from north.
 */
package be.obrevik.prochainbus.models.otp;

public enum AbsoluteDirection {

    NORTH, NORTHEAST, EAST, SOUTHEAST, SOUTH, SOUTHWEST, WEST, NORTHWEST;

}
