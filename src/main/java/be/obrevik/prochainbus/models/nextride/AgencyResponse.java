/*
 * Wraps one agency in a serializable object; the agency is set through setAgency.
 */
package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;

/**
 * Wraps one agency.
 */
public class AgencyResponse implements Serializable {

    private Agency agency;

    public void setAgency(Agency agency) {
        this.agency = agency;
    }
}
