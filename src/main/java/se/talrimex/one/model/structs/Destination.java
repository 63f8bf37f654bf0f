/*
 * Holds one diversion target, built from a server JSON object or a GDestination and passed between
 * Android components as a Parcelable. The JSON constructor and toJson use the same keys, so a
 * destination can be read and written back. Equality and hashing use only id, so two destinations
 * with the same id but different descriptions count as equal.
 */
package se.talrimex.one.model.structs;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import se.talrimex.one.gson.GDestination;

public class Destination implements Parcelable {
    public String id;
    public String desc;
    public String actual;
    // boolean stored as int: 1 = default destination, 0 = not
    public int defaultDestination;

    public JSONObject toJson() throws JSONException {
        JSONObject jso = new JSONObject();
        jso.put("destinationId", id);
        jso.put("description", desc);
        jso.put("actualDestination", actual);
        // The int flag goes back out as a JSON boolean: 1 becomes true and any other value becomes
        // false.
        jso.put("defaultDestination", defaultDestination == 1);
        return jso;
    }

    /**
     * isNull is true for a missing key as well as for a JSON null, so actual falls back to "" and
     * defaultDestination to 0 in both cases; destinationId and description are required and throw
     * if absent.
     */
    public Destination(JSONObject jso) throws JSONException {
        id = jso.getString("destinationId");
        desc = jso.getString("description");
        actual = "";
        if (!jso.isNull("actualDestination")) {
            actual = jso.getString("actualDestination");
        }
        defaultDestination = 0;
        if (!jso.isNull("defaultDestination")) {
            defaultDestination = jso.getBoolean("defaultDestination") ? 1 : 0;
        }
    }

    /**
     * The GDestination label becomes desc; a null actualDestination is replaced by "", as in the
     * JSON path.
     */
    public Destination(GDestination gDestination) {
        this.id = gDestination.id;
        this.desc = gDestination.label;
        this.actual = "";
        if (gDestination.actualDestination != null) {
            this.actual = gDestination.actualDestination;
        }
        this.defaultDestination = gDestination.defaultDestination ? 1 : 0;

    }

    /**
     * Must read fields in the same order writeToParcel writes them: id, desc, actual,
     * defaultDestination.
     */
    private Destination(Parcel parcel) {
        id = parcel.readString();
        desc = parcel.readString();
        actual = parcel.readString();
        defaultDestination = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(desc);
        dest.writeString(actual);
        dest.writeInt(defaultDestination);
    }

    public static final Parcelable.Creator<Destination> CREATOR =
            new Creator<Destination>() {
                @Override
                public Destination createFromParcel(Parcel parcel) {
                    return new Destination(parcel);
                }

                @Override
                public Destination[] newArray(int i) {
                    return new Destination[i];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Destination [id=" + id + ", desc=" + desc + ", actual=" + actual
               + ", defaultDestination=" + defaultDestination + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        Destination other = (Destination) obj;
        if (id == null) {
            if (other.id != null) return false;
        } else if (!id.equals(other.id)) return false;
        return true;
    }
}
