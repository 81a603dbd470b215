/*
 * Wraps a single Disruption stored as notif, read and replaced through getNotif and setNotif.
 */
package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;

public class NotificationResponse implements Serializable {
    private Disruption notif;

    public Disruption getNotif() {
        return notif;
    }

    public void setNotif(Disruption notif) {
        this.notif = notif;
    }
}
