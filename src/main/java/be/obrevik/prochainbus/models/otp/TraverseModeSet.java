/*
 * Empty class with no fields and only a no-argument constructor.
 */
package be.obrevik.prochainbus.models.otp;

public class TraverseModeSet {

  public TraverseModeSet() {
  }
}
