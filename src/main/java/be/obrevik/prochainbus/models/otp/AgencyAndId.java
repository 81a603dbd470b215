/*
 * Serializable holder of two public strings, agencyId and id, with a getter only for id.
 */
package be.obrevik.prochainbus.models.otp;

import java.io.Serializable;

public class AgencyAndId implements Serializable{
    private static final long serialVersionUID = 1L;

    public String agencyId;
    public String id;

    public String getId() {
        return id;
    }
}
