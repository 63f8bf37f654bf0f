/*
 * Walks the Connect ID routes that end on the home screen, Hub2, or turn the user away. It checks
 * both the server's claims and the number the app stores as selected. signInAs picks the account
 * before signIn; the tests without it check AppHost.USER and AppHost.PHONE. Server requests are
 * logged as "METHOD path -> status" strings, which some tests search.
 */
package se.talrimex.one.v2.connectid;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import se.talrimex.one.AppHost;
import se.talrimex.one.R;
import se.talrimex.one.homescreen.Hub2;
import se.talrimex.one.v2.Injection;
import se.talrimex.one.v2.connectid.claim.auto.IntroActivity;
import se.talrimex.one.v2.connectid.claim.manual.MsisdnActivity;
import se.talrimex.one.v2.connectid.claim.manual.OtpActivity;
import se.talrimex.one.v2.connectid.select.SelectActivity;
import se.talrimex.one.v2.connectid.unclaim.UnclaimActivity;
import se.talrimex.one.v2.connectid.wrong.WrongActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static se.talrimex.one.v2.ConnectIdSteps.click;
import static se.talrimex.one.v2.ConnectIdSteps.pickNumber;
import static se.talrimex.one.v2.ConnectIdSteps.signIn;
import static se.talrimex.one.v2.ConnectIdSteps.text;
import static se.talrimex.one.v2.ConnectIdSteps.type;

/**
 * Auto claim, manual claim by SMS code, choose a number, wrong subscription, unclaim.
 */
@RunWith(RobolectricTestRunner.class)
public class ClaimJobsTest {

    @Test
    public void theSignedInNumberIsClaimedWithTheAdultTickAndOpensHome() {
        AppHost host = new AppHost();
        signIn(host);
        click(host.waitForActivity(IntroActivity.class), R.id.button1);
        // Continuing on the auto birth date screen without touching it claims with the adult tick.
        click(host.waitForActivity(se.talrimex.one.v2.connectid.claim.auto.BirthdateActivity.class), R.id.button1);
        click(host.waitForActivity(se.talrimex.one.v2.connectid.claim.auto.SuccessActivity.class), R.id.button1);

        host.waitForActivity(Hub2.class);
        // Exactly the signed-in number is claimed, and it becomes the selected number.
        assertEquals(Collections.singletonList(AppHost.PHONE), AppHost.server().claims(AppHost.USER));
        assertEquals(AppHost.PHONE, Injection.provideAppStateRepository().getSelectedMsisdn());
    }

    @Test
    public void anotherNumberIsClaimedWithTheCodeSentBySms() {
        AppHost host = new AppHost();
        signIn(host);
        click(host.waitForActivity(IntroActivity.class), R.id.textView5);
        click(host.waitForActivity(se.talrimex.one.v2.connectid.claim.manual.BirthdateActivity.class), R.id.button1);
        MsisdnActivity msisdn = host.waitForActivity(MsisdnActivity.class);
        // The separators are typed on purpose. The number reaches the server as 46701234568, so
        // spaces and dashes are dropped and the leading 0 becomes 46.
        type(msisdn.findViewById(R.id.phoneNumberView1), "070-123 45 68");
        click(msisdn, R.id.button1);

        OtpActivity otp = host.waitForActivity(OtpActivity.class);
        // The code screen echoes the number in the app's own grouping, 0701-234 568, not as it was
        // typed.
        assertTrue(text(otp, R.id.textView2).contains("0701-234 568"));
        assertEquals(View.INVISIBLE, otp.findViewById(R.id.button1).getVisibility());
        // All six boxes fit a 320dp-wide phone.
        View lastBox = otp.findViewById(R.id.textView6);
        // Only the last box is checked: its right edge must not pass its parent's width.
        assertTrue(lastBox.getRight() <= ((View) lastBox.getParent()).getWidth());
        // lastOtp gives the code the server sent to that number, looked up by its international
        // form.
        type(otp.findViewById(R.id.otpView1), AppHost.server().lastOtp("46701234568"));
        click(otp, R.id.button1);
        click(host.waitForActivity(se.talrimex.one.v2.connectid.claim.manual.SuccessActivity.class), R.id.button1);

        host.waitForActivity(Hub2.class);
        assertEquals(Collections.singletonList("46701234568"), AppHost.server().claims(AppHost.USER));
        assertEquals("46701234568", Injection.provideAppStateRepository().getSelectedMsisdn());
    }

