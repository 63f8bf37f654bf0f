/*
 * Tests the password reset flow: ForgotPassword sends the typed phone number and, on success,
 * SetNewPassword opens, where the code and a new password are sent. Tests read the issued SMS code
 * straight from the fake server's state and check the result there (the user record's
 * passwordChanged flag and the request log), as well as in dialogs and toasts.
 */
package se.talrimex.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Nothing in the app starts ForgotPassword: it is started here by its own intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private static JsonObject anna() {
        // The seed user's record, keyed by AppHost.USER in the server state.
        return AppHost.server().state().getAsJsonObject("users").getAsJsonObject(AppHost.USER);
    }

    private static String smsCode() {
        // The code the server issued for the seed account; it exists only after a code has been
        // requested.
        return AppHost.server().state().getAsJsonObject("passwordPins").get("anna").getAsString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Types the seed number, requests a code and returns once SetNewPassword is on top.
     */
    private static SetNewPassword askForCode(AppHost host) {
        ForgotPassword forgot = (ForgotPassword) host.start(new Intent(RuntimeEnvironment.getApplication(), ForgotPassword.class));
        type(forgot, R.id.PhoneNbrField, AppHost.PHONE);
        forgot.findViewById(R.id.RequestButton).performClick();
        return host.waitForActivity(SetNewPassword.class);
    }

    private static String latestDialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null before any alert is shown or after a reset, so waitFor can poll on it.
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void theUserGetsACodeBySmsAndSetsANewPassword() {
        AppHost host = new AppHost();
        SetNewPassword setNew = askForCode(host);
        assertTrue(((TextView) setNew.findViewById(R.id.ExplanationText)).getText().toString().contains("anna"));

        type(setNew, R.id.PinCodeField, smsCode());
        type(setNew, R.id.NewPasswordField, "nytt-lösen-42");
        setNew.findViewById(R.id.SetPasswordButton).performClick();

        // Waits for the screen to be destroyed, not just finishing, before reading the toast.
        host.waitFor(setNew::isDestroyed);
        assertEquals(setNew.getString(R.string.set_new_password_done_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(anna().has("passwordChanged"));
        assertTrue(AppHost.server().requests().contains("PUT /c/password/anna -> 200"));
    }

    @Test
    public void anUnknownNumberOrAWrongCodeIsRefusedAndTheUserStays() {
        AppHost host = new AppHost();
        ForgotPassword forgot = (ForgotPassword) host.start(new Intent(RuntimeEnvironment.getApplication(), ForgotPassword.class));
        // Request is disabled while the number field is empty.
        assertFalse(forgot.findViewById(R.id.RequestButton).isEnabled());
        type(forgot, R.id.PhoneNbrField, "46700000000");
        forgot.findViewById(R.id.RequestButton).performClick();
        host.waitFor(() -> latestDialogTitle() != null);
        assertEquals(forgot.getString(R.string.dialog_error_api_title), latestDialogTitle());
        assertSame(forgot, host.top());
        assertFalse(forgot.isFinishing());
        // Clears the latest alert, so the wait further down does not see this one again.
        ShadowAlertDialog.reset();

        SetNewPassword setNew = askForCode(host);
        // Chooses a code that surely differs from the issued one: "111111" if the issued code is
        // "000000", otherwise "000000".
        type(setNew, R.id.PinCodeField, "000000".equals(smsCode()) ? "111111" : "000000");
        // With only the code typed, Set stays disabled until a password is entered too.
        assertFalse(setNew.findViewById(R.id.SetPasswordButton).isEnabled());
        type(setNew, R.id.NewPasswordField, "nytt-lösen-42");
        setNew.findViewById(R.id.SetPasswordButton).performClick();
        host.waitFor(() -> latestDialogTitle() != null);
        assertEquals(setNew.getString(R.string.dialog_error_api_title), latestDialogTitle());
        assertFalse(setNew.isFinishing());
        assertFalse(anna().has("passwordChanged"));
    }
}
