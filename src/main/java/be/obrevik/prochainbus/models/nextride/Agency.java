/*
 * Holds an agency's id and name, set either from two raw strings or by copying both fields from
 * another Agency.
 */
package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;

public class Agency implements Serializable{
	public Agency(String _id, String _Name){
		setId(_id);
		setProviderName(_Name);
	}
	
	/**
	 * Copies field by field through the other Agency's getters, so a null argument throws.
	 */
	public Agency(Agency _prov){
		setId(_prov.getId());
		setProviderName(_prov.getProviderName());
	}
	

	private String agency_id;
	private String agency_name;
	
	
	public String getId() {
		return agency_id;
	}
	public void setId(String mId) {
		this.agency_id = mId;
	}
	public String getProviderName() {
		return agency_name;
	}
	public void setProviderName(String mProviderName) {
		this.agency_name = mProviderName;
	}
}
