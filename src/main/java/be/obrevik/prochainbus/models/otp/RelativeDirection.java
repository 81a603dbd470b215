/*
 * Turn instructions relative to the current heading, from departure through left and right turns
 * to circling either way.
 */
package be.obrevik.prochainbus.models.otp;

public enum RelativeDirection {
    DEPART, HARD_LEFT, LEFT, SLIGHTLY_LEFT, CONTINUE, SLIGHTLY_RIGHT, RIGHT, HARD_RIGHT, CIRCLE_CLOCKWISE, CIRCLE_COUNTERCLOCKWISE;
}
