/*
 * Models one call diversion: its reason, destination, message, active flag, and start and end
 * times kept as ISO 8601 strings. The strings are the stored state. Getters parse them to epoch
 * milliseconds and return -1 on a parse failure. TimeWrappers let the UI edit the times and write
 * back on commit, keeping the start no later than the end. toJson builds the request body, and
 * createFromReason builds a new, inactive diversion starting now.
 */
package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import se.talrimex.one.model.structs.Diversion;
import se.talrimex.one.utils.time.ISO8601DateParser;
import se.talrimex.one.utils.time.TimeWrapper;

public class GDiversion {
    @SerializedName("id")
    public int id = -1;
    @SerializedName("start")
    public String startTime = null;
    @SerializedName("end")
    public String endTime = null;
    @SerializedName("active")
    public boolean isActive = false;
    @SerializedName("message")
    public String message = null;
    @SerializedName("reason")
    public GReason reason = null;
    @SerializedName("destination")
    public GDestination destination = null;

    /**
     * Lazily parsed copies of the times, where -1 means not parsed yet; transient, so Gson skips
     * them.
     */
    private transient long startTimeCache = -1;
    private transient long endTimeCache = -1;

    public static Diversion convertGDiversionToOldFormat(GDiversion original) {
        return new Diversion(original);
    }

    long getAlgorithmEndTime() {

        // A failed parse leaves the cache at -1, so the next call tries again. Once filled, the
        // cache is not updated by later changes to endTime.
        if (endTimeCache == -1) {
            try {
                endTimeCache = ISO8601DateParser.parse(endTime).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return endTimeCache;
    }

    long getAlgorithmStartTime() {

        if (startTimeCache == -1) {
            try {
                startTimeCache = ISO8601DateParser.parse(startTime).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return startTimeCache;
    }

    /**
     * Unlike the cached variant, this parses on every call, so it reflects the current string.
     */
    public long getStartTime() {
        long res;

        try {
            res = ISO8601DateParser.parse(startTime).getTime();
        } catch (ParseException e) {
            res = -1;
            e.printStackTrace();
        }

        return res;
    }

    public long getEndTime() {
        long res;

        try {
            res = ISO8601DateParser.parse(endTime).getTime();
        } catch (ParseException e) {
            res = -1;
            e.printStackTrace();
        }

        return res;
    }

    public void setEndTimeUTC(long time) {
        // The seconds field is set to zero before the date is formatted into endTime.
        Date date = new Date(time);
        date.setSeconds(0);
        endTime = ISO8601DateParser.toString(date);
    }

    public TimeWrapper getStartTimeWrapper() {

        long time;

        try {
            time = ISO8601DateParser.parse(startTime).getTime();
        } catch (ParseException e) {
            time = -1;
            e.printStackTrace();
        }

        // The wrapper gets -1 when startTime does not parse.
        TimeWrapper wrapper = new TimeWrapper(time);
        wrapper.setOnCommitListener(new TimeWrapper.OnCommitListener() {

            @Override
            public void onCommit(Date date) {

                long startTime = date.getTime(), endTime;
                try {
                    // With no end set, the new date itself is parsed, so end equals start and the
                    // check below leaves endTime null. A parse failure gives 0, which is below any
                    // later start, so the start is copied into endTime.
                    endTime = ISO8601DateParser.parse(GDiversion.this.endTime != null ? GDiversion.this.endTime : ISO8601DateParser
                            .toString(date)).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                    endTime = 0;
                }

                GDiversion.this.startTime = ISO8601DateParser.toString(date);

                // Pushes the end forward to the new start so the range never runs backwards, e.g.
                // an end of 10:00 and a new start of 11:00 set the end to 11:00.
                if (endTime < startTime) {
                    GDiversion.this.endTime = ISO8601DateParser.toString(date);
                }
            }
        });

        return wrapper;
    }

    public TimeWrapper getEndTimeWrapper() {

        long time;

        // An open-ended diversion gives the wrapper -1 instead of a time.
        if (hasEndDate()) {
            try {
                time = ISO8601DateParser.parse(endTime).getTime();
            } catch (ParseException e) {
                time = -1;
                e.printStackTrace();
            }
        }
        else {
            time = -1;
        }

        TimeWrapper wrapper = new TimeWrapper(time);
        wrapper.setOnCommitListener(new TimeWrapper.OnCommitListener() {

            @Override
            public void onCommit(Date date) {

                long endTime = date.getTime(), startTime;
                try {
                    startTime = ISO8601DateParser.parse(GDiversion.this.startTime).getTime();
                } catch (ParseException e) {
                    // With an unparseable start, 0 is used, so the start is left as it is for any
                    // end date after the epoch.
                    startTime = 0;
                    e.printStackTrace();
                }

                GDiversion.this.endTime = ISO8601DateParser.toString(date);

                // Pulls the start back to the new end when the end is moved before it.
                if (endTime < startTime) {
                    GDiversion.this.startTime = ISO8601DateParser.toString(date);
                }
            }
        });

        return wrapper;
    }

    public static String toJson(GDiversion input, boolean removeEndTime) {
        String res = null;
        try {
            JSONObject jdiversion = new JSONObject();
            JSONObject jreason = new JSONObject();
            JSONObject jdestination = new JSONObject();

            jdiversion.put("start", input.startTime);
            // The end is left out when it is unset or when removeEndTime is true.
            if (input.endTime != null && !removeEndTime) {
                jdiversion.put("end", input.endTime);
            }

            // Reason and destination are sent as objects holding only their ids; the reason is
            // always included, the destination only when it is set.
            jreason.put("id", input.reason.id);
            jdiversion.put("reason", jreason);
            if (input.message != null) {
                jdiversion.put("message", input.message);
            }

            if (input.destination != null) {
                jdestination.put("destinationId", input.destination.id);
                jdiversion.put("destination", jdestination);
            }

            res = jdiversion.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null if building the JSON failed.
        return res;
    }

    public static GDiversion createFromReason(GDiversionDataModel destinationsModel, GReason reason) {
        GDiversion res = new GDiversion();

        // Starts at the current time with the model's default destination and the reason's default
        // end, and is not yet active.
        res.reason = reason;
        res.destination = destinationsModel.getDefaultDestination();
        res.startTime = ISO8601DateParser.toString(new Date(System.currentTimeMillis()));
        res.endTime = reason.defaultEnd;
        res.isActive = false;
        res.message = null;

        return res;
    }

    @Override
    public String toString() {
        return "GDiversion [id=" + id + ", startTime=" + startTime + ", endTime=" + endTime + ", isActive=" + isActive + ", message="
                + message + ", reason=" + reason + ", destination=" + destination + "]";
    }

    public boolean hasEndDate() {
        return endTime != null;
    }
}
