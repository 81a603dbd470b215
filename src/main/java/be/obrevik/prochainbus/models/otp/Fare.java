package be.obrevik.prochainbus.models.otp;

import java.io.Serializable;

/**
 * Fare of an itinerary. No fare detail is read.
 */
public class Fare implements Serializable {
    private static final long serialVersionUID = 1L;
}
