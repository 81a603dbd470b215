/*
 * Groups the picks stored for one date value, starting with an empty list.
 */
package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;
import java.util.ArrayList;

public class OfflinePicks implements Serializable{
	public long date;
	public ArrayList<Pick> picks = new ArrayList<Pick>();
}
