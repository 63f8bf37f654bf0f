/*
 * Drives the call forwarding screen under Robolectric. Each test builds a fresh AppHost, which
 * resets the server it runs and signs in its user, then reaches CallForward from the home tile,
 * from a profile, or directly. A test changes spinners and text fields and calls host.step() so
 * the selection listeners run before it reads the rows that result. It then waits on a toast,
 * dialog or activity, since loading and saving finish on background threads. Saved results are
 * read back from the server's JSON through setting, and the row and destination indices assume the
 * settings container holds three rows in screen order.
 */
package se.talrimex.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import se.talrimex.one.callforwarding.CallForward;
import se.talrimex.one.homescreen.Hub2;
import se.talrimex.one.profile.CreateProfile;
import se.talrimex.one.utils.One;
import se.talrimex.one.v2.Injection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Call forwarding (CallForward), from the home screen's tile and for a profile.
 */
@RunWith(RobolectricTestRunner.class)
public class CallForwardTest {

    private static final String MOBILE = AppHost.PHONE;
    /**
     * The user's second number; the first test checks that saving the mobile number leaves this
     * number's all-calls target at 46701234567.
     */
    private static final String FIXED = "4681234567";
    // Rows of the settings, in the order the screen shows them, and of each row's destinations.
    private static final int ALL_CALLS = 0;
    private static final int WHEN_BUSY = 1;
    private static final int NOT_ANSWERED = 2;
    /**
     * Positions within each row's DestinationSpinner, which is a separate list from the row
     * indices above, so VOICEMAIL and ALL_CALLS are both 0.
     */
    private static final int VOICEMAIL = 0;
    private static final int ANOTHER_NUMBER = 1;
    private static final int OFF = 2;

