package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

public class GDuration
{
	@SerializedName("id")
	public int id = -1;
	@SerializedName("description")
	public String label = null;

	@Override
	public String toString() {
		return "GDuration [id=" + id + ", description=" + label + "]";
	}

	// Equal on id, so that indexOf finds a duration in a freshly parsed model
	@Override
	public int hashCode()
	{
		return 31 + id;
	}

	@Override
	public boolean equals( Object obj )
	{
		if (this == obj)
			return true;

		if (obj == null || getClass() != obj.getClass())
			return false;

		return id == ((GDuration) obj).id;
	}
}
