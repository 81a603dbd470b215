package be.obrevik.prochainbus.models.otp;

/**
 * Mode of a leg. The names are those the planner writes.
 */
public enum TraverseMode {
    WALK, TRAM, SUBWAY, RAIL, BUS;
}
