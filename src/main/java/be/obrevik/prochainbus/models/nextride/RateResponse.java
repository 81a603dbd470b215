/*
 * Holds a rating response, which carries only an error string.
 */
package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;

public class RateResponse implements Serializable {
	public String error;
}
