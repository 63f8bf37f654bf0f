/*
 * One diversion target: its id, description, actual destination and whether it is the default.
 * Identity is the destinationId alone: equals and hashCode ignore the other fields, and
 * GDiversion.toJson sends only that id.
 */
package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

public class GDestination {
	@SerializedName("defaultDestination")
	public boolean defaultDestination = false;
	/**
	 * The JSON "description" is held under the name label.
	 */
	@SerializedName("description")
	public String label = null;
	@SerializedName("actualDestination")
	public String actualDestination = null;
	@SerializedName("destinationId")
	public String id = null;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GDestination other = (GDestination) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		}
		else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "GDestination [defaultDestination="
				+ this.defaultDestination + ", description=" + this.label
				+ ", actualDestination=" + this.actualDestination
				+ ", destinationId=" + this.id + "]";
	}
}