    @Test
    public void aUserWithTwoNumbersChoosesOne() {
        AppHost host = new AppHost();
        // User 1000002 has two numbers, 46709876543 and 46709876544, so sign-in lands on the
        // number list.
        AppHost.signInAs("1000002", "46709876543", "cecilia@example.com");
        signIn(host);

        SelectActivity select = host.waitForActivity(SelectActivity.class);
        RecyclerView list = select.findViewById(R.id.recyclerView1);
        // Rows appear once the numbers load, so the test waits for both before reading them.
        host.waitFor(() -> list.getChildCount() == 2);
        assertEquals("0709-876 543", text(list.getChildAt(0), R.id.textView1));
        assertEquals("0709-876 544", text(list.getChildAt(1), R.id.textView1));
        // The button stays hidden until a row is tapped; the second row, 0709-876 544, is chosen.
        assertEquals(View.INVISIBLE, select.findViewById(R.id.button1).getVisibility());
        list.getChildAt(1).performClick();
        click(select, R.id.button1);

        host.waitForActivity(Hub2.class);
        assertEquals("46709876544", Injection.provideAppStateRepository().getSelectedMsisdn());
        // Choosing a number makes the app request that number's data; the wait fails unless the
        // request was answered with 200.
        host.waitFor(() -> AppHost.server().requests().contains("GET /c/users/default/46709876544/one -> 200"));
    }

    @Test
    public void aPrivateNumberIsSentToThePrivateApp() {
        AppHost host = new AppHost();
        // 46701110005 is a private number, so sign-in lands on the wrong screen with the private
        // text and the install button.
        AppHost.signInAs("1000003", "46701110005", "david@example.com");
        signIn(host);

        WrongActivity wrong = host.waitForActivity(WrongActivity.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.v2_connect_id_wrong_claim_error_private), text(wrong, R.id.textView2));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.v2_connect_id_wrong_claim_error_consumer_install_button_text), text(wrong, R.id.button1));
        click(wrong, R.id.button1);
        // host.external collects intents sent out of the app; the first one must open the store
        // page.
        host.waitFor(() -> !host.external.isEmpty());
        assertEquals("https://play.google.com/store/apps/details?id=se.talrimex.mytelenor", host.external.get(0).getDataString());

        click(wrong, R.id.button2);
        host.waitForActivity(se.talrimex.one.v2.connectid.claim.manual.BirthdateActivity.class);
    }

    @Test
    public void aNumberIsUnclaimedFromTheHomeScreensDebugScreen() {
        AppHost host = new AppHost();
        AppHost.signInAs("1000002", "46709876543", "cecilia@example.com");
        signIn(host);
        // pickNumber chooses the first listed number so that the hub opens.
        pickNumber(host, 0);
        Hub2 hub = host.waitForActivity(Hub2.class);

        UnclaimActivity unclaim = (UnclaimActivity) host.start(new Intent(hub, UnclaimActivity.class));
        Spinner spinner = unclaim.findViewById(R.id.spinner2);
        host.waitFor(() -> spinner.getCount() == 2);
        // Index 1 is 46709876544, as the toast below confirms; step() lets the selection land
        // before button8 unclaims it.
        spinner.setSelection(1);
        host.step();
        click(unclaim, R.id.button8);

        host.waitFor(() -> ("Successfully unclaimed: 46709876544").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList("46709876543"), AppHost.server().claims("1000002"));
        // After the unclaim the spinner reloads and lists only the number left.
        host.waitFor(() -> spinner.getCount() == 1);
        assertTrue(AppHost.server().requests().contains("DELETE /c/idmanagement/userclaim/1000002/46709876544 -> 200"));

        // The number typed into the free-text field is already unclaimed, so button4 must fail and
        // leave the claims as they were.
        type(unclaim.findViewById(R.id.editText), "46709876544");
        click(unclaim, R.id.button4);
        host.waitFor(() -> ("Failed to unclaim: 46709876544").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList("46709876543"), AppHost.server().claims("1000002"));
    }
}
