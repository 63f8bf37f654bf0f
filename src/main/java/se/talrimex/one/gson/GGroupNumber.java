package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

/* A group number as listed for the user: id, name and number, ordered by name */
public class GGroupNumber implements Comparable<GGroupNumber> {

	@SerializedName("id")
	protected String id;

	@SerializedName("name")
	protected String name;

	@SerializedName("number")
	protected String number;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	@Override
	public int compareTo(GGroupNumber another) {
		return name.compareTo(another.name);
	}

	@Override
	public String toString() {
		return "GGroupNumber [ id:" + id + " name:" + name + " number: " + number + "]";
	}
}
