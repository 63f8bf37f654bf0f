/*
 * Checks how landing routes a signed-in user. Each test restarts the app with host.launch() and
 * waits for the screen it lands on. ID token values are steered through "connect.*" system
 * properties; saved selected and claimed numbers go through the AppStateRepository. Server answers
 * are changed by editing the server's JSON state with AppHost.server().edit.
 */
package se.talrimex.one.v2.landing;

import android.app.Dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import se.talrimex.one.AppHost;
import se.talrimex.one.R;
import se.talrimex.one.common.data.repository.AppStateRepository;
import se.talrimex.one.homescreen.Hub2;
import se.talrimex.one.v2.Injection;
import se.talrimex.one.v2.connectid.claim.auto.IntroActivity;
import se.talrimex.one.v2.connectid.claim.manual.BirthdateActivity;
import se.talrimex.one.v2.connectid.select.SelectActivity;
import se.talrimex.one.v2.connectid.signin.SignInActivity;
import se.talrimex.one.v2.connectid.wrong.WrongActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static se.talrimex.one.v2.ConnectIdSteps.claimByCode;
import static se.talrimex.one.v2.ConnectIdSteps.click;
import static se.talrimex.one.v2.ConnectIdSteps.dialogMessage;
import static se.talrimex.one.v2.ConnectIdSteps.signIn;
import static se.talrimex.one.v2.ConnectIdSteps.text;

/**
 * The rules the landing screen routes by: the ID token checks before an auto claim, the stored
 * selected and claimed numbers of an earlier session, and the labels of the claimed numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingRulesTest {

    @After
    public void tearDown() {
        // Clears the token overrides so they do not reach the next test; the loop below also calls
        // this between cases.
        System.clearProperty("connect.amr");
        System.clearProperty("connect.phoneVerified");
        System.clearProperty("connect.tdAu");
    }

    @Test
    public void withoutAnOtpProvenNumberOrOneThatExistsTheClaimIsManual() {
        AppHost host = new AppHost();
        AppHost.grantPermissions();
        AppHost.skipOnboarding();
        host.launch();
        // Each case changes one token value: sign-in method PWD, an unverified phone, another tdAu
        // number, and the phone 46709999999.
        String[][] cases = {{"connect.amr", "PWD"}, {"connect.phoneVerified", "false"},
                {"connect.tdAu", "46700000001"}, {"connect.phone", "46709999999"}};
        for (String[] c : cases) {
            tearDown();
            AppHost.signInAs(AppHost.USER, AppHost.PHONE, "anna@example.com");
            System.setProperty(c[0], c[1]);
            click(host.waitForActivity(SignInActivity.class), R.id.button1);
            BirthdateActivity manual = host.waitForActivity(BirthdateActivity.class);
            // Logging out returns to sign-in; idling the main looper for two seconds lets that
            // finish before the next round.
            click(manual, R.id.toolbarLogoutTextView);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        // Only one of the four rounds gets a 404 from an exist check; the other three go manual
        // without one.
        assertEquals(1, AppHost.server().requests().stream().filter(r -> r.endsWith("/exist -> 404")).count());
    }

    @Test
    public void anEarlierSessionsNumbersAreKeptWhileStillClaimed() {
        AppHost host = new AppHost();
        AppHost.signInAs("1000002", "46709876543", "cecilia@example.com");
        signIn(host);
        host.waitForActivity(SelectActivity.class);
        AppStateRepository state = Injection.provideAppStateRepository();

        // 46709876544 is still claimed, so the next launch keeps it and goes straight to the hub.
        state.setSelectedMsisdn("46709876544");
        host.launch();
        host.waitForActivity(Hub2.class);
        assertEquals("46709876544", state.getSelectedMsisdn());

        // 46700000000 is not among the user's numbers, so landing falls back to the number list.
        state.setSelectedMsisdn("46700000000");
        host.launch();
        host.waitForActivity(SelectActivity.class);

        // A stored claimed number wins over the stale selection: it becomes selected, and the
        // stored claim is used up.
        state.setClaimedMsisdn("46709876543");
        host.launch();
        host.waitForActivity(Hub2.class);
        assertEquals("46709876543", state.getSelectedMsisdn());
        assertFalse(state.existClaimedMsisdn());
    }

    @Test
    public void afterTheScreenTurnsTheLandingErrorShowsOnceAndItsRetryWorks() {
        AppHost host = new AppHost();
        AppHost.signInAs("1000002", "46709876543", "cecilia@example.com");
        signIn(host);
        host.waitForActivity(SelectActivity.class);
        // Marking 46709876544 as not existing makes landing's check of that number get a 404 and
        // show an error dialog.
        AppHost.server().edit(state -> state.getAsJsonObject("subscriptions").getAsJsonObject("46709876544").addProperty("exists", false));
        host.launch();
        host.waitFor(() -> dialogMessage() != null);

        host.turn();
        // After the turn the check runs a second time, so the log holds two 404s for the number.
        host.waitFor(() -> AppHost.server().requests().stream().filter(r -> r.endsWith("/msisdn/46709876544 -> 404")).count() == 2);
        host.settle();
        List<Dialog> errors = new ArrayList<>();
        // Counts the dialogs still showing: the turn must not leave the first error up beside a
        // new one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                errors.add(dialog);
            }
        }
        assertEquals(1, errors.size());
        // Restoring the number first lets the retry pass and reach the number list.
        AppHost.server().edit(state -> state.getAsJsonObject("subscriptions").getAsJsonObject("46709876544").addProperty("exists", true));
        errors.get(0).findViewById(R.id.action1Button).performClick();
        host.waitForActivity(SelectActivity.class);
    }

    @Test
    public void numbersWithoutOneLeadToTheWrongScreenOfTheirKind() {
        AppHost host = new AppHost();
        signIn(host);
        click(host.waitForActivity(IntroActivity.class), R.id.textView5);
        claimByCode(host, "0701110001", "46701110001");
        WrongActivity corporate = host.waitForActivity(WrongActivity.class);
        assertEquals(getString(R.string.v2_connect_id_wrong_claim_error_corporate), text(corporate, R.id.textView2));

        click(corporate, R.id.button2);
        claimByCode(host, "0701110003", "46701110003");
        // Waiting for a different WrongActivity instance keeps the check from reading the
        // corporate screen.
        host.waitFor(() -> host.top() instanceof WrongActivity && host.top() != corporate);
        assertEquals(getString(R.string.v2_connect_id_wrong_claim_error_x), text(host.top(), R.id.textView2));

        // With the corporate number stored as selected, a fresh launch goes to the hub rather than
        // the wrong screen.
        Injection.provideAppStateRepository().setSelectedMsisdn("46701110001");
        host.launch();
        host.waitForActivity(Hub2.class);
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
