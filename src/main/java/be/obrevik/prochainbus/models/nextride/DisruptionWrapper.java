/*
 * Wraps a single Disruption stored as embassy, read through getDisruption.
 */
package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;

public class DisruptionWrapper implements Serializable {
    private Disruption embassy;

    public Disruption getDisruption() {
        return embassy;
    }
}