    @Test
    public void forwardsAllCallsOfTheMobileNumberToAnotherNumber() {
        AppHost host = new AppHost();
        CallForward screen = fromTheHomeScreen(host);
        assertEquals(MOBILE, text(((Spinner) screen.findViewById(R.id.MSISDNSpinner)).getSelectedView(), R.id.Text));
        assertEquals("Off", text(destination(screen, ALL_CALLS).getSelectedView(), R.id.Text));

        // Choosing another number gives the row a number field to fill. step runs the selection
        // listener first, because AppHost turns on real spinner selection, which reports after
        // layout rather than at once.
        destination(screen, ALL_CALLS).setSelection(ANOTHER_NUMBER);
        host.step();
        ((EditText) row(screen, ALL_CALLS).findViewById(R.id.MSISDNField)).setText("46701230006");
        screen.findViewById(R.id.SaveChangesButton).performClick();
        // The save runs in the background, so the test polls for the toast; AppHost.waitFor gives
        // up after 20 seconds.
        host.waitFor(() -> "Call forwarding saved".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject all = setting(MOBILE, "UNCONDITIONAL");
        // Another number is stored as forwardMode MSISDN, with the typed number in otherMsisdn.
        assertEquals("MSISDN", all.get("forwardMode").getAsString());
        assertEquals("46701230006", all.get("otherMsisdn").getAsString());
        // The fixed number's setting is unchanged, so the save touched only the number the spinner
        // shows.
        assertEquals("46701234567", setting(FIXED, "UNCONDITIONAL").get("otherMsisdn").getAsString());
    }

    @Test
    public void theSettingsOfOneNumberCanBeUsedForBoth() {
        AppHost host = new AppHost();
        CallForward screen = fromTheHomeScreen(host);
        ((Spinner) screen.findViewById(R.id.MSISDNSpinner)).setSelection(1);
        host.step();
        assertEquals("46701234567", ((EditText) row(screen, ALL_CALLS).findViewById(R.id.MSISDNField)).getText().toString());
        ((CheckBox) screen.findViewById(R.id.BothCheckbox)).setChecked(true);
        screen.findViewById(R.id.SaveChangesButton).performClick();
        host.waitFor(() -> "Call forwarding saved".equals(ShadowToast.getTextOfLatestToast()));

        for (String number : new String[] {MOBILE, FIXED}) {
            assertEquals("MSISDN", setting(number, "UNCONDITIONAL").get("forwardMode").getAsString());
            assertEquals("46701234567", setting(number, "UNCONDITIONAL").get("otherMsisdn").getAsString());
            assertEquals("INACTIVE", setting(number, "BUSY").get("forwardMode").getAsString());
        }
    }

    @Test
    public void forwardingAllCallsHidesAndResetsTheOthersWhichKeepTheirSignals() {
        AppHost host = new AppHost();
        CallForward screen = fromTheHomeScreen(host);
        destination(screen, ALL_CALLS).setSelection(VOICEMAIL);
        host.step();
        // Forwarding every call to voicemail makes the conditional rows meaningless, so the screen
        // hides them.
        assertEquals(View.GONE, row(screen, WHEN_BUSY).getVisibility());
        assertEquals(View.GONE, row(screen, NOT_ANSWERED).getVisibility());
        save(host, screen);
        // Voicemail is stored as forwardMode EUROVOICE.
        assertEquals("EUROVOICE", setting(MOBILE, "UNCONDITIONAL").get("forwardMode").getAsString());
        // The hidden rows are saved as INACTIVE, but the no-answer row keeps its ring count of 4
        // on the next line.
        assertEquals("INACTIVE", setting(MOBILE, "BUSY").get("forwardMode").getAsString());
        assertEquals("4", setting(MOBILE, "NO_ANSWER").get("numberOfRingTones").getAsString());

        destination(screen, ALL_CALLS).setSelection(OFF);
        host.step();
        assertEquals(View.VISIBLE, row(screen, NOT_ANSWERED).getVisibility());
        Spinner signals = row(screen, NOT_ANSWERED).findViewById(R.id.NumberSignalsSpinner);
        assertEquals("4 signals", text(signals.getSelectedView(), R.id.Text));
        // Position 3 of the signals spinner is saved as 6 ring tones, as asserted at the end.
        signals.setSelection(3);
        destination(screen, NOT_ANSWERED).setSelection(ANOTHER_NUMBER);
        host.step();
        ((EditText) row(screen, NOT_ANSWERED).findViewById(R.id.MSISDNField)).setText("4681234500");
        save(host, screen);
        assertEquals("INACTIVE", setting(MOBILE, "UNCONDITIONAL").get("forwardMode").getAsString());
        assertEquals("MSISDN", setting(MOBILE, "NO_ANSWER").get("forwardMode").getAsString());
        assertEquals("4681234500", setting(MOBILE, "NO_ANSWER").get("otherMsisdn").getAsString());
        assertEquals("6", setting(MOBILE, "NO_ANSWER").get("numberOfRingTones").getAsString());
    }

    @Test
    public void forAProfileTheSettingGoesBackToItAndNotToTheServer() {
        AppHost.grantPermissions();
        AppHost host = new AppHost();
        SignedIn.setUp();
        Activity home = host.start(new Intent(RuntimeEnvironment.getApplication(), Hub2.class));
        // The profile screen is opened only once One.createFromStorage returns an object.
        host.waitFor(() -> One.createFromStorage(RuntimeEnvironment.getApplication()) != null);
        home.startActivity(new Intent(home, CreateProfile.class));
        CreateProfile profile = host.waitForActivity(CreateProfile.class);
        ViewGroup forwarding = profile.findViewById(R.id.CallForwardingContainer);
        // Child 1 is the mobile number's entry, as the PhoneNbrText check below confirms; tapping
        // it opens CallForward for the profile.
        forwarding.getChildAt(1).performClick();

        CallForward screen = host.waitForActivity(CallForward.class);
        host.step();
        destination(screen, WHEN_BUSY).setSelection(ANOTHER_NUMBER);
        host.step();
        ((EditText) row(screen, WHEN_BUSY).findViewById(R.id.MSISDNField)).setText("46701230006");
        screen.findViewById(R.id.SaveChangesButton).performClick();
        // Saving for a profile finishes CallForward. AppHost then hands its result to
        // CreateProfile underneath and resumes it.
        host.waitForActivity(CreateProfile.class);

        View mobile = forwarding.getChildAt(1);
        assertEquals(MOBILE, text(mobile, R.id.PhoneNbrText));
        assertEquals("When busy: Another number", text(mobile, R.id.BusyText));
        // The server's BUSY setting still holds its earlier EUROVOICE, which shows the choice went
        // only to the profile.
        assertEquals("EUROVOICE", setting(MOBILE, "BUSY").get("forwardMode").getAsString());

        // Opened again from the profile, the setting shows the number typed for it.
        mobile.performClick();
        CallForward again = host.waitForActivity(CallForward.class);
        host.step();
        // The profile passes its stored choice back in, so the screen reopens with the typed
        // number rather than the server's value.
        assertEquals("46701230006", ((EditText) row(again, WHEN_BUSY).findViewById(R.id.MSISDNField)).getText().toString());
    }

    @Test
    public void settingsThatCannotBeLoadedCloseTheScreenAfterSayingSo() {
        AppHost host = new AppHost();
        SignedIn.setUp();
        // A number this user has not claimed: the server answers with its error envelope.
        Injection.provideAppStateRepository().setSelectedMsisdn("46701234568");
        CallForward screen = (CallForward) host.start(new Intent(RuntimeEnvironment.getApplication(), CallForward.class));
        host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Call forwarding".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // The message starts with the string resource and may have more text after it, so only the
        // prefix is compared.
        assertTrue(shadowOf(error).getMessage().toString().startsWith(RuntimeEnvironment.getApplication().getString(R.string.dialog_failed_cf_message)));
        // The screen stays open while the dialog shows; it finishes only after the negative button
        // is pressed.
        assertFalse(screen.isFinishing());
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.waitFor(screen::isFinishing);
    }

    /**
     * Signs in, opens the home screen and taps its call forwarding tile; waits for the settings.
     */
    private static CallForward fromTheHomeScreen(AppHost host) {
        AppHost.grantPermissions();
        SignedIn.setUp();
        Hub2 home = (Hub2) host.start(new Intent(RuntimeEnvironment.getApplication(), Hub2.class));
        // The second tile may be missing or show another service until the home screen has loaded,
        // so the test waits for both its presence and its title.
        host.waitFor(() -> home.findViewById(R.id.serviceViewItem2) != null
                && "Call forwarding".equals(text(home.findViewById(R.id.serviceViewItem2), R.id.titleTextView)));
        home.findViewById(R.id.serviceViewItem2).performClick();
        CallForward screen = host.waitForActivity(CallForward.class);
        // Three rows mean the settings have arrived, so the row and destination indices are valid
        // from here on.
        host.waitFor(() -> ((ViewGroup) screen.findViewById(R.id.SettingsContainer)).getChildCount() == 3);
        return screen;
    }

    private static void save(AppHost host, CallForward screen) {
        // Clears earlier toasts so that a second save in the same test cannot match the previous
        // save's toast at once.
        ShadowToast.reset();
        screen.findViewById(R.id.SaveChangesButton).performClick();
        host.waitFor(() -> "Call forwarding saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static View row(Activity screen, int index) {
        return ((ViewGroup) screen.findViewById(R.id.SettingsContainer)).getChildAt(index);
    }

    private static Spinner destination(Activity screen, int index) {
        return row(screen, index).findViewById(R.id.DestinationSpinner);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The server's setting of one type for one number. */
    private static JsonObject setting(String number, String type) {
        // The settings of every number sit under the signed-in phone's account on the server, in
        // callforwardinfos.
        JsonObject cf = AppHost.server().one(AppHost.PHONE).getAsJsonObject("callforward");
        for (JsonElement account : cf.getAsJsonArray("callforwardinfos")) {
            if (account.getAsJsonObject().get("number").getAsString().equals(number)) {
                for (JsonElement s : account.getAsJsonObject().getAsJsonArray("settings")) {
                    if (s.getAsJsonObject().get("type").getAsString().equals(type)) {
                        return s.getAsJsonObject();
                    }
                }
            }
        }
        // A missing number or type fails the test here instead of returning null to the assertion.
        throw new AssertionError("No " + type + " for " + number);
    }
}
