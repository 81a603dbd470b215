/*
 * Serializable model of one planned journey, with public fields for times, distances, elevation
 * and transfers plus its fare and legs. The getters turn raw values into display forms: the
 * startTime and endTime millisecond timestamps become "kk:mm" text in the default time zone, and
 * duration and walkTime are divided by 60 with truncation.
 */
package be.obrevik.prochainbus.models.otp;

import android.text.format.DateFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class Itinerary implements Serializable{
    private static final long serialVersionUID = 1L;

    public long getDuration() {
        return duration;
    }

    /**
     * duration attribute
     */
    public long duration = 0;

    /**
     * Unboxes the Integer field, so a transfers value set to null makes this call throw
     * NullPointerException.
     */
    public int getTransfers() {
        return transfers;
    }

    public String getStartTime() {
        Calendar cala = Calendar.getInstance();
        cala.setTimeInMillis(startTime);
        // kk is the 1 to 24 hour-of-day field, so a timestamp at midnight prints as "24:00" rather
        // than "00:00".
        return DateFormat.format("kk:mm", cala.getTime()).toString();
    }

    public String getEndTime() {
        Calendar cala = Calendar.getInstance();
        cala.setTimeInMillis(endTime);
        return DateFormat.format("kk:mm", cala.getTime()).toString();
    }

    /**
     * startTime attribute
     */
    public long startTime;

    /**
     * endTime attribute
     */
    public long endTime;

    /**
     * walkTime attribute
     */
    public long walkTime = 0;
    
    /**
     * transitTime attribute
     */
    public long transitTime = 0;
    
    /**
     * waitingTime attribute
     */
    public long waitingTime = 0;
    
    /**
     * walkDistance attribute
     */
    public Double walkDistance = 0.0d;
 
    
    /**
     * elevationLost attribute
     */
    public Double elevationLost = 0.0d;

	/**
	 * elevationGained attribute
	 */
	public Double elevationGained = 0.0d;

    
    /**
     * transfers attribute
     */
    public Integer transfers = 0;
       
    public Fare fare = new Fare();
    

    public ArrayList<Leg> legs = new ArrayList<>();

    public String getParsedDuration() {
        // Integer division truncates: a duration of 150 gives "2", and anything under 60 gives
        // "0".
        return String.valueOf(duration / 60);
    }

    public int getWalkTime() {
        // Divides before the int cast, so a walkTime of 119 gives 1.
        return (int) (walkTime / 60);
    }

    /**
     * tooSloped attribute
     */
    public boolean tooSloped = false;

}
