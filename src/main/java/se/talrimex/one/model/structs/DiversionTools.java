/*
 * Derives the current diversion state from a contact's diversion list. Active entries are filtered
 * out and sorted by start time, and getActiveDiversion takes the earliest. getDiversionStatus
 * builds a DiversionStatus from the active set, widens its end time with overlapping entries, and
 * finally formats that end time for display.
 */
package se.talrimex.one.model.structs;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import se.talrimex.one.R;
import se.talrimex.one.utils.time.TimeFormatter;

public class DiversionTools {

    public static Diversion getActiveDiversion(ArrayList<Diversion> divList) {
        ArrayList<Diversion> activeDivs = getActiveDiversions(divList);
        if (activeDivs.size() > 0) {
            return activeDivs.get(0);
        }

        return null;
    }

    /**
     * Never returns null: a null input gives an empty list. Entries with a start time of -1 sort
     * ahead of any real start.
     */
    private static ArrayList<Diversion> getActiveDiversions(ArrayList<Diversion> divList) {
        ArrayList<Diversion> newList = new ArrayList<>();

        if (divList != null) {
            for (Diversion div : divList) {
                if (div.active) {
                    newList.add(div);
                }
            }
        }

        // sort by start time
        Collections.sort(newList, new Comparator<Diversion>() {
            @Override
            public int compare(Diversion lhs, Diversion rhs) {
                return Long.valueOf(lhs.startTime).compareTo(rhs.startTime);
            }
        });

        return newList;
    }

    public static DiversionStatus getDiversionStatus(Context context,
                                                     ArrayList<Diversion> divList) {

        DiversionStatus divStatus = null;

        ArrayList<Diversion> activeDivs = getActiveDiversions(divList);

        // With no context or no active diversion the result stays null, and every later step is
        // skipped.
        if (context != null && activeDivs.size() != 0) {

            if (activeDivs.size() == 1) {
                Diversion activeDiv = activeDivs.get(0);

                divStatus = new DiversionStatus();

                divStatus.reason = activeDiv.mReason.message;
                divStatus.endTime = activeDiv.endTime;
                divStatus.divertTo = activeDiv.mDestination.desc;
            } else {
                divStatus = new DiversionStatus();
                divStatus.reason = context.getString(R.string.status_busy);

                // Keeps the diversion with the latest end, starting from -1. For active diversions
                // ending at 100 and 200, endTime becomes 200 and divertTo takes the second one's
                // destination; if every end is -1, divertTo stays "".
                for (Diversion div : activeDivs) {
                    if (div.endTime > divStatus.endTime) {
                        divStatus.endTime = div.endTime;
                        divStatus.divertTo = div.mDestination.desc;
                    }
                }
            }
        }

        if (divStatus != null) {
            Diversion activeDiv = getActiveDiversion(divList);

            if (activeDiv != null && divList != null) {
                // Iterates the full list, so inactive diversions can also extend the end time; the
                // earliest active one is skipped by identity. With an end of 100 and a candidate
                // that starts at 50 and ends at 300, endTime becomes 300.
                for (Diversion candidate : divList) {

                    // any other diversion starting before the current end time extends the
                    // end time if it lasts longer, and marks the status as busy
                    if (candidate != activeDiv && candidate.startTime <= divStatus.endTime) {
                        if (divStatus.endTime < candidate.endTime) {
                            divStatus.endTime = candidate.endTime;
                        }
                        divStatus.reason = context.getString(R.string.status_busy);
                        Log.d("Telenor One", "Candidate : " + "WTF");
                    }
                }
            }
        }

        if (divStatus != null) {
            divStatus.endTimeString = TimeFormatter.toEndTime(context, divStatus.endTime);
        }
        return divStatus;
    }
}
