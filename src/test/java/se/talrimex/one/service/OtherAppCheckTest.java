/*
 * Tests the home screen's subscription check: once the signed-in number's subscription has class C
 * on the server, coming back to the home screen sends a subscription lookup and shows an error
 * dialog with an install button and a second button that logs out. A timestamp in the app state
 * repository gates the check, so the tests backdate it to force or hold back a check, and count
 * exact entries in the server's request log to tell whether a check ran.
 */
package se.talrimex.one.service;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.talrimex.one.AppHost;
import se.talrimex.one.R;
import se.talrimex.one.homescreen.Hub2;
import se.talrimex.one.homescreen.HubFlow;
import se.talrimex.one.v2.Injection;
import se.talrimex.one.v2.connectid.signin.SignInActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class OtherAppCheckTest {

    /**
     * The exact log line for one successful subscription lookup of the signed-in number; checks()
     * counts how often it appears.
     */
    private static final String CHECK = "GET /c/customer/information/subscription/msisdn/46701234567 -> 200";
    /**
     * 2 × 3,600,000 ms = 7,200,000 ms, longer than the hour between checks.
     */
    private static final long TWO_HOURS = 2 * 3600000L;

    @Test
    public void aNumberMovedToTheOtherAppIsToldToInstallIt() {
        AppHost host = new AppHost();
        Hub2 hub = HubFlow.openHub(host);
        // The number moves to the other app; the user comes back to the home screen two hours on.
        moveToTheOtherApp();
        // Backdated by two hours, the next return to the home screen is due a check.
        lastCheckedAgo(TWO_HOURS);

        HubFlow.leaveAndReturn(host, hub);
        host.waitFor(() -> dialog(hub) != null);
        TextView message = dialog(hub).getDialog().findViewById(R.id.messageTextView);
        assertEquals(hub.getString(R.string.v2_connect_id_check_one_x_error_message_install), message.getText().toString());
        TextView install = dialog(hub).getDialog().findViewById(R.id.action1Button);
        assertEquals("Install app", install.getText().toString());

        install.performClick();
        host.step();
        // The install button's intent is the last one the app sent outside.
        Intent store = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.broadsoft.telenorconnect", store.getDataString());
        // After the tap the dialog fragment is gone from the manager, so the lookup by tag returns
        // null.
        assertNull(dialog(hub));
    }

    @Test
    public void theCheckRunsAtMostHourlyAndTheDialogCanLogOut() {
        AppHost host = new AppHost();
        Hub2 hub = HubFlow.openHub(host);
        int checks = checks();

        // Checked within the hour: the home screen does not ask again, even if the class changed.
        moveToTheOtherApp();
        // Sixty seconds is within the hour, so returning asks nothing and shows no dialog though
        // the class has changed.
        lastCheckedAgo(60000L);
        HubFlow.leaveAndReturn(host, hub);
        assertEquals(checks, checks());
        assertNull(dialog(hub));

        lastCheckedAgo(TWO_HOURS);
        HubFlow.leaveAndReturn(host, hub);
        host.waitFor(() -> dialog(hub) != null);
        // Exactly one new lookup came from the return after the two-hour backdate.
        assertEquals(checks + 1, checks());
        dialog(hub).getDialog().findViewById(R.id.action2Button).performClick();
        // Idling two seconds lets the delayed work after the logout tap run before the sign-in
        // screen is awaited.
        HubFlow.idle(host, 2000);
        host.waitForActivity(SignInActivity.class);
    }

    /** The subscription becomes class C (served by the other app) on the server. */
    private static void moveToTheOtherApp() {
        // Edits the server's state directly; subscriptions are keyed by the phone number.
        AppHost.server().edit(state -> {
            JsonObject subscription = state.getAsJsonObject("subscriptions").getAsJsonObject(AppHost.PHONE);
            subscription.addProperty("subscriptionClass", "C");
        });
    }

    /** The app's last check of the subscription was this long ago. */
    private static void lastCheckedAgo(long millis) {
        // Relative to the wall clock now, so the check sees the chosen age whenever the test runs.
        Injection.provideAppStateRepository().setCheckOneXTimestamp(System.currentTimeMillis() - millis);
    }

    private static DialogFragment dialog(Hub2 hub) {
        // Null both before the dialog is added and after it is removed.
        return (DialogFragment) hub.getSupportFragmentManager().findFragmentByTag("CheckOneXErrorDialogFragment");
    }

    private static int checks() {
        int n = 0;
        for (String request : AppHost.server().requests()) {
            if (request.equals(CHECK)) {
                n++;
            }
        }
        return n;
    }
}
