/*
 * Represents a conference: its overall state and the calls in it. getConferenceTime computes the
 * earliest start among the conference legs the same way as GCallsResponse, skipping unparseable
 * times. toString appends the text of every call.
 */
package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import se.talrimex.one.utils.time.ISO8601DateParser;

public class GConferencesResponse {
    /**
     * Defines the call state.
     */
    public static enum State {
        /**
         * JSON values "Active", "Held", "Idle" and "Released" map to these constants.
         */
        @SerializedName("Active") ACTIVE,
        @SerializedName("Held") HELD,
        @SerializedName("Idle") IDLE,
        @SerializedName("Released") RELEASED
    }

    @SerializedName("state")
    private State mState = null;

    @SerializedName("calls")
    private ArrayList<GCallsDetail> mCalls = null;

    public State getState() {
        return mState;
    }

    public List<GCallsDetail> getCalls() {
        return mCalls;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("GConferencesDetail {");
        builder.append("state=" + mState + ", ");
        // Calls are appended back to back with no separator.
        for (GCallsDetail call : mCalls) {
            builder.append(call.toString());
        }
        builder.append("}");

        return builder.toString();
    }
    public long getConferenceTime() {
        // Long.MAX_VALUE means no conference leg had a parseable start time.
        long minStartTime = Long.MAX_VALUE;

        for (GCallsDetail details : mCalls) {
            if(details.getConferenceCall()) {
                try {
                    long callStartTime = ISO8601DateParser.parse(details.getStartTime()).getTime();

                    if(callStartTime < minStartTime) {
                        minStartTime = callStartTime;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }

        return minStartTime;
    }

}
