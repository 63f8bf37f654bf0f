/*
 * Checks the home screen's call history. It is fetched from the server when the hub opens and
 * reused when the user comes back with no call in between. After a call ends it is fetched again
 * and shows the server's new log. A history row asks before calling, and its arrow opens the
 * colleague's contact screen. fetches counts successful call-log GETs in the server's request log.
 */
package se.talrimex.one.homescreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import se.talrimex.one.AppHost;
import se.talrimex.one.Contact;
import se.talrimex.one.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CallLogTest {

    /**
     * The exact request-log line of a successful call-log fetch, the only line fetches counts.
     */
    private static final String FETCH = "GET /c/users/default/46701234567/calllog -> 200";

    @Test
    public void historyIsFetchedFromTheServerWhenTheAppAsksForIt() {
        AppHost host = new AppHost();
        Hub2 hub = HubFlow.openHub(host);
        host.waitFor(() -> HubFlow.texts(hub, R.id.callHistoryTitleTextView).size() == 4);
        assertEquals(Arrays.asList("Eva Ekström", "Hans Holm", "Växeln", "46731112233"),
                HubFlow.texts(hub, R.id.callHistoryTitleTextView));
        // One fetch, made when the hub first opened.
        assertEquals(1, fetches());

        // Back on the home screen with no call in between: the stored history, nothing fetched.
        HubFlow.leaveAndReturn(host, hub);
        // Still one: returning with no call in between shows the stored history.
        assertEquals(1, fetches());

        // A call is made and ends; the network logs it and keeps only the latest three calls.
        AppHost.server().edit(state -> {
            JsonArray log = state.getAsJsonObject("ones").getAsJsonObject(AppHost.PHONE).getAsJsonArray("callLog");
            // The new log keeps two of the seed entries and adds an outgoing call 60000 ms (one
            // minute) after one of them; the later assertion expects the new call first and the
            // unknown number gone.
            JsonArray kept = new JsonArray();
            kept.add(entry(log, "46701230005"));
            kept.add(entry(log, "46701230008"));
            JsonObject call = new JsonObject();
            call.addProperty("id", "9100");
            call.addProperty("type", "OUTGOING");
            // The new call's time is derived from a kept entry, so it is later than that entry
            // whatever the seed time is.
            call.addProperty("timeMs", entry(log, "46701230005").get("timeMs").getAsLong() + 60000);
            call.addProperty("aNr", "46701230010");
            call.addProperty("name", "Johan Johansson");
            kept.add(call);
            state.getAsJsonObject("ones").getAsJsonObject(AppHost.PHONE).add("callLog", kept);
        });
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Going off-hook and then idle stands for a call that starts and ends; the next return to
        // the hub fetches the history again.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        HubFlow.leaveAndReturn(host, hub);
        host.waitFor(() -> "Johan Johansson".equals(HubFlow.text(hub, R.id.callHistoryTitleTextView)));
        // The second fetch, caused by the ended call.
        assertEquals(2, fetches());
        assertEquals(Arrays.asList("Johan Johansson", "Eva Ekström", "Hans Holm"),
                HubFlow.texts(hub, R.id.callHistoryTitleTextView));
    }

    @Test
    public void aHistoryRowCallsAfterAskingAndItsArrowOpensTheColleague() {
        AppHost host = new AppHost();
        Hub2 hub = HubFlow.openHub(host);
        host.waitFor(() -> HubFlow.texts(hub, R.id.callHistoryTitleTextView).size() == 4);
        List<View> arrows = HubFlow.views(hub, R.id.callHistoryRightArrowImageButton);
        // The unknown number has no colleague to open.
        assertEquals(View.INVISIBLE, arrows.get(3).getVisibility());

        // Tapping the first row does not call at once; it shows a dialog whose message is the
        // row's number.
        row(hub, 0).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("46701230005", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step();
        // The last recorded external intent must be the call, an ACTION_CALL to the row's number.
        Intent call = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:46701230005", call.getDataString());

        // The first row's arrow opens the colleague's contact screen.
        arrows.get(0).performClick();
        host.step();
        assertEquals(Contact.class, host.top().getClass());
        // The contact screen receives the colleague's id in EXTRA_UID.
        assertEquals("105", host.top().getIntent().getStringExtra(Intent.EXTRA_UID));
    }

    /**
     * Returns the log entry with this aNr; a missing number fails with an AssertionError naming
     * it.
     */
    private static JsonObject entry(JsonArray log, String number) {
        for (JsonElement e : log) {
            if (e.getAsJsonObject().get("aNr").getAsString().equals(number)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(number);
    }

    private static View row(Hub2 hub, int n) {
        // The row is the title view's grandparent, so this relies on the row layout's nesting.
        return (View) HubFlow.views(hub, R.id.callHistoryTitleTextView).get(n).getParent().getParent();
    }

    private static int fetches() {
        int n = 0;
        for (String request : AppHost.server().requests()) {
            // Only exact matches count, so failed fetches and other requests are left out.
            if (request.equals(FETCH)) {
                n++;
            }
        }
        return n;
    }
}
