/*
 * Tests the caller ID screen against the test server, starting it the way the home tile does after
 * SignedIn.setUp. The first test waits for the choices to load, checks that the first is shown and
 * Submit is off, picks the third, submits, and then checks the result code, the toast and which
 * setting the server now marks active. The second test selects a number the user has not claimed,
 * so loading fails. It then checks that the error dialog names the failure and that its negative
 * button closes the screen.
 */
package se.talrimex.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import se.talrimex.one.cli.CLIActivity;
import se.talrimex.one.v2.Injection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Caller ID (CLIActivity), started as the home screen's caller ID tile starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CliTest {

    @Test
    public void showsTheChoicesAndSetsAnother() {
        AppHost host = new AppHost();
        SignedIn.setUp();
        CLIActivity screen = (CLIActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), CLIActivity.class));
        Spinner choices = screen.findViewById(R.id.CLISpinner);
        // The hidden common number is not among the choices.
        host.waitFor(() -> choices.getCount() == 3);
        // One more step after the count reaches 3, before reading the text of the row the spinner
        // shows as selected.
        host.step();
        assertEquals("Mobile number", value(choices.getSelectedView()));
        // getDropDownView(2, ...) asks the adapter to build the row for the third position, so its
        // text is read without opening the dropdown.
        assertEquals("Hidden number", value(choices.getAdapter().getDropDownView(2, null, choices)));
        View submit = screen.findViewById(R.id.SubmitButton);
        // Submit starts disabled while the current choice is selected; setting position 2 below is
        // what enables it.
        assertFalse(submit.isEnabled());

        choices.setSelection(2);
        host.step();
        assertTrue(submit.isEnabled());
        submit.performClick();
        // Saving is asynchronous and the screen finishes itself once it is done, so the result
        // code and toast are checked only after isFinishing turns true.
        host.waitFor(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Caller ID saved", ShadowToast.getTextOfLatestToast());
        // activeKey reads the server's stored state, so this proves the save reached the server
        // and not only the screen.
        assertEquals("HIDDEN", activeKey());
    }

    @Test
    public void choicesThatCannotBeLoadedCloseTheScreenAfterSayingSo() {
        AppHost host = new AppHost();
        SignedIn.setUp();
        // A number this user has not claimed: the server answers with its error envelope.
        Injection.provideAppStateRepository().setSelectedMsisdn("46701234568");
        CLIActivity screen = (CLIActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), CLIActivity.class));
        // Matching the "Caller ID" title picks out the error dialog from any other dialog that may
        // be the latest.
        host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Caller ID".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // startsWith is used because the message begins with the resource text and may carry more
        // after it.
        assertTrue(shadowOf(error).getMessage().toString().startsWith(RuntimeEnvironment.getApplication().getString(R.string.dialog_failed_cli_message)));
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.waitFor(screen::isFinishing);
    }

    private static String value(View row) {
        return ((TextView) row.findViewById(R.id.Value)).getText().toString();
    }

    /**
     * Scans the server's extendedCLI settings and returns the key of the first entry whose active
     * flag is true. It returns null when none is active, which makes the assertEquals above fail.
     */
    private static String activeKey() {
        for (JsonElement s : AppHost.server().one(AppHost.PHONE).getAsJsonObject("extendedCLI").getAsJsonArray("settings")) {
            if (s.getAsJsonObject().get("active").getAsBoolean()) {
                return s.getAsJsonObject().get("key").getAsString();
            }
        }
        return null;
    }
}
