/*
 * Holds a partner's name and logo URL as public fields.
 */
package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;

public class Partner implements Serializable {
	public String name;
	public String logo_url;
}
