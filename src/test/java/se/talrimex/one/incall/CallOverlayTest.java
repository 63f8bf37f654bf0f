/*
 * Checks the in-call overlay against a fake server. Each test signs in, places calls through
 * Phone, sets the "show_call_overlay" preference before answering, and waits for CallOverlay. It
 * then taps overlay buttons and checks the server's remaining calls and its request log. Log
 * entries read "METHOD path -> status", so the assertions compare whole strings built from CALLS
 * and the call ids that Phone.call returns.
 */
package se.talrimex.one.incall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import se.talrimex.one.AppHost;
import se.talrimex.one.CallOverlay;
import se.talrimex.one.DeviceContacts;
import se.talrimex.one.R;
import se.talrimex.one.SignedIn;
import se.talrimex.one.Views;
import se.talrimex.one.homescreen.Hub2;
import se.talrimex.one.phonebook.PhoneBook;
import se.talrimex.one.utils.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallOverlayTest {

    /**
     * Server path of the signed-in number's calls; call ids and transfer paths are appended to it
     * in the request-log checks.
     */
    private static final String CALLS = "/c/users/default/46701234567/calls";

    @Test
    public void anAnsweredCallWithTheOverlaySwitchOnShowsTheCallsAndEndsOne() {
        AppHost host = signedIn();
        Phone.call("46701230005");
        String hans = Phone.call("46701230008");
        // Every test in this class writes this preference before Phone.answer, so the overlay is
        // switched on by the time the call is answered.
        Preferences.write(RuntimeEnvironment.getApplication(), "show_call_overlay", 1);

        Phone.answer(host);
        CallOverlay overlay = host.waitForActivity(CallOverlay.class);
        Phone.wait(host, 1500);
        host.waitFor(() -> Views.shows(Phone.overlay(), "Eva Ekström") && Views.shows(Phone.overlay(), "Hans Holm"));

        // panel_3 holds the second call (see assertShown), so this ends the second caller's call
        // while the first stays up.
        Phone.overlay().findViewById(R.id.panel_3).findViewById(R.id.CallDetailEndButton).performClick();
        host.waitFor(() -> !Views.shows(Phone.overlay(), "Hans Holm"));
        assertTrue(Views.shows(Phone.overlay(), "Eva Ekström"));
        // Of the two calls, only one is left on the server, and the log shows the DELETE for the
        // second call's id succeeding.
        assertEquals(1, AppHost.server().calls(AppHost.PHONE).size());
        assertTrue(AppHost.server().requests().contains("DELETE " + CALLS + "/" + hans + " -> 200"));

        // Returning the phone to idle is what closes the overlay; once the activity is destroyed,
        // Phone.overlay() yields null.
        Phone.state(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        host.waitFor(overlay::isDestroyed);
        assertNull(Phone.overlay());
    }

    @Test
    public void transferConnectsTheTwoCallsAndTheOverlayCloses() {
        AppHost host = signedIn();
        String eva = Phone.call("46701230005");
        String hans = Phone.call("46701230008");
        Preferences.write(RuntimeEnvironment.getApplication(), "show_call_overlay", 1);
        Phone.answer(host);
        CallOverlay overlay = host.waitForActivity(CallOverlay.class);
        Phone.wait(host, 1500);
        host.waitFor(() -> Views.shows(Phone.overlay(), "Hans Holm"));

        // With two calls up, transfer is consultative, with the first call's id before the
        // second's in the path, and it leaves no calls on the server.
        Phone.overlay().findViewById(R.id.TransferButton).performClick();
        host.waitFor(() -> AppHost.server().calls(AppHost.PHONE).size() == 0);
        assertTrue(AppHost.server().requests().contains(
                "PUT " + CALLS + "/transfer/consultative/" + eva + "/" + hans + " -> 200"));
        Phone.wait(host, 3000);
        host.waitFor(overlay::isDestroyed);
    }

    @Test
    public void aNumberPickedInThePhoneBookGetsTheCallTransferred() {
        AppHost host = signedIn();
        // The phone book is opened once from the home screen before any call, so its favourites
        // are fetched here. The single favorites request counted at the end then shows that the
        // picker reused them.
        Hub2 home = (Hub2) host.top();
        ((View) Views.withText(home.getWindow().getDecorView(), "Phone book").getParent()).performClick();
        PhoneBook first = host.waitForActivity(PhoneBook.class);
        host.waitFor(() -> Views.shows(first.findViewById(R.id.Pager), "Greta Gustafsson"));
        first.onBackPressed();
        host.waitForActivity(Hub2.class);

        String eva = Phone.call("46701230005");
        Preferences.write(RuntimeEnvironment.getApplication(), "show_call_overlay", 1);
        Phone.answer(host);
        host.waitForActivity(CallOverlay.class);
        Phone.wait(host, 1500);
        host.waitFor(() -> Views.shows(Phone.overlay(), "Eva Ekström"));

        Phone.overlay().findViewById(R.id.SearchButton).performClick();
        PhoneBook pick = host.waitForActivity(PhoneBook.class);
        host.waitFor(() -> Views.shows(pick.findViewById(R.id.Pager), "Greta Gustafsson"));
        Views.row(Views.withText(pick.findViewById(R.id.Pager), "Greta Gustafsson")).performClick();
        // Picking a contact opens a dialog of that contact's numbers; the positive button confirms
        // the number it offers.
        AlertDialog numbers = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        numbers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        host.waitForActivity(CallOverlay.class);
        // Back on the overlay, a second dialog replaces the number dialog; waiting for it to
        // differ from the first avoids reading the old one.
        host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != numbers);
        AlertDialog actions = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connect", actions.getListView().getAdapter().getItem(1));
        shadowOf(actions).clickOnItem(1);
        host.waitFor(() -> AppHost.server().calls(AppHost.PHONE).size() == 0);
        // With one call up, the transfer is blind, to the picked number written with a leading
        // plus.
        assertTrue(AppHost.server().requests().contains(
                "PUT " + CALLS + "/transfer/blind/" + eva + "/+46701230007 -> 200"));
        // The picker showed the favourites it had, without asking the server again.
        assertEquals(1, AppHost.server().requests().stream().filter(r -> r.contains("phonebook/favorites")).count());
    }

    @Test
    public void theOverlayShowsOneTwoAConferenceAConferencePlusOneAndClosesWithNoCalls() {
        AppHost host = signedIn();
        String eva = Phone.call("46701230005");
        Preferences.write(RuntimeEnvironment.getApplication(), "show_call_overlay", 1);
        Phone.answer(host);
        CallOverlay overlay = host.waitForActivity(CallOverlay.class);
        Phone.wait(host, 1500);
        host.waitFor(() -> Views.shows(Phone.overlay(), "Eva Ekström"));
        // One call: only the first call panel shows.
        assertShown(true, false, false, false);

        String hans = Phone.call("46701230008");
        Phone.callState(TelephonyManager.CALL_STATE_RINGING);
        Phone.callState(TelephonyManager.CALL_STATE_OFFHOOK);
        Phone.wait(host, 1500);
        host.waitFor(() -> Views.shows(Phone.overlay(), "Hans Holm"));
        // Second call answered: the first and second panels and the two-call action row all show.
        assertShown(true, true, true, false);

        Phone.overlay().findViewById(R.id.ConferenceButton).performClick();
        host.waitFor(() -> AppHost.server().requests().contains("POST " + CALLS + "/conference -> 200"));
        Phone.wait(host, 3000);
        host.waitFor(() -> Phone.overlay().findViewById(R.id.panel_0).getVisibility() == View.VISIBLE);
        host.waitFor(() -> Phone.overlay().findViewById(R.id.ConferenceDetailEndButton).getVisibility() == View.VISIBLE);
        // After the conference POST succeeds, only the conference panel shows; both call panels
        // and the two-call actions are hidden.
        assertShown(false, false, false, true);

        String ingrid = Phone.call("46701230009");
        Phone.wait(host, 3000);
        host.waitFor(() -> Views.shows(Phone.overlay(), "Ingrid Isaksson"));
        // A third call next to the conference shows in the second call panel, without the two-call
        // actions.
        assertShown(false, true, false, true);

        Phone.hangUp(eva);
        Phone.hangUp(hans);
        Phone.hangUp(ingrid);
        // Only after all three calls are hung up does the overlay activity go away.
        Phone.wait(host, 3000);
        host.waitFor(overlay::isDestroyed);
    }

    @Test
    public void endingACallTheServerHasAlreadyEndedShowsError509WhileInACall() {
        AppHost host = signedIn();
        Phone.call("46701230005");
        String hans = Phone.call("46701230008");
        Preferences.write(RuntimeEnvironment.getApplication(), "show_call_overlay", 1);
        Phone.answer(host);
        host.waitForActivity(CallOverlay.class);
        Phone.wait(host, 1500);
        host.waitFor(() -> Views.shows(Phone.overlay(), "Hans Holm"));

        // The server ends the second call first, so the DELETE sent by the end button below gets
        // 404.
        Phone.hangUp(hans);
        Phone.overlay().findViewById(R.id.panel_3).findViewById(R.id.CallDetailEndButton).performClick();
        host.waitFor(() -> AppHost.server().requests().contains("DELETE " + CALLS + "/" + hans + " -> 404"));
        Phone.wait(host, 1000);
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        // The error is shown as a dialog whose message starts with the call-could-not-be-ended
        // text.
        assertTrue(shadowOf(error).getMessage().toString().startsWith("The call could not be ended."));
    }

    private static AppHost signedIn() {
        AppHost host = new AppHost();
        // Waits for the "Phone book" tile text so the home screen's tiles exist before a test taps
        // one or starts calls.
        Hub2 home = SignedIn.home(host);
        host.waitFor(() -> Views.shows(home.getWindow().getDecorView(), "Phone book"));
        return host;
    }

    /**
     * Which parts of the overlay show: the first call, the second (or extra) call, the actions on
     * two calls, the conference.
     */
    private static void assertShown(boolean firstCall, boolean secondCall, boolean twoCallActions, boolean conference) {
        View overlay = Phone.overlay();
        assertEquals(firstCall, overlay.findViewById(R.id.panel_1).getVisibility() == View.VISIBLE);
        assertEquals(secondCall, overlay.findViewById(R.id.panel_3).getVisibility() == View.VISIBLE);
        // The two-call actions are checked through the transfer button's parent, the row that
        // holds those actions, not the button alone.
        assertEquals(twoCallActions, ((View) overlay.findViewById(R.id.TransferButton).getParent()).getVisibility() == View.VISIBLE);
        assertEquals(conference, overlay.findViewById(R.id.panel_0).getVisibility() == View.VISIBLE);
    }
}
