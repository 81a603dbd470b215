/*
 * Holds a favorite as one route, direction and stop, all set together by the constructor and each
 * replaceable by its own setter.
 */
package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;

public class FavoriteItem implements Serializable{
	private Route favRoute;
    private Direction favDirection;
	private Stop favStop;

    public Stop getFavStop() {
        return favStop;
    }

    public void setFavStop(Stop favStop) {
        this.favStop = favStop;
    }

    /**
     * Returns the one Route stored in favRoute; setRoutes replaces it.
     */
    public Route getRoutes() {
        return favRoute;
    }

    public void setRoutes(Route route) {
        this.favRoute = route;
    }

    public Direction getFavDirection() {
        return favDirection;
    }

    public void setFavDirection(Direction favDirection) {
        this.favDirection = favDirection;
    }

    public FavoriteItem(Route route, Direction direction, Stop stop) {
		this.favRoute = route;
        this.favDirection = direction;
        this.favStop = stop;
	}
}
