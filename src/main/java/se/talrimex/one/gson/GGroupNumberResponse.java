/*
 * Gson model whose "groupnumber" array becomes the list of group numbers; the list is null when
 * that key is missing.
 */
package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GGroupNumberResponse {
	
	@SerializedName("groupnumber")
	private List<GGroupNumber> groupnumbers = null;

	public List<GGroupNumber> getGroupnumbers() {
		return groupnumbers;
	}
}
