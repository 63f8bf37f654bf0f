/*
 * Checks, in a Robolectric run, that opening the home screen sends analytics hits for the screen
 * view and for the successful request with its timing, and that the call lands in the traffic log.
 * It then makes the server refuse a refresh and checks for the failure event, the failure timing
 * and a failed traffic-log row carrying the API error code. find searches the Tracker's recorded
 * hits, and logged scans a traffic-log cursor for a row at or after a start time.
 */
package se.talrimex.one.analytics;

import android.database.Cursor;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import se.talrimex.one.AppHost;
import se.talrimex.one.R;
import se.talrimex.one.db.traffic.TrafficDbHelper;
import se.talrimex.one.homescreen.Hub2;
import se.talrimex.one.homescreen.HubFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void screensAndRequestsReachAnalyticsAndTheTrafficLog() {
        // Clearing the recorded hits first keeps hits left by earlier tests from satisfying find.
        Tracker.clearSentHits();
        // Rows stamped before this moment are ignored by logged, so older traffic-log rows cannot
        // pass the check.
        long since = System.currentTimeMillis();
        AppHost host = new AppHost();
        Hub2 hub = HubFlow.openHub(host);
        host.waitFor(() -> find("event", "api_request_ok", "action", "one/get") != null);
        assertEquals("view", find("event", "homescreen", "action", "view").get("action"));
        Map<String, String> timing = find("timing", "api_request_ok", "variable", "one/get");
        // The timing value is parsed as a long, and any negative duration fails the test.
        assertTrue(Long.parseLong(timing.get("value")) >= 0);
        // The call is in the traffic log that the feedback report is made from.
        String one = AppHost.server().getBaseUrl() + "users/default/46701234567/one";
        host.waitFor(() -> logged(TrafficDbHelper.getLatestSuccessful(hub, 30), since, "uri", one));

        // The server refuses the home screen's data: a failed request with the API's error code.
        AppHost.server().edit(state -> state.getAsJsonObject("users").getAsJsonObject(AppHost.USER)
                .add("claims", new JsonArray()));
        // A second start time, so only a row written by the refused refresh counts, not the
        // earlier successful call.
        long refused = System.currentTimeMillis();
        hub.findViewById(R.id.menu_refresh).performClick();
        host.waitFor(() -> find("event", "api_request_fail", "label", "APP-API ErrorCode:403, ErrorDescription:"
                + "The number 46701234567 is not claimed by this user") != null);
        assertEquals("one/get", find("timing", "api_request_fail", "variable", "one/get").get("variable"));
        host.waitFor(() -> logged(TrafficDbHelper.getLatestUnsuccessful(hub, 30), refused, "data", "APP-API ErrorCode:403"));
    }

    /**
     * Returns a copy of the first recorded hit whose type and category match and whose given key
     * holds the value, or null when none does; the waits loop on that null. Example:
     * find("timing", "api_request_ok", "variable", "one/get") needs type timing, category
     * api_request_ok and variable one/get.
     */
    private static Map<String, String> find(String type, String category, String key, String value) {
        for (Map<String, String> hit : Tracker.getSentHits()) {
            if (type.equals(hit.get("type")) && category.equals(hit.get("category")) && value.equals(hit.get(key))) {
                return new HashMap<>(hit);
            }
        }
        return null;
    }

    /** Whether the log has a row from this time on whose column starts with the text. */
    private static boolean logged(Cursor cursor, long since, String column, String text) {
        // Rows count only if their timestamp is at or after since and the chosen column starts
        // with the text, so a longer error description still matches its code prefix.
        try {
            while (cursor.moveToNext()) {
                if (cursor.getLong(cursor.getColumnIndex("timestamp")) >= since
                        && cursor.getString(cursor.getColumnIndex(column)).startsWith(text)) {
                    return true;
                }
            }
            return false;
        } finally {
            // The finally closes the cursor on both the early true return and the exhausted false
            // return.
            cursor.close();
        }
    }
}
