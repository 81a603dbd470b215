/*
 * Holds a partner post: its partner, duration, title, and a read link with its text.
 */
package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;

public class PartnerPost implements Serializable{

		public Partner partner;
		public int duration;
		public String read_link;
		public String read_link_text;
		public String title;
}
