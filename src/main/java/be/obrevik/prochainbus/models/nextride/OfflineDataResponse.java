/*
 * Holds the list of offline pick responses, which starts as an empty list.
 */
package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;
import java.util.ArrayList;

public class OfflineDataResponse implements Serializable{
	 public ArrayList<OfflinePicksResponse> offlineDatas = new ArrayList<OfflinePicksResponse>();
}
