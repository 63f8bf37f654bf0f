/*
 * Robolectric tests of the Settings screen, opened from the home drawer, cover two switches: the
 * call overlay switch, whose state decides whether a finished call starts the overlay service, and
 * the call waiting switch, which mirrors and changes a value held by the server.
 * callWaitingOnServer reads that value straight from the server's JSON state, and
 * callStartsOverlay plays a whole call as phone-state broadcasts and then inspects the started
 * services. The third test makes server calls fail by changing the one.baseUrl system property,
 * and it restores that property in a finally block.
 */
package se.talrimex.one;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import se.talrimex.one.homescreen.Hub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Walks the server state from ones to the signed-in MSISDN to callWaiting; a missing level
     * fails with an exception rather than returning false.
     */
    private static boolean callWaitingOnServer() {
        return AppHost.server().state().getAsJsonObject("ones").getAsJsonObject(SignedIn.MSISDN)
                .get("callWaiting").getAsBoolean();
    }

    /** A call comes in, is answered and ends: whether the app started the call overlay for it. */
    private static boolean callStartsOverlay() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing first means only services started by these broadcasts are counted, so an
        // overlay started earlier in the same test cannot make a later check true.
        shadowOf(app).clearStartedServices();
        // Ringing, then off hook, then idle is the order of a call that rings, is answered and
        // ends.
        for (String state : new String[] {TelephonyManager.EXTRA_STATE_RINGING,
                TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}) {
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state));
        }
        // The broadcasts are handled on the main looper, so it must be idled before the started
        // services are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            // Only the action string is compared, so any other service started during the call is
            // ignored.
            if ("ACTION_SHOW_CALL_OVERLAY".equals(started.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static Settings openSettings(AppHost host) {
        Hub2 hub = SignedIn.openHubDrawer(host);
        hub.findViewById(R.id.SettingsContainer).performClick();
        return host.waitForActivity(Settings.class);
    }

    @Test
    public void theUserSwitchesOnTheCallOverlayAndSwitchesOffCallWaiting() {
        AppHost host = new AppHost();
        Settings settings = openSettings(host);
        SwitchCompat overlay = (SwitchCompat) settings.findViewById(R.id.CallOverlaySwitch);
        SwitchCompat callWaiting = (SwitchCompat) settings.findViewById(R.id.CallWaitingSwitch);
        // The switch is enabled only once the server's value has loaded; checking it earlier would
        // read the initial state.
        host.waitFor(callWaiting::isEnabled);
        assertFalse(overlay.isChecked());
        assertTrue(callWaiting.isChecked());

        overlay.performClick();
        callWaiting.performClick();
        // Waits until the server holds the new value, then step lets the screen catch up before
        // the switch is read.
        host.waitFor(() -> !callWaitingOnServer());
        host.step();
        assertFalse(callWaiting.isChecked());
        // The call waiting change must not have undone the overlay switch that was turned on
        // before it.
        assertTrue(callStartsOverlay());
    }

    @Test
    public void theOverlayOpensOnlyWhileItsSwitchIsOnAndTheSwitchRemembersIt() {
        AppHost host = new AppHost();
        Settings settings = openSettings(host);
        assertFalse(callStartsOverlay());

        settings.findViewById(R.id.CallOverlaySwitch).performClick();
        // Leaving and reopening gives a new Settings; the switch being checked there shows the
        // choice was stored, not just held by the old view.
        settings.onBackPressed();
        host.step();
        host.top().findViewById(R.id.SettingsContainer).performClick();
        settings = host.waitForActivity(Settings.class);
        SwitchCompat overlay = (SwitchCompat) settings.findViewById(R.id.CallOverlaySwitch);
        assertTrue(overlay.isChecked());

        overlay.performClick();
        assertFalse(callStartsOverlay());
    }

    @Test
    public void withoutTheServerCallWaitingCannotBeChangedAndAFailedChangeGoesBack() {
        AppHost host = new AppHost();
        // Kept so that the finally block can restore it for later tests in the same JVM.
        String baseUrl = System.getProperty("one.baseUrl");
        Hub2 hub = SignedIn.openHubDrawer(host);
        try {
            // Set before Settings opens, so its first load of call waiting fails with an I/O error
            // dialog.
            System.setProperty("one.baseUrl", "http://localhost:1/c/");
            hub.findViewById(R.id.SettingsContainer).performClick();
            Settings settings = host.waitForActivity(Settings.class);
            host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // After a failed load the switch stays disabled and cannot be changed.
            assertFalse(settings.findViewById(R.id.CallWaitingSwitch).isEnabled());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            // Reset so that the later wait for a dialog sees only a new one, not this dismissed
            // one.
            ShadowAlertDialog.reset();

            // Restored so the reopened screen can load the real value and enable the switch.
            System.setProperty("one.baseUrl", baseUrl);
            settings.onBackPressed();
            host.step();
            host.top().findViewById(R.id.SettingsContainer).performClick();
            settings = host.waitForActivity(Settings.class);
            SwitchCompat callWaiting = (SwitchCompat) settings.findViewById(R.id.CallWaitingSwitch);
            host.waitFor(callWaiting::isEnabled);

            // Broken again only for the change, so the click's request fails while the loaded
            // value is on screen.
            System.setProperty("one.baseUrl", "http://localhost:1/c/");
            callWaiting.performClick();
            host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(settings.getString(R.string.io_error_title), shadowOf(dialog).getTitle().toString());
            // The failed change puts the switch back, and the server still has call waiting on.
            assertTrue(callWaiting.isChecked());
            assertTrue(callWaitingOnServer());
        } finally {
            System.setProperty("one.baseUrl", baseUrl);
        }
    }
}
