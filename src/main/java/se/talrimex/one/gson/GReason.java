/*
 * Gson model of a diversion reason with a default end and a label read from the "reason" key.
 * Equality and hashing use only the numeric id, so two reasons with different labels but the same
 * id are treated as one, in sets and in list lookups alike.
 */
package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

public class GReason
{
	@SerializedName("id")
	public int id = -1;
	@SerializedName("defaultEnd") 
	public String defaultEnd = null;
	@SerializedName("reason")
	public String label = null;
	
	@Override
	public String toString() {
		return "GReason [id=" + id + ", defaultEnd=" + defaultEnd + ", reason=" + label + "]";
	}

	
	// Allow for using this instance in a set or hashmap in a sane way
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Gives 31 + id, so id 5 hashes to 36 and the default id -1 hashes to 30.
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        // Requires the exact same class, so an instance of a subclass is never equal to a GReason.
        if (getClass() != obj.getClass())
            return false;

        GReason other = ( GReason ) obj;
        if (id != other.id)
            return false;

        return true;
    }
}
