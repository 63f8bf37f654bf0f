/*
 * Runs the Connect ID claim screens under Robolectric and checks three things for each refused
 * claim: the error dialog it shows, what the server recorded, and where the dialog's buttons lead.
 * Each test builds a fresh AppHost, signs in, and waits for each screen before acting on it.
 * Dialog text is compared with string resources, so the tests follow the app's wording.
 */
package se.talrimex.one.v2.connectid;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;

import se.talrimex.one.AppHost;
import se.talrimex.one.R;
import se.talrimex.one.v2.connectid.claim.auto.IntroActivity;
import se.talrimex.one.v2.connectid.claim.manual.BirthdateActivity;
import se.talrimex.one.v2.connectid.claim.manual.MsisdnActivity;
import se.talrimex.one.v2.connectid.claim.manual.OtpActivity;
import se.talrimex.one.v2.connectid.wrong.WrongActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static se.talrimex.one.v2.ConnectIdSteps.click;
import static se.talrimex.one.v2.ConnectIdSteps.clickDialogButton;
import static se.talrimex.one.v2.ConnectIdSteps.dialogMessage;
import static se.talrimex.one.v2.ConnectIdSteps.erase;
import static se.talrimex.one.v2.ConnectIdSteps.signIn;
import static se.talrimex.one.v2.ConnectIdSteps.type;

/**
 * The refusals of the claims: 4007 from the auto and the SMS code claims, 404 for an unknown
 * number and a wrong code, and what the user does next.
 */
@RunWith(RobolectricTestRunner.class)
public class ClaimErrorsTest {

    @Test
    public void anAutoClaimRefusedWith4007OffersTheManualClaimAndTheBirthDateIsAccepted() {
        AppHost host = new AppHost();
        // User 1000010 with 46701110004 gets 4007 on the auto claim, yet the later asserts show
        // that its claim with a birth date is recorded.
        AppHost.signInAs("1000010", "46701110004", "gustav@example.com");
        signIn(host);
        click(host.waitForActivity(IntroActivity.class), R.id.button1);
        se.talrimex.one.v2.connectid.claim.auto.BirthdateActivity birthdate =
                host.waitForActivity(se.talrimex.one.v2.connectid.claim.auto.BirthdateActivity.class);
        click(birthdate, R.id.button1);

        host.waitFor(() -> getString(R.string.v2_connect_id_error_text_4007).equals(dialogMessage()));
        assertTrue(AppHost.server().claims("1000010").isEmpty());
        clickDialogButton(R.id.closeButton);

        // After this click the continue button stays invisible until a birth date is picked.
        click(birthdate, R.id.underEighteenCheckmarkView);
        assertEquals(View.INVISIBLE, birthdate.findViewById(R.id.button1).getVisibility());
        click(birthdate, R.id.birthdateView1);
        // step() lets the click open the date picker before the test fetches it.
        host.step();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based Calendar constants, so this date is 4 April 2012.
        picker.updateDate(2012, Calendar.APRIL, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step();
        click(birthdate, R.id.button1);
        host.waitForActivity(WrongActivity.class);
        // With a birth date the claim is recorded for the user, even though the wrong screen
        // follows.
        assertEquals(Collections.singletonList("46701110004"), AppHost.server().claims("1000010"));

        // The wrong screen's second button opens the manual claim's birth date screen.
        click(host.top(), R.id.button2);
        host.waitForActivity(BirthdateActivity.class);
    }

    @Test
    public void theSmsCodeClaimAnswersUnknownNumbersWrongCodesAndOthersNumbers() {
        AppHost host = new AppHost();
        signIn(host);
        // textView5 on the intro screen starts the manual SMS code claim.
        click(host.waitForActivity(IntroActivity.class), R.id.textView5);
        click(host.waitForActivity(BirthdateActivity.class), R.id.button1);
        MsisdnActivity msisdn = host.waitForActivity(MsisdnActivity.class);
        type(msisdn.findViewById(R.id.phoneNumberView1), "0709999999");
        click(msisdn, R.id.button1);
        host.waitFor(() -> getString(R.string.v2_connect_id_error_msisdn_404).equals(dialogMessage()));
        clickDialogButton(R.id.closeButton);

        // Ten erase steps clear the ten digits typed before.
        erase(msisdn.findViewById(R.id.phoneNumberView1), 10);
        type(msisdn.findViewById(R.id.phoneNumberView1), "0709876543");
        click(msisdn, R.id.button1);
        OtpActivity otp = host.waitForActivity(OtpActivity.class);
        // The server keys codes by the international form, so 0709876543 becomes 46709876543.
        String code = AppHost.server().lastOtp("46709876543");
        // Picks a code that surely differs from the real one: 222222 if the sent code is 111111,
        // else 111111.
        type(otp.findViewById(R.id.otpView1), code.equals("111111") ? "222222" : "111111");
        click(otp, R.id.button1);
        host.waitFor(() -> getString(R.string.v2_connect_id_error_otp_404).equals(dialogMessage()));
        clickDialogButton(R.id.closeButton);

        erase(otp.findViewById(R.id.otpView1), 6);
        type(otp.findViewById(R.id.otpView1), code);
        click(otp, R.id.button1);
        host.waitFor(() -> getString(R.string.v2_connect_id_error_text_4007).equals(dialogMessage()));
        // Even with the right code, the number stays claimed by user 1000002 and the signed-in
        // user gains nothing.
        assertTrue(AppHost.server().claims("1000002").contains("46709876543"));
        assertTrue(AppHost.server().claims(AppHost.USER).isEmpty());
        // action1Button, not closeButton, moves on to the manual birth date screen.
        clickDialogButton(R.id.action1Button);
        host.waitForActivity(BirthdateActivity.class);
    }

    /**
     * Looks strings up in the Robolectric application, so comparisons use the resource values the
     * app shows.
     */
    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
