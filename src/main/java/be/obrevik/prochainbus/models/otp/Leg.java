package be.obrevik.prochainbus.models.otp;

import java.io.Serializable;
import java.util.ArrayList;

public class Leg  implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * This is computed from the timestamps and ignores the separate duration field.
     */
    public long getDuration() {
        return endTime-startTime;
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
     * distance attribute
     */
    public Double distance = null;
    
    /**
     * mode attribute
     */
    public TraverseMode mode;
    
    /**
     * route attribute
     */
    public String route = "";

    /**
     * duration attribute
     */
    public long duration;
    
    /**
     * headsign attribute
     */
    public String headsign = null;

    /**
     * routeColor attribute
     */
    public String routeColor;

    /**
     * agencyId attribute
     */
    public String agencyId = null;

    /**
     * legGeometry attribute
     */
    public EncodedPolylineBean legGeometry;

    /**
     * from attribute
     */
    public Place from = null;

    /**
     * to attribute
     */
    public Place to = null;

    /**
    * intermediateStops attribute
    */
   public ArrayList<Place> intermediateStops = null;

    /**
     * steps attribute
     */
    public ArrayList<WalkStep> steps = null;

    /**
     * @return the part of the headsign after the first '|', without leading spaces,
     * or the whole headsign when there is none
     */
    public String getDirection() {
    	
    	// headsign must not be null. The pipe is escaped because split takes a regex. Because
    	// split drops trailing empty strings, "A|" gives length 1 and is returned unchanged.
    	String[] aSplitHeadsign = headsign.split("\\|");
    	
    	
    	String aReturn = "";
    	if (aSplitHeadsign.length<2)
    		aReturn = headsign;
    	else {
	    	// "12|  Centre" gives "  Centre" here, and "Centre" after the loop.
	    	aReturn = aSplitHeadsign[1];
	    	
	    	// Only spaces are stripped. The isEmpty check stops charAt failing when the part is
	    	// all spaces.
	    	while (!aReturn.isEmpty() && aReturn.charAt(0) == ' ') {
	    		aReturn = aReturn.substring(1);
	    	}
    	}
    	return aReturn;
    }
	
}
