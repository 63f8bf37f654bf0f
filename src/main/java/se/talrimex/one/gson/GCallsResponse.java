/*
 * Wraps the list of current calls and works out from it what the call-handling view should show.
 * getDisplayMode classifies the list by its total count and by how many calls are conference legs.
 * getConferenceTime finds the earliest conference start, and getPlusOne picks the call outside the
 * conference. Every method walks mCalls.
 */
package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import se.talrimex.one.utils.time.ISO8601DateParser;
import se.talrimex.one.views.CallHandlingView;

public class GCallsResponse {
    @SerializedName("calls")
    private ArrayList<GCallsDetail> mCalls = null;

    public List<GCallsDetail> getCalls() {
        return mCalls;
    }

    public CallHandlingView.DisplayMode getDisplayMode() {
        int count = mCalls.size();
        int conferenceCount = 0;

        for (GCallsDetail details : mCalls) {
            if(details.getConferenceCall()) {
                conferenceCount++;
            }
        }

        // E.g. 2 calls with no conference legs give TWO; 3 calls that are all conference legs give
        // CONFERENCE; 3 calls with 2 conference legs, or 2 calls with 1, give CONFERENCE_PLUS_ONE;
        // a single conference call gives CONFERENCE.
        if (count == 0) {
            return CallHandlingView.DisplayMode.ZERO;
        }
        else if (count == 1 && conferenceCount == 0) {
            return CallHandlingView.DisplayMode.ONE;
        }
        else if (count == 2 && conferenceCount == 0) {
            return CallHandlingView.DisplayMode.TWO;
        }
        else if (count == conferenceCount) {
            return CallHandlingView.DisplayMode.CONFERENCE;
        }
        else if (count != conferenceCount) {
            return CallHandlingView.DisplayMode.CONFERENCE_PLUS_ONE;
        }

        return null;
    }

    public long getConferenceTime() {
        // Stays Long.MAX_VALUE when there are no conference calls or none of their start times
        // parse.
        long minStartTime = Long.MAX_VALUE;

        for (GCallsDetail details : mCalls) {
            if(details.getConferenceCall()) {
                // A start time that fails to parse is skipped rather than counted as zero.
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

    public GCallsDetail getPlusOne() {
        // Returns the first non-conference call, or null if every call is in the conference.
        for (GCallsDetail details : mCalls) {
            if(!details.getConferenceCall()) {
                return details;
            }
        }

        return null;
    }

    public boolean containsThisCallId(String id) {

        for(GCallsDetail call:mCalls) {
            if(call.getId().equals(id)) {
                return true;
            }
        }

        return false;
    }
}
