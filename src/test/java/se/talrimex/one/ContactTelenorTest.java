/*
 * Tests the contact form opened from the hub drawer: fields are filled with setText, Send posts to
 * the test server, and each test reads the server's "feedback" array to see what arrived. The
 * first test throws an uncaught exception on a thread before sending, then checks the fatal
 * analytics hit and that the HTML message carries the errand, a device section and the exception.
 * The second checks that Send follows the account field, that an unticked log leaves out the
 * device section, and that a reopened form stays unticked. The third turns on maintenance through
 * a system property and checks that nothing is stored.
 */
package se.talrimex.one;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import se.talrimex.one.contacttelenor.ContactTelenor;
import se.talrimex.one.homescreen.Hub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactTelenorTest {

    /**
     * Reads the array afresh on each call, so sizes reflect every send made up to that moment.
     */
    private static JsonArray feedbackOnServer() {
        return AppHost.server().state().getAsJsonArray("feedback");
    }

    /**
     * Clicks the contact container on the hub returned by SignedIn.openHubDrawer and waits until
     * the form is the running activity.
     */
    private static ContactTelenor openForm(AppHost host) {
        Hub2 hub = SignedIn.openHubDrawer(host);
        hub.findViewById(R.id.ContactTelenorContainer).performClick();
        return host.waitForActivity(ContactTelenor.class);
    }

    private static void type(ContactTelenor form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * The account field is left alone because the form fills it with the signed-in number, as the
     * first test asserts.
     */
    private static void fillIn(ContactTelenor form) {
        type(form, R.id.NameField, "Cecilia Carlsson");
        type(form, R.id.CompanyField, "Carlsson AB");
        type(form, R.id.EmailField, "cecilia@example.com");
        type(form, R.id.ErrandField, "My diversions do not show");
    }

    @Test
    public void theUserSendsAnErrandWithTheAppsLog() throws InterruptedException {
        AppHost host = new AppHost();
        ContactTelenor form = openForm(host);
        // An exception that nothing catches is kept for the log and sent as a fatal hit.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("The line was lost");
        });
        // join waits until the thread has died, so the uncaught exception has been handled before
        // the sent hits are checked.
        crash.start();
        crash.join();
        assertTrue(Tracker.getSentHits().stream().anyMatch(hit -> "exception".equals(hit.get("type"))
                && "The line was lost".equals(hit.get("description")) && "true".equals(hit.get("fatal"))));
        assertEquals(SignedIn.MSISDN, ((EditText) form.findViewById(R.id.AccountField)).getText().toString());
        fillIn(form);
        form.findViewById(R.id.SendButton).performClick();

        // The form is destroyed only after a successful send, so waiting on isDestroyed also waits
        // for the server round trip.
        host.waitFor(form::isDestroyed);
        assertEquals(form.getString(R.string.contact_telenor_sent_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(1, feedbackOnServer().size());
        JsonObject sent = feedbackOnServer().get(0).getAsJsonObject();
        assertEquals("Cecilia Carlsson", sent.get("name").getAsString());
        assertEquals("Carlsson AB", sent.get("company").getAsString());
        assertEquals(SignedIn.MSISDN, sent.get("account").getAsString());
        assertEquals("cecilia@example.com", sent.get("email").getAsString());
        String message = sent.get("message").getAsString();
        assertTrue(message, message.contains("<p>My diversions do not show</p>"));
        assertTrue(message, message.contains("<h2>Device</h2>"));
        // In the message the exception appears as a table row, its text in one cell and its stack
        // trace in a pre block.
        assertTrue(message, message.contains("<td>The line was lost</td><td><pre>java.lang.IllegalStateException: The line was lost"));
    }

    @Test
    public void sendWaitsForEveryFieldAndWithoutTheLogOnlyTheErrandGoes() {
        AppHost host = new AppHost();
        ContactTelenor form = openForm(host);
        fillIn(form);
        // With the account empty Send is disabled; typing the number back enables it again.
        type(form, R.id.AccountField, "");
        assertFalse(form.findViewById(R.id.SendButton).isEnabled());
        type(form, R.id.AccountField, SignedIn.MSISDN);
        assertTrue(form.findViewById(R.id.SendButton).isEnabled());

        // The box starts ticked (the first test sent the log without touching it), so this click
        // leaves the log out.
        form.findViewById(R.id.AttachLogCheckbox).performClick();
        form.findViewById(R.id.SendButton).performClick();
        host.waitFor(form::isDestroyed);
        String message = feedbackOnServer().get(0).getAsJsonObject().get("message").getAsString();
        assertTrue(message, message.contains("<p>My diversions do not show</p>"));
        assertFalse(message, message.contains("<h2>Device</h2>"));

        // After the form is destroyed the top activity is the hub again, whose container reopens
        // the form.
        host.top().findViewById(R.id.ContactTelenorContainer).performClick();
        form = host.waitForActivity(ContactTelenor.class);
        assertFalse(((CheckBox) form.findViewById(R.id.AttachLogCheckbox)).isChecked());
    }

    @Test
    public void duringMaintenanceNothingIsSentAndTheFormStays() {
        AppHost host = new AppHost();
        ContactTelenor form = openForm(host);
        fillIn(form);
        // The try/finally clears the property even if the wait fails, so later tests run without
        // maintenance.
        System.setProperty("server.feedbackMaintenance", "true");
        try {
            form.findViewById(R.id.SendButton).performClick();
            host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            System.clearProperty("server.feedbackMaintenance");
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.contact_telenor_maintenance_title), shadowOf(dialog).getTitle().toString());
        assertEquals("The contact form is closed for maintenance", shadowOf(dialog).getMessage().toString());
        // Nothing was stored and the form stays open, so the user can send again later.
        assertEquals(0, feedbackOnServer().size());
        assertFalse(form.isFinishing());
    }
}
