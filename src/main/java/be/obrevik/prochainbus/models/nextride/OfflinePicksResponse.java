/*
 * Holds offline picks for one stop, route and direction over a from–to range of millisecond times.
 */
package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class OfflinePicksResponse implements Serializable{
	public long from;
	public long to;
	
	public long getRemDays() {
		Calendar c = Calendar.getInstance();
		long today = c.getTimeInMillis();
		
		long mSecInDay = 1000 * 60 * 60 * 24;
		
		// Whole days from now to the end time, truncated toward zero and floored at 0. Example: 36
		// hours left gives 1.
		long remaining = (to - today) / mSecInDay;
		
		if (remaining < 0)
			return 0;
		
		return remaining;
		
	}
	
	public Stop stop;
	public Route route;
	public Direction direction;
	public  ArrayList<OfflinePicks> offlinePicks = new  ArrayList<OfflinePicks>();
	
}
