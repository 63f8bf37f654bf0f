/*
 * Describes one call from a calls response: its id, state, other party's number, start time string
 * and whether it belongs to a conference. The fields are filled from JSON and read through
 * getters. GCallsResponse and GConferencesResponse use the conference flag and the start time.
 */
package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

public class GCallsDetail {
    /**
     * Defines the call state.
     */
    public static enum State {
        /**
         * JSON values "Active", "Held" and "Alerting" map to these constants.
         */
        @SerializedName("Active") ACTIVE,
        @SerializedName("Held") HELD,
        @SerializedName("Alerting") ALERTING
    }

    @SerializedName("conferenceCall")
    private boolean mConferenceCall = false;

    @SerializedName("id")
    private String mId = null;

    @SerializedName("state")
    private State mState = null;

    @SerializedName("msisdn")
    private String mMsisdn = null;

    /**
     * Kept as text; callers parse it with ISO8601DateParser.
     */
    @SerializedName("startTime")
    private String mStartTime = null;

    public boolean getConferenceCall() {
        return mConferenceCall;
    }

    public String getId() {
        return mId;
    }

    public State getState() {
        return mState;
    }

    public String getMsisdn() {
        return mMsisdn;
    }

    public String getStartTime() {
        return mStartTime;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("GCallsDetail {");
        builder.append("conferenceCall=" + mConferenceCall + ", ");
        builder.append("id=" + mId + ", ");
        builder.append("state=" + mState + ", ");
        builder.append("msisdn=" + mMsisdn + ", ");
        builder.append("startTime=" + mStartTime + "}");

        return builder.toString();
    }
}
