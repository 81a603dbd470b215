/*
 * Deprecated serializable wrapper around a public list of Place objects named stop.
 */
package be.obrevik.prochainbus.models.otp;

import java.io.Serializable;
import java.util.List;

@Deprecated
public class IntermediateStops  implements Serializable{
	private static final long serialVersionUID = 1L;

	public List<Place> stop;
}
