/*
 * Describes why a diversion applies, with a numeric id, a message and an optional default end time
 * in epoch milliseconds. It is built from server JSON or a GReason, written back to JSON with
 * toJsonObject, and passed between components as a Parcelable. Equality and hashing use only id.
 */
package se.talrimex.one.model.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import se.talrimex.one.gson.GReason;
import se.talrimex.one.utils.time.ISO8601DateParser;
import se.talrimex.one.utils.time.TimeFormatter;

public class Reason implements Parcelable {
    public int id;
    public String message;

    @Override
    public String toString() {
        return "Reason [message=" + message + ", id=" + id + ", endTimeUTC=" + endTimeUTC + "]";
    }

    /**
     * -1 when no default end was given or the text could not be parsed.
     */
    long endTimeUTC;

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jso = new JSONObject();
        jso.put("id", id);
        jso.put("reason", message);
        // An unset end of -1 is written as a fixed timestamp constant, so "defaultEnd" always
        // holds a formatted date. The message goes under "reason", which matches what the JSON
        // constructor reads.
        jso.put("defaultEnd", (endTimeUTC == -1
                ? TimeFormatter.millisToISO8601FormattedString(253370761200000L)
                : TimeFormatter.millisToISO8601FormattedString(endTimeUTC)));
        return jso;
    }

    public Reason(JSONObject jso) throws JSONException {
        id = jso.getInt("id");
        message = jso.getString("reason");
        endTimeUTC = -1;
        // isNull covers both a missing key and a JSON null, and in either case endTimeUTC stays at
        // -1.
        if (!jso.isNull("defaultEnd")) {
            endTimeUTC = convertTime(jso.getString("defaultEnd"));
        }
    }

    public Reason(GReason gReason) {
        this.id = gReason.id;
        this.message = gReason.label;
        this.endTimeUTC = -1;
        if (gReason.defaultEnd != null) {
            this.endTimeUTC = convertTime(gReason.defaultEnd);
        }
    }

    /**
     * Returns the parsed time in milliseconds, or -1 when parsing throws a ParseException or a
     * StringIndexOutOfBoundsException, so those failures do not reach the constructors.
     */
    public long convertTime(String isoTime) {
        long time = -1;
        try {
            Date d = ISO8601DateParser.parse(isoTime);
            time = d.getTime();
        } catch (ParseException | StringIndexOutOfBoundsException ignored) {
        }
        return time;
    }

    /**
     * Reads id, message and end time in the order writeToParcel writes them.
     */
    private Reason(Parcel parcel) {
        this.id = parcel.readInt();
        this.message = parcel.readString();
        this.endTimeUTC = parcel.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(message);
        dest.writeLong(endTimeUTC);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        Reason other = (Reason) obj;
        if (id != other.id) return false;
        return true;
    }

    public static final Parcelable.Creator<Reason> CREATOR =
            new Creator<Reason>() {
                @Override
                public Reason createFromParcel(Parcel parcel) {
                    return new Reason(parcel);
                }

                @Override
                public Reason[] newArray(int i) {
                    return new Reason[i];
                }
            };
}
