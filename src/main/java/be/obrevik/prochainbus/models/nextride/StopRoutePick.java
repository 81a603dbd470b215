package be.obrevik.prochainbus.models.nextride;

import android.content.Context;

import be.obrevik.prochainbus.network.NextRideAPIRequests;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds one stop, route and direction combination with its list of picks.
 */
public class StopRoutePick implements Serializable {
	private String stopId ;
	private String routeId ;
	private String directionId;
	private ArrayList<PickResponse> picks= new ArrayList<>();
	/**
	 * The list is stored as given, so removals in getNextPick also show in the caller's list.
	 */
	public StopRoutePick(String aStopId, String aRouteId, String aDirectionId, ArrayList<PickResponse> aPicks ) {
		this.stopId = aStopId;
		this.routeId = aRouteId;
		this.directionId = aDirectionId;
		this.picks = aPicks;
	}
	
	
	/**
	 * @return the directionId
	 */
	public String getDirectionId() {
		return directionId;
	}
	/**
	 * @param directionId the directionId to set
	 */
	public void setDirectionId(String directionId) {
		this.directionId = directionId;
	}
	/**
	 * @return the routeId
	 */
	public String getRouteId() {
		return routeId;
	}
	/**
	 * @param routeId the routeId to set
	 */
	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}
	/**
	 * @return the stopId
	 */
	public String getStopId() {
		return stopId;
	}
	/**
	 * @param stopId the stopId to set
	 */
	public void setStopId(String stopId) {
		this.stopId = stopId;
	}
	/**
	 * @return the picks
	 */
	public ArrayList<PickResponse> getPicks() {
		return picks;
	}
	/**
	 * @param aPicks the picks to set
	 */
	public void setPicks(ArrayList<PickResponse> aPicks) {
		this.picks = aPicks;
	}
	/**
	 * This method changes the list: expired picks are removed from the front. The first pick with
	 * time left is marked Today and its remaining time is returned. It returns "" when none are
	 * left.
	 */
	public String getNextPick (Context aContext) {
		String aReturn = "";
		int i = 0;
		// Drops expired picks until one still to come is found
		while (picks.size() >0 ) {
			
			PickResponse pickResponse = picks.get(i);
			
			// A remaining time of exactly zero counts as expired.
			if (pickResponse.getTrip().getRemainingTimemilli() > 0) {
				pickResponse.getTrip().setType(NextRideAPIRequests.eTypePickSearch.Today);
				aReturn = pickResponse.getTrip().getRemainingTime(aContext);
				break;
			} else {
				picks.remove(i);
				// Together with the increment below, this keeps i at 0, so the new head is checked
				// after each removal.
				i--;
			}
			i++;
		}
		return aReturn;
	}

}
