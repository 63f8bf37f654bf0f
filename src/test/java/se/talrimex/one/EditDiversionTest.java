/*
 * Tests EditDiversion, which is started in two ways: with only a diversion id, when the screen
 * loads the diversion itself (open), or with the diversion and the whole model as Gson JSON
 * extras, as a caller holding the model does. Each test creates an AppHost and signs in with
 * SignedIn.setUp before starting the screen. Outcomes are checked on the screen (result code,
 * toast, alert titles, whether it finishes) and in the fake server's state, read through
 * diversion(id). The server's seed holds diversion "1" (Möte) and "2" (Semester).
 */
package se.talrimex.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import se.talrimex.one.gson.GDiversionDataModel;
import se.talrimex.one.utils.time.TimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Edit or delete one diversion (EditDiversion, started for result with the extras it reads).
 */
@RunWith(RobolectricTestRunner.class)
public class EditDiversionTest {

    /**
     * The end the server stores when a diversion is saved without one.
     */
    private static final String NO_END = "9998-12-31T23:00:00Z";

    @Test
    public void editsTheMessageAndDestinationOfADiversion() {
        AppHost host = new AppHost();
        SignedIn.setUp();
        EditDiversion screen = open(host, "1");
        EditText message = screen.findViewById(R.id.ExtraReasonText);
        // Diversion "1", loaded by id, fills the message field and the reason button.
        assertEquals("I möte, ring efter lunch", message.getText().toString());
        assertEquals("Reason: Möte", ((Button) screen.findViewById(R.id.PresetReasonSpinner)).getText().toString());

        message.setText("Tillbaka klockan tre");
        ((Spinner) screen.findViewById(R.id.DivertToSpinner)).setSelection(1);
        // Runs pending work, so the selection is handled before Save is tapped.
        host.step();
        screen.findViewById(R.id.SaveChangesButton).performClick();
        // The screen finishes only once the save has gone through, so this waits out the server
        // round trip.
        host.waitFor(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Diversion saved", ShadowToast.getTextOfLatestToast());
        JsonObject saved = diversion("1");
        assertEquals("Tillbaka klockan tre", saved.get("message").getAsString());
        assertEquals("Växeln", saved.getAsJsonObject("destination").get("description").getAsString());
    }

    @Test
    public void deletesTheDiversionItWasHandedWithItsModel() {
        AppHost host = new AppHost();
        SignedIn.setUp();
        // As a caller holding the diversion model passes it: the model and one of its diversions.
        Gson gson = new Gson();
        // The server's own diversions JSON is parsed into the app's model and serialized again, as
        // a caller would hand it over; findDiversion picks "2" from it.
        GDiversionDataModel model = gson.fromJson(AppHost.server().diversions(AppHost.PHONE).toString(), GDiversionDataModel.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditDiversion.class)
                .putExtra("EXTRA_DIVERSION", gson.toJson(model.findDiversion("2")))
                .putExtra("EXTRA_DIVERSION_MODEL", gson.toJson(model));
        // Asserted right after start, with no wait: the diversion came in the extras, unlike open,
        // which waits for the screen to load.
        EditDiversion screen = (EditDiversion) host.start(intent);
        assertEquals("Semester, kontakta växeln", ((EditText) screen.findViewById(R.id.ExtraReasonText)).getText().toString());

        screen.findViewById(R.id.DeleteButton).performClick();
        host.waitFor(screen::isFinishing);

        assertEquals("Diversion deleted", ShadowToast.getTextOfLatestToast());
        assertNull(diversion("2"));
        // The model comes back under the same extra with one diversion left, so the deleted one
        // was also taken out of it.
        GDiversionDataModel returned = gson.fromJson(shadowOf(screen).getResultIntent().getStringExtra("EXTRA_DIVERSION_MODEL"), GDiversionDataModel.class);
        assertEquals(1, returned.getDiversions().size());
    }

    @Test
    public void aStartAfterTheEndPullsTheEndAlongAndAnEmptySpanIsNotSaved() {
        AppHost host = new AppHost();
        SignedIn.setUp();
        EditDiversion screen = open(host, "1");
        // Kept so the last assertion can show that the refused save left the server unchanged.
        String end = diversion("1").get("end").getAsString();

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        screen.findViewById(R.id.FromButton).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.DATE is the day of the month, which updateDate expects.
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the time dialog that the date confirmation opens become the latest dialog.
        host.step();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step();

        Button from = screen.findViewById(R.id.FromButton);
        // A start moved past the end takes the end along, so both buttons show the same time.
        assertEquals(from.getText().toString(), ((Button) screen.findViewById(R.id.ToButton)).getText().toString());
        screen.findViewById(R.id.SaveChangesButton).performClick();
        host.step();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Check the times", shadowOf(alert).getTitle().toString());
        // The alert keeps the screen open and sends nothing.
        assertFalse(screen.isFinishing());
        assertEquals(end, diversion("1").get("end").getAsString());
    }

    @Test
    public void untilFurtherNoticeIsSentWithoutAnEndAndUncheckingItAsksForOne() {
        AppHost host = new AppHost();
        SignedIn.setUp();
        EditDiversion screen = open(host, "1");
        ((CheckBox) screen.findViewById(R.id.DiversionCheckmark)).setChecked(true);
        assertFalse(screen.findViewById(R.id.ToButton).isEnabled());
        screen.findViewById(R.id.SaveChangesButton).performClick();
        host.waitFor(screen::isFinishing);
        // Saved without an end, the diversion gets the server's open-ended value.
        assertEquals(NO_END, diversion("1").get("end").getAsString());

        // The server keeps "no end" as its year-9999 sentinel: shown as the box checked, no end time.
        EditDiversion again = open(host, "1");
        CheckBox indefinitely = again.findViewById(R.id.DiversionCheckmark);
        Button to = again.findViewById(R.id.ToButton);
        assertTrue(indefinitely.isChecked());
        // While the box is checked, the end time is blank.
        assertEquals("", to.getText().toString());

        indefinitely.setChecked(false);
        assertTrue(to.isEnabled());
        // The server's open-ended instant as the end button would format it; after unchecking, the
        // button must not show it.
        String sentinel = TimeFormatter.getFormattedString(again, 253370761200000L).toString();
        assertNotEquals(sentinel, to.getText().toString());
        // Saved at once, the end the box left (now) has passed: the server's error envelope is shown.
        again.findViewById(R.id.SaveChangesButton).performClick();
        // Waits for the dialog built from the server's refusal to be on screen.
        host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Something went wrong", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(again.isFinishing());
        // The open-ended end on the server is unchanged.
        assertEquals(NO_END, diversion("1").get("end").getAsString());
    }

    /**
     * Starts the screen with the id of a diversion, as a caller without the model does, and waits
     * for it to show the diversion.
     */
    private static EditDiversion open(AppHost host, String id) {
        // Only the id: the screen has to fetch the diversion itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditDiversion.class).putExtra("EXTRA_DIVERSION_ID", id);
        EditDiversion screen = (EditDiversion) host.start(intent);
        // Text on the From button is the sign that the diversion has loaded.
        host.waitFor(() -> ((Button) screen.findViewById(R.id.FromButton)).getText().length() > 0);
        return screen;
    }

    private static JsonObject diversion(String id) {
        // Scans the server state by id; null when absent, which is how the deletion is shown.
        for (JsonElement d : AppHost.server().diversions(AppHost.PHONE).getAsJsonArray("diversions")) {
            if (d.getAsJsonObject().get("id").getAsString().equals(id)) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }
}
