/*
 * Holds a direction's headsign and numeric id; the copy constructor copies both, while the empty
 * constructor leaves the name null and the id zero.
 */
package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;

public class Direction implements Serializable {

    private String direction_headsign;
    public String getDirectionName() {
        return direction_headsign;
    }
    public void setDirectionName(String direction) {
        this.direction_headsign = direction;
    }

    /**
     * Has no setter, so only the copy constructor sets it.
     */
    private int direction_id;

    public Direction() {

    }

    public Direction(Direction direction) {
        setDirectionName(direction.getDirectionName());
        this.direction_id = direction.getDirectionId();
    }

    public int getDirectionId() {
        return direction_id;
    }
}
