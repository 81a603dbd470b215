package be.obrevik.prochainbus.models.otp;

import java.io.Serializable;

/**
 * Answer of the trip planner's plan request: the plan, null when none was found.
 */
public class ResponseOTP implements Serializable {
    private static final long serialVersionUID = 1L;

    private TripPlan plan;

    public TripPlan getPlan() {
        return plan;
    }
}
