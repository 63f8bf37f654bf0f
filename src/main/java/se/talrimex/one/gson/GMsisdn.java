/*
 * Gson model of a phone number and its owner's first and last name. Only the number has a getter;
 * the names appear only in toString.
 */
package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

public class GMsisdn {
	
	@SerializedName("msisdn")
    private String msisdn = null;
	
	@SerializedName("firstName")
    private String firstName = null;
	
	@SerializedName("lastName")
    private String lastName = null;

	/** Returns the MSISDN */
	public String getNumber() {
		
		return msisdn;
	}
	
	

	@Override
	public String toString() {
		return "GMsisdn [msisdn=" + msisdn + ", firstName=" + firstName + ", lastName=" + lastName + "]";
	}

}
