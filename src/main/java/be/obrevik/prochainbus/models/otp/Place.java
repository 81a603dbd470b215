package be.obrevik.prochainbus.models.otp;

import java.io.Serializable;

/**
 * A point of a plan: the start or end of a leg, or a stop passed on the way.
 */
public class Place implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * name attribute
     */
    public String name = null;

    /**
     * lat attribute
     */
    public Double lat = null;

    /**
     * lon attribute
     */
    public Double lon = null;

    /**
     * arrival attribute, epoch milliseconds
     */
    public long arrival;

    /**
     * departure attribute, epoch milliseconds
     */
    public long departure;
}
