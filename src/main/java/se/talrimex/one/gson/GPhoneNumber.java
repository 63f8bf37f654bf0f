/*
 * Gson model of a phone number and its type, both public fields read directly.
 */
package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

public class GPhoneNumber {
	
	@SerializedName("number")
    public String number;
	
	@SerializedName("type")
    public String type = null;
	

	

	@Override
	public String toString() {
		return "GPhoneNumber [number=" + number + ", type=" + type + "]";
	}

}
