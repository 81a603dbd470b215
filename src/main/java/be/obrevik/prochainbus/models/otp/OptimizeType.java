/*
 * Six named optimization choices. The enum carries no behavior of its own.
 */
package be.obrevik.prochainbus.models.otp;

public enum OptimizeType {

    TRANSFERS, QUICK, SAFE, GREENWAYS, FLAT, WALK;

}
