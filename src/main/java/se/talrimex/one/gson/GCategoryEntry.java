/*
 * A single key/value pair inside a GCategory, both read as plain strings.
 */
package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

public class GCategoryEntry {
	@SerializedName("key")
	public String key = null;

	@SerializedName("value")
	public String value = null;

	@Override
	public String toString() {
		return "GCategoryEntry [key=" + key + ", value=" + value + "]";
	}
}
