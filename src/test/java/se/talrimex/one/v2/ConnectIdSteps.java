package se.talrimex.one.v2;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import se.talrimex.one.AppHost;
import se.talrimex.one.R;
import se.talrimex.one.v2.connectid.claim.manual.MsisdnActivity;
import se.talrimex.one.v2.connectid.claim.manual.OtpActivity;
import se.talrimex.one.v2.connectid.select.SelectActivity;
import se.talrimex.one.v2.connectid.signin.SignInActivity;

/**
 * What a user does on the sign-in and claim screens, for the tests of those jobs.
 */
public final class ConnectIdSteps {

    private ConnectIdSteps() {
    }

    /**
     * Starts the app from the launcher (permissions given, onboarding seen before) and taps the
     * sign-in button; the sign-in stand-in signs in the user that AppHost.signInAs named.
     */
    public static void signIn(AppHost host) {
        AppHost.grantPermissions();
        AppHost.skipOnboarding();
        host.launch();
        click(host.waitForActivity(SignInActivity.class), R.id.button1);
    }

    /**
     * From the manual claim's birth date screen (18 or older ticked): types the number, asks for
     * the SMS code and types the code the stand-in server sent.
     */
    public static void claimByCode(AppHost host, String number, String msisdn) {
        click(host.waitForActivity(se.talrimex.one.v2.connectid.claim.manual.BirthdateActivity.class), R.id.button1);
        MsisdnActivity msisdnActivity = host.waitForActivity(MsisdnActivity.class);
        type(msisdnActivity.findViewById(R.id.phoneNumberView1), number);
        click(msisdnActivity, R.id.button1);
        OtpActivity otp = host.waitForActivity(OtpActivity.class);
        type(otp.findViewById(R.id.otpView1), AppHost.server().lastOtp(msisdn));
        click(otp, R.id.button1);
    }

    /**
     * On the number selection screen: taps the row of the list and the button that confirms it.
     */
    public static void pickNumber(AppHost host, int row) {
        SelectActivity select = host.waitForActivity(SelectActivity.class);
        RecyclerView list = select.findViewById(R.id.recyclerView1);
        host.waitFor(() -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        click(select, R.id.button1);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Types into a view as the soft keyboard does, one key at a time.
     */
    public static void type(View view, String text) {
        InputConnection input = view.onCreateInputConnection(new EditorInfo());
        for (char c : text.toCharArray()) {
            input.commitText(String.valueOf(c), 1);
        }
    }

    public static void erase(View view, int count) {
        view.requestFocus();
        for (int i = 0; i < count; i++) {
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
    }

    /**
     * The message of the Connect ID error dialog on screen, or null.
     */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(R.id.messageTextView);
        return message != null ? message.getText().toString() : null;
    }

    public static void clickDialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }
}
