/*
 * Top-level contact result: the "items" array as a list of contacts.
 */
package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GContactResponse {
	@SerializedName("items")
	public ArrayList<GContact> contacts = null;
}
