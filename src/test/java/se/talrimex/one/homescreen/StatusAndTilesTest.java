/*
 * Checks the home screen against server state. Each case edits the signed-in number's entry in the
 * fake server, either its diversions or which services are allowed, then taps the toolbar's
 * refresh action and reads the status card lines or the tile titles. Both tests open the home
 * screen from scratch through HubFlow.openHub, so the first shown state is whatever the server
 * starts with.
 */
package se.talrimex.one.homescreen;

import android.support.v7.widget.Toolbar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import se.talrimex.one.AppHost;
import se.talrimex.one.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the home screen's status card and tiles rest on, each case loaded from the server by
 * a refresh as the user does it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class StatusAndTilesTest {

    /**
     * One minute in milliseconds; diversion times are built as offsets from the test's current
     * time.
     */
    private static final long MIN = 60000L;
    /**
     * End time for a diversion with no end; the case at the second status check shows it as "Until
     * further notice" rather than as a clock time.
     */
    private static final long NO_END = 253370761200000L;

    @Test
    public void statusCardFollowsTheDiversions() {
        AppHost host = new AppHost();
        Hub2 hub = HubFlow.openHub(host);
        DateFormat time = android.text.format.DateFormat.getTimeFormat(hub);
        long now = System.currentTimeMillis();

        // With no arguments the diversions array becomes empty, which the card shows as available
        // with no end time and no destination.
        show(host, hub);
        assertStatus(hub, "Available", "", "");
        assertEquals("Mobile number", HubFlow.text(hub, R.id.statusLine4SecondTextView));
        assertEquals("Call forwarding", HubFlow.text(hub, R.id.statusLine5FirstTextView));

        show(host, hub, diversion(1, now - 10 * MIN, now + 50 * MIN, 1, "2"));
        assertStatus(hub, "Lunch", time.format(new Date(now + 50 * MIN)), "Växeln");

        show(host, hub, diversion(1, now - 10 * MIN, NO_END, 4, "1"));
        assertStatus(hub, "Sjuk", "Until further notice", "Röstbrevlåda");

        // Two at once: busy until the later end, to where the later one diverts.
        show(host, hub, diversion(1, now - 10 * MIN, now + 50 * MIN, 1, "2"),
                diversion(2, now - 5 * MIN, now + 120 * MIN, 2, "1"));
        // Both diversions have started, and the later end (+120 min) wins over +50 min. The
        // destination shown is the later one's destination "1", not the first one's "2".
        assertStatus(hub, "Busy", time.format(new Date(now + 120 * MIN)), "Röstbrevlåda");

        // A planned one that starts before the active one ends extends the busy time.
        show(host, hub, diversion(1, now - 10 * MIN, now + 50 * MIN, 1, "2"),
                diversion(2, now + 30 * MIN, now + 240 * MIN, 3, "3"));
        // The planned diversion starts at +30 min, before the active one ends at +50 min, so busy
        // runs to +240 min and shows the planned one's destination.
        assertStatus(hub, "Busy", time.format(new Date(now + 240 * MIN)), "Växeln");

        // Only planned ones: available now.
        show(host, hub, diversion(1, now + 60 * MIN, now + 600 * MIN, 3, "3"));
        // A diversion that starts in sixty minutes does not count yet, so the card falls back to
        // the available state.
        assertStatus(hub, "Available", "", "");
    }

    @Test
    public void tilesAreTheAllowedServicesInTheirOrder() {
        AppHost host = new AppHost();
        Hub2 hub = HubFlow.openHub(host);
        // The sixth tile appearing is taken as the sign that the tile grid has been built before
        // the first text is read.
        host.waitFor(() -> hub.findViewById(R.id.serviceViewItem6) != null);
        // The call history comes with phone book and diversions; caller ID is never a tile.
        assertEquals("Recent calls", HubFlow.text(hub, R.id.callHistoryHeaderTextView));

        allow(host, hub, "PHONEBOOK", "CALL_FORWARD", "IN_CALL_SERVICES", "VOICEMAIL", "EXTENDED_CLI");
        // EXTENDED_CLI is allowed yet gives no tile, so four allowed services yield four titles.
        assertEquals(Arrays.asList("Phone book", "Call forwarding", "Call handling", "Voicemail"),
                HubFlow.tileTitles(hub));
        // With CALL_FORWARD allowed and DIVERSIONS not, the call history header is gone; the next
        // case brings it back.
        assertEquals(null, HubFlow.text(hub, R.id.callHistoryHeaderTextView));
        assertEquals("Mobile number", HubFlow.text(hub, R.id.statusLine4SecondTextView));

        allow(host, hub, "PHONEBOOK", "DIVERSIONS", "VOICEMAIL", "GROUP_NUMBER_SERVICES");
        // The titles are not in the argument order (DIVERSIONS was listed before VOICEMAIL), so
        // tile order comes from the app, not from the server's flags.
        assertEquals(Arrays.asList("Phone book", "Voicemail", "Diversions", "Group numbers"), HubFlow.tileTitles(hub));
        assertEquals("Recent calls", HubFlow.text(hub, R.id.callHistoryHeaderTextView));
        assertEquals("", HubFlow.text(hub, R.id.statusLine4SecondTextView));
        assertEquals("", HubFlow.text(hub, R.id.statusLine5SecondTextView));

        allow(host, hub, "PHONEBOOK", "CALL_FORWARD", "VOICEMAIL");
        assertEquals(Arrays.asList("Phone book", "Call forwarding", "Voicemail"), HubFlow.tileTitles(hub));

        // New voicemail while the voicemail service is not allowed: no tile to badge.
        allow(host, hub, "PHONEBOOK", "CALL_FORWARD", "IN_CALL_SERVICES");
        assertEquals(Arrays.asList("Phone book", "Call forwarding", "Call handling"), HubFlow.tileTitles(hub));
    }

    private static void assertStatus(Hub2 hub, String line1, String endTime, String divertedTo) {
        assertEquals(line1, HubFlow.text(hub, R.id.statusLine1TextView));
        String line2 = HubFlow.text(hub, R.id.statusLine2TextView);
        assertTrue(line2, line2.endsWith(endTime));
        assertEquals(divertedTo, HubFlow.text(hub, R.id.statusLine3SecondTextView));
        // The "Diverted to" label must show exactly when a destination does, and be empty
        // otherwise.
        assertEquals(divertedTo.isEmpty() ? "" : "Diverted to", HubFlow.text(hub, R.id.statusLine3FirstTextView));
    }

    /** The number's diversions become these on the server; the user refreshes. */
    private static void show(AppHost host, Hub2 hub, JsonObject... diversions) {
        // Replaces the whole diversions array, so each call sets the complete list rather than
        // adding to the previous one.
        AppHost.server().edit(state -> one(state).add("diversions", array(Arrays.asList(diversions))));
        refresh(host, hub);
    }

    /** Only these services are allowed on the server; the user refreshes. */
    private static void allow(AppHost host, Hub2 hub, String... allowed) {
        List<String> names = Arrays.asList(allowed);
        // Every service entry on the server is rewritten. Names left out become not allowed, and
        // names the server lacks have no effect.
        AppHost.server().edit(state -> {
            for (JsonElement service : one(state).getAsJsonArray("services")) {
                JsonObject s = service.getAsJsonObject();
                s.addProperty("allowed", names.contains(s.get("service").getAsString()));
            }
        });
        refresh(host, hub);
    }

    private static void refresh(AppHost host, Hub2 hub) {
        Toolbar toolbar = hub.findViewById(R.id.toolbar);
        // The click goes to the refresh item's action view, not the menu item itself, and
        // host.step then lets the app handle it.
        toolbar.getMenu().findItem(R.id.menu_refresh).getActionView().performClick();
        host.step();
    }

    private static JsonObject one(JsonObject state) {
        return state.getAsJsonObject("ones").getAsJsonObject(AppHost.PHONE);
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    /**
     * Builds one diversion as the server stores it; the message is always empty here.
     */
    private static JsonObject diversion(int id, long start, long end, int reasonId, String destinationId) {
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("startMs", start);
        d.addProperty("endMs", end);
        d.addProperty("reasonId", reasonId);
        d.addProperty("destinationId", destinationId);
        d.addProperty("message", "");
        return d;
    }
}
