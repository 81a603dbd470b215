package be.obrevik.prochainbus.views.adapters.itinerarymodule.plannerlist;

import be.obrevik.prochainbus.models.otp.Itinerary;

/**
 * Row data for one itinerary in the planner list. The display fields are copied from the Itinerary
 * when the row is built, so later changes to the itinerary do not show here.
 */
public class ItnPlannerListItem{

	private String departure_time;
	private String end_time;
	private String trip_duration;
	private int walk_duration;
	private int transfer_numbers;
	private Itinerary itn;
	
	private long totalDuration;
	private long starterTime;
	
	private float density;

	/**
	 * starterTime and totalDuration are kept as given; the other fields are read once from itn.
	 */
	public ItnPlannerListItem(Itinerary itn, long starterTime, long totalDuration,  float density) {
		
		this.itn = itn;

		this.departure_time = itn.getStartTime();
		this.end_time = itn.getEndTime();
		this.trip_duration = itn.getParsedDuration();
		this.walk_duration = itn.getWalkTime();
		this.transfer_numbers = itn.getTransfers();
		
		this.totalDuration = totalDuration;
		this.starterTime = starterTime;
		this.density = density;
	}


	/** 
	 * get the density of the screen currently displaying the app
	 * @return the current density of the screen
	 */
	public float getDensity() {
		return density;
	}

	/**
	 * change the current density
	 * each item can then compute its new dimensions, according to another screen
	 * @param density The future density.
	 */
	public void setDensity(float density) {
		this.density = density;
	}

	public long getStarterTime() {
		return starterTime;
	}

	public void setStarterTime(long starterTime) {
		this.starterTime = starterTime;
	}

	public long getTotalDuration() {
		return totalDuration;
	}

	public void setTotalDuration(long totalDuration) {
		this.totalDuration = totalDuration;
	}

	public String getDeparture_time() {
		return departure_time;
	}

	public void setDeparture_time(String departure_time) {
		this.departure_time = departure_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getTrip_duration() {
		return trip_duration;
	}

	public void setTrip_duration(String trip_duration) {
		this.trip_duration = trip_duration;
	}

	public int getWalk_duration() {
		return walk_duration;
	}

	public void setWalk_duration(int walk_duration) {
		this.walk_duration = walk_duration;
	}

	public int getTransfer_numbers() {
		return transfer_numbers;
	}

	public void setTransfer_numbers(int transfer_numbers) {
		this.transfer_numbers = transfer_numbers;
	}

	public Itinerary getItn() {
		return itn;
	}

	/**
	 * Replaces only the itinerary reference. The copied times, duration, walk time and transfer
	 * count keep their old values.
	 */
	public void setItn(Itinerary itn) {
		this.itn = itn;
	}

}
