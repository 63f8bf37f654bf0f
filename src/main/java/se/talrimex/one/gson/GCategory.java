/*
 * One named group of key/value entries, read from "category" and "entry"; GContact searches these
 * groups for a title.
 */
package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GCategory {
	@SerializedName("category")
	String name = null;

	@SerializedName("entry")
	ArrayList<GCategoryEntry> entries = null;

	@Override
	public String toString() {
		return "GCategory [name=" + name + ", entries=" + entries + "]";
	}
}
