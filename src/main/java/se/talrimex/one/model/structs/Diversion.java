/*
 * Represents one call diversion: a destination, a reason, a message, an active flag, and start and
 * end times in epoch milliseconds. It is built from a server JSON object or a GDiversion and can
 * pass between Android components as a Parcelable, carrying its Reason and Destination as nested
 * parcelables. Times that are absent or fail to parse as ISO 8601 stay at -1, and DiversionTools
 * relies on that value when sorting and comparing.
 */
package se.talrimex.one.model.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import se.talrimex.one.gson.GDiversion;
import se.talrimex.one.utils.time.ISO8601DateParser;

public class Diversion implements Parcelable {
    public boolean active = false;
    public String id;
    public String message;

    public Destination mDestination;

    public Reason mReason;
    /**
     * Epoch milliseconds, or -1 when no time was given or it could not be parsed.
     */
    public long startTime;
    public long endTime;

    /**
     * Reads in the exact order writeToParcel writes: id, message, start, end, reason, destination,
     * then the active flag as a byte.
     */
    private Diversion(Parcel parcel) {
        id = parcel.readString();
        message = parcel.readString();
        startTime = parcel.readLong();
        endTime = parcel.readLong();
        mReason = parcel.readParcelable(Reason.class.getClassLoader());
        mDestination = parcel.readParcelable(Destination.class.getClassLoader());
        active = parcel.readByte() != 0;
    }

    /**
     * "active" and "id" are optional and default to false and null. "message", "destination" and
     * "reason" are read with getters that throw JSONException if the key is absent.
     */
    public Diversion(JSONObject json) throws JSONException {

        if (json.has("active")) {
            active = json.getBoolean("active");
        } else {
            active = false;
        }
        if (json.has("id")) {
            id = json.getString("id");
        } else {
            id = null;
        }
        message = json.getString("message");

        mDestination = new Destination(json.getJSONObject("destination"));

        mReason = new Reason(json.getJSONObject("reason"));
        startTime = -1;
        if (json.has("start")) {
            try {
                Date startDate = ISO8601DateParser.parse(json.getString("start"));
                startTime = startDate.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        endTime = -1;
        if (json.has("end")) {
            try {
                Date endDate = ISO8601DateParser.parse(json.getString("end"));
                endTime = endDate.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public Diversion(GDiversion gDiversion) {
        this.active = gDiversion.isActive;
        // Concatenating with an empty string turns the id into its text form, since this class
        // keeps ids as strings.
        this.id = gDiversion.id + "";
        this.message = gDiversion.message;
        mDestination = new Destination(gDiversion.destination);

        mReason = new Reason(gDiversion.reason);

        startTime = -1;
        if (gDiversion.startTime != null) {
            try {
                Date startDate = ISO8601DateParser.parse(gDiversion.startTime);
                startTime = startDate.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        endTime = -1;
        if (gDiversion.endTime != null) {
            try {
                Date endDate = ISO8601DateParser.parse(gDiversion.endTime);
                endTime = endDate.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override public String toString() {
        return "Diversion [mDestination=" + mDestination + ", mReason=" + mReason + ", id=" + id
               + ", message=" + message + ", startTime=" + startTime + ", endTime=" + endTime +
               "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(message);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeParcelable(mReason, flags);
        dest.writeParcelable(mDestination, flags);
        // The flag is stored as a byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte((byte) (active ? 1 : 0));
    }

    public static final Parcelable.Creator<Diversion> CREATOR =
            new Creator<Diversion>() {
                @Override
                public Diversion createFromParcel(Parcel parcel) {
                    return new Diversion(parcel);
                }

                @Override
                public Diversion[] newArray(int i) {
                    return new Diversion[i];
                }
            };

}
