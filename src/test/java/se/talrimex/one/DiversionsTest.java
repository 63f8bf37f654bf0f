/*
 * Tests the diversions screen end to end: openFromHome reaches it through the home screen's tile,
 * HomeSteps taps spinners and list dialogs, and each step is checked both in the texts the screen
 * shows and in the fake server's diversion list. Each test starts from a new AppHost, whose server
 * holds an active "Möte" and a coming "Semester". Because the screen refreshes after the server
 * answers, tests wait first on the server state and then on the screen. The second test checks
 * that an empty span is refused on the phone, while a span in the past reaches the server and
 * comes back as an error dialog.
 */
package se.talrimex.one;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.OffsetDateTime;
import java.util.Calendar;
import java.util.List;

import se.talrimex.one.homescreen.Hub2;
import se.talrimex.one.model.ServiceItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.talrimex.one.HomeSteps.choose;
import static se.talrimex.one.HomeSteps.click;
import static se.talrimex.one.HomeSteps.rowWith;
import static se.talrimex.one.HomeSteps.texts;

/**
 * The diversions screen, reached from the home screen's diversions tile.
 */
@RunWith(RobolectricTestRunner.class)
public class DiversionsTest {

    /**
     * Epoch milliseconds of the end the server stores for a diversion with no end; the first test
     * compares the parsed "end" of "Sjuk" with it.
     */
    private static final long NO_END = 253370761200000L;

    @Test
    public void quickAndCustomDiversionsAreSetAndTheActiveOnesCleared() {
        AppHost host = new AppHost();
        DiversionActivity screen = openFromHome(host);
        // "Semester" appearing means the server's list has loaded, so the screen is ready.
        host.waitFor(() -> texts(screen).contains("Semester"));
        assertTrue(texts(screen).contains("Möte"));

        // A quick diversion: the "Lunch" preset.
        click(host, screen.findViewById(R.id.PresetDiversionSpinner));
        // Picking a quick preset sets the diversion at once; there is no save step.
        choose(host, "Lunch");
        host.waitFor(() -> diversion("Lunch") != null);
        host.waitFor(() -> texts(screen).contains("Lunch"));
        assertTrue(diversion("Lunch").get("active").getAsBoolean());

        // A custom diversion: "Sjuk" has no default end, so it lasts until further notice.
        click(host, screen.findViewById(R.id.PresetReasonSpinner));
        choose(host, "Sjuk");
        // The box is checked by picking "Sjuk" alone, without the test touching it.
        assertTrue(((CheckBox) screen.findViewById(R.id.DiversionCheckmark)).isChecked());
        ((EditText) screen.findViewById(R.id.ExtraReasonText)).setText("Hemma med feber");
        click(host, screen.findViewById(R.id.SaveDiversionButton));
        host.waitFor(() -> diversion("Sjuk") != null);
        JsonObject sick = diversion("Sjuk");
        assertEquals("Hemma med feber", sick.get("message").getAsString());
        // The end is parsed to an instant, so the comparison does not depend on the offset the
        // server writes.
        assertEquals(NO_END, OffsetDateTime.parse(sick.get("end").getAsString()).toInstant().toEpochMilli());
        host.waitFor(() -> texts(screen).contains("Sjuk"));
        List<String> shown = texts(screen);
        // In a row, the text after the reason is its end.
        assertEquals("Until further notice", shown.get(shown.indexOf("Sjuk") + 1));

        // Clear the active ones; the coming "Semester" stays.
        click(host, screen.findViewById(R.id.ClearDiversionsButton));
        // One left: the coming "Semester"; "Lunch", "Sjuk" and "Möte" were all cleared.
        host.waitFor(() -> AppHost.server().diversions(AppHost.PHONE).getAsJsonArray("diversions").size() == 1);
        host.waitFor(() -> !texts(screen).contains("Möte"));
        assertNotNull(diversion("Semester"));
        assertTrue(texts(screen).contains("Semester"));

        // A coming diversion opens for editing; deleting it there removes it from the list.
        click(host, rowWith(screen.findViewById(R.id.DiversionContainer), "Semester"));
        EditDiversion edit = host.waitForActivity(EditDiversion.class);
        click(host, edit.findViewById(R.id.DeleteButton));
        // Waits until the list screen is back on top and has refreshed without the row.
        host.waitFor(() -> host.top() == screen && !texts(screen).contains("Semester"));
        assertNull(diversion("Semester"));
        // With no diversions left, the empty-list text shows.
        host.waitFor(() -> screen.findViewById(R.id.NoDiversionsText).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aCustomDiversionMustEndAfterItStartsAndBeforeTheServerRefusesIt() {
        AppHost host = new AppHost();
        DiversionActivity screen = openFromHome(host);
        host.waitFor(() -> texts(screen).contains("Semester"));
        click(host, screen.findViewById(R.id.PresetReasonSpinner));
        choose(host, "Lunch");
        // A day in the past, so the span later passes the phone's check but not the server's.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        // An end before the start moves the start to it; an empty span is refused on the phone.
        pickTime(host, screen.findViewById(R.id.ToButton), yesterday, 11, 0);
        click(host, screen.findViewById(R.id.SaveDiversionButton));
        assertEquals("Check the times", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Closed so the error dialog below is the only one showing.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A span in the past passes the phone's check; the server refuses it with an error
        // envelope, and the screen shows the text for its code.
        pickTime(host, screen.findViewById(R.id.FromButton), yesterday, 10, 0);
        click(host, screen.findViewById(R.id.SaveDiversionButton));
        // Log entries read "METHOD path -> status"; this one shows the save reached the server and
        // got 400.
        host.waitFor(() -> AppHost.server().requests().toString().contains("POST /c/users/default/46701234567/diversion -> 400"));
        host.waitFor(() -> "Something went wrong".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("The request could not be carried out. Please try again.\n(Error code 400)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(diversion("Lunch"));
        // Exactly one POST: the zero-length save sent nothing, and the refused one was not
        // repeated.
        assertEquals(1, countOf(AppHost.server().requests(), "POST /c/users/default/46701234567/diversion"));
    }

    /**
     * Confirming the date dialog is what opens the time dialog, so the two must be handled in this
     * order. Calendar's zero-based month goes straight to updateDate, which takes the same form.
     */
    private static void pickTime(AppHost host, View button, Calendar day, int hour, int minute) {
        click(host, button);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(host, date.getButton(DialogInterface.BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        click(host, time.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Matches by prefix, so the status part of each entry does not matter.
     */
    private static int countOf(List<String> requests, String prefix) {
        int n = 0;
        for (String r : requests) {
            if (r.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    static DiversionActivity openFromHome(AppHost host) {
        Hub2 hub = HomeSteps.reachHome(host);
        // The tile is found by its tag anywhere in the home window; the assertion fails plainly if
        // the home screen has none.
        View tile = hub.getWindow().getDecorView().findViewWithTag(ServiceItem.DIVERSIONS);
        assertNotNull(tile);
        click(host, tile);
        return host.waitForActivity(DiversionActivity.class);
    }

    /** The server's diversion with the reason, or null. */
    static JsonObject diversion(String reason) {
        // Reads the server state again on each call, so waitFor lambdas see changes; returns the
        // first diversion whose nested reason.reason equals the text.
        JsonArray diversions = AppHost.server().diversions(AppHost.PHONE).getAsJsonArray("diversions");
        for (JsonElement e : diversions) {
            JsonObject d = e.getAsJsonObject();
            if (reason.equals(d.getAsJsonObject("reason").get("reason").getAsString())) {
                return d;
            }
        }
        return null;
    }
}
