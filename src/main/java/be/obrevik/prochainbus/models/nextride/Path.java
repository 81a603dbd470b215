/*
 * Identifies a stop, route and direction triple; equals compares stop id, direction name and route
 * id, and treats a missing part as unequal.
 */
package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;

public class Path implements Serializable {

	private Stop stop;
	
	private Route route;
	
	private Direction direction;
	
	
	public Path(Stop stop, Route route, Direction direction){
		this.stop = stop;
		this.route = route;
		setDirection(direction);	
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

    @Override
    public boolean equals(Object object) {
        boolean areEquals = false;
        if (object != null && object instanceof Path) {
            Path otherPath = (Path) object;
            // A null stop, route or direction on either side, or a null id or name on this object,
            // throws NullPointerException, which is caught so the result stays false. Example: two
            // paths with the same stop id and route id but a null direction on either one are not
            // equal.
            try {
                boolean stopEquals = this.getStop().getId().equals(otherPath.getStop().getId());
                boolean directionEquals = this.getDirection().getDirectionName().equals(otherPath.getDirection().getDirectionName());
                boolean routeEquals = this.getRoute().getRouteId().equals(otherPath.getRoute().getRouteId());

                if (directionEquals && stopEquals && routeEquals) {
                    areEquals = true;
                }
            } catch (NullPointerException npe) {
                // Nothing to do
            }
        }
        return areEquals;
    }
}
