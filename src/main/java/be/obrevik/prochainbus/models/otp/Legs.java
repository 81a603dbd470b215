/*
 * Serializable container of Leg objects. addLeg appends them in call order, and toString prints
 * the list inside "Legs [legs=...]" using each Leg's toString.
 */
package be.obrevik.prochainbus.models.otp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Legs implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public void addLeg(Leg aLeg) {
		this.leg.add(aLeg);
	}

	public List<Leg> leg = new ArrayList<>();

	@Override
	public String toString() {
		return "Legs [legs=" + leg + "]";
	}
	
 


}
