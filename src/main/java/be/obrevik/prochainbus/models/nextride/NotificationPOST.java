/*
 * Wraps one UserEventPOST to send; the constructor creates an empty one, so getUser_event returns
 * an object until setUser_event replaces it.
 */
package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;

public class NotificationPOST implements Serializable {

    private UserEventPOST user_event;

    public NotificationPOST() {

        this.user_event = new UserEventPOST();
    }

    public UserEventPOST getUser_event() {
        return user_event;
    }

    public void setUser_event(UserEventPOST user_event) {
        this.user_event = user_event;
    }

}
