/*
 * Tests RelativeDiversionActivity, which is reached three ways: from CreateProfile's Add menu,
 * started bare (it then fetches the model from the server), or started with the model and one
 * diversion as Gson JSON extras, as a profile hands them over (openFromProfile). Results are read
 * from the EXTRA_DIVERSION_RESULT JSON in the result intent, from the rows CreateProfile lists,
 * from the profile stored in ProfileTables, and from toParameter, the JSON the diversion is sent
 * as. The rule checked throughout is that a duration is sent without an end, an end time of day is
 * sent as its next occurrence, and an open-ended diversion carries neither. The last test covers a
 * model fetch that fails, first with the server's error envelope and then with no server
 * listening.
 */
package se.talrimex.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

import se.talrimex.one.db.profiles.ProfileTables;
import se.talrimex.one.gson.GDiversionDataModel;
import se.talrimex.one.gson.GDuration;
import se.talrimex.one.gson.GProfile;
import se.talrimex.one.gson.GRelativeDiversion;
import se.talrimex.one.homescreen.Hub2;
import se.talrimex.one.profile.CreateProfile;
import se.talrimex.one.utils.One;
import se.talrimex.one.utils.time.ISO8601DateParser;
import se.talrimex.one.v2.Injection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A relative-time diversion (RelativeDiversionActivity), for a profile or on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class RelativeDiversionTest {

    @Test
    public void addsADiversionForAWhileToANewProfile() throws Exception {
        AppHost.grantPermissions();
        AppHost host = new AppHost();
        SignedIn.setUp();
        Activity home = host.start(new Intent(RuntimeEnvironment.getApplication(), Hub2.class));
        // Waits until home has stored the number's One data before a profile is created.
        host.waitFor(() -> One.createFromStorage(RuntimeEnvironment.getApplication()) != null);
        // Started for a new profile, as the status screen does.
        home.startActivity(new Intent(home, CreateProfile.class));
        CreateProfile profile = host.waitForActivity(CreateProfile.class);
        ((EditText) profile.findViewById(R.id.ProfileNameField)).setText("Lunch");
        profile.findViewById(R.id.AddButton).performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // The second item of the Add list opens the custom-diversion screen.
        assertEquals("Custom diversion", choices.getListView().getItemAtPosition(1));
        shadowOf(choices).clickOnItem(1);

        RelativeDiversionActivity screen = host.waitForActivity(RelativeDiversionActivity.class);
        // Lets the spinners settle, so their selected views can be read.
        host.step();
        assertEquals("Lunch", title(screen, R.id.ReasonSpinner));
        assertEquals("15 minuter", title(screen, R.id.DurationSpinner));
        ((Spinner) screen.findViewById(R.id.DestinationSpinner)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.DurationSpinner)).setSelection(2);
        host.step();
        ((EditText) screen.findViewById(R.id.MessageField)).setText("På lunch");
        screen.findViewById(R.id.SaveButton).performClick();
        // Saving returns to CreateProfile, which now lists the diversion.
        host.waitForActivity(CreateProfile.class);

        View row = ((ViewGroup) profile.findViewById(R.id.DiversionContainer)).getChildAt(0);
        assertEquals("Lunch", ((TextView) row.findViewById(R.id.Title)).getText().toString());
        // For a diversion with a duration, the End column shows the duration's text.
        assertEquals("1 timme", ((TextView) row.findViewById(R.id.End)).getText().toString());
        assertEquals("Växeln", ((TextView) row.findViewById(R.id.ConnectTo)).getText().toString());
        profile.findViewById(R.id.SaveProfile).performClick();
        host.waitFor(profile::isFinishing);

        // What setting the profile will send for it: the duration, not an end.
        GRelativeDiversion saved = savedProfile("Lunch").mRelativeDiversions.get(0);
        JSONObject sent = new JSONObject(saved.toParameter());
        assertEquals(3, sent.getJSONObject("duration").getInt("id"));
        assertFalse(sent.has("end"));
        // Destination index 1 is sent as destinationId "2".
        assertEquals("2", sent.getJSONObject("destination").getString("destinationId"));
        assertEquals("På lunch", sent.getString("message"));
        // Saving the profile stores it locally; the server still has its two seed diversions.
        assertEquals(2, AppHost.server().diversions(AppHost.PHONE).getAsJsonArray("diversions").size());
    }

    @Test
    public void withoutAModelItFetchesOneFromTheServer() {
        AppHost host = new AppHost();
        SignedIn.setUp();
        RelativeDiversionActivity screen = (RelativeDiversionActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), RelativeDiversionActivity.class));
        // Six reasons in the spinner mean the fetched model has arrived.
        host.waitFor(() -> ((Spinner) screen.findViewById(R.id.ReasonSpinner)).getCount() == 6);
        host.step();
        assertEquals("Lunch", title(screen, R.id.ReasonSpinner));
        assertEquals("Röstbrevlåda", title(screen, R.id.DestinationSpinner));
        assertEquals(5, ((Spinner) screen.findViewById(R.id.DurationSpinner)).getCount());
        // With no diversion handed in, there is nothing to delete.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.DeleteButton).getVisibility());
        // The log entry shows the model was fetched from the server.
        assertTrue(AppHost.server().requests().contains("GET /c/users/default/46701234567/diversion -> 200"));
    }

    @Test
    public void anExistingDiversionShowsItsDurationAndCanBeMadeOpenEnded() {
        AppHost host = new AppHost();
        SignedIn.setUp();
        Gson gson = new Gson();
        GDiversionDataModel model = gson.fromJson(AppHost.server().diversions(AppHost.PHONE).toString(), GDiversionDataModel.class);
        GRelativeDiversion diversion = meetingToAColleague(model);
        // Duration index 3, shown below as "2 timmar".
        diversion.setDuration(model.getDurations().get(3));
        RelativeDiversionActivity screen = openFromProfile(host, model, diversion);
        host.step();
        assertEquals("Möte", title(screen, R.id.ReasonSpinner));
        assertEquals("Kollega (Fredrik Forsberg)", title(screen, R.id.DestinationSpinner));
        assertEquals("2 timmar", title(screen, R.id.DurationSpinner));
        // A diversion with a duration opens in relative mode.
        assertEquals(R.id.TimeModeRelative, ((RadioGroup) screen.findViewById(R.id.TimeModeGroup)).getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.DeleteButton).getVisibility());

        ((RadioGroup) screen.findViewById(R.id.TimeModeGroup)).check(R.id.TimeModeAbsolute);
        // Open-ended is chosen in absolute mode.
        screen.findViewById(R.id.IndefinetlyCheckbox).performClick();
        screen.findViewById(R.id.SaveButton).performClick();
        host.waitFor(screen::isFinishing);

        GRelativeDiversion result = gson.fromJson(shadowOf(screen).getResultIntent().getStringExtra("EXTRA_DIVERSION_RESULT"), GRelativeDiversion.class);
        assertNull(result.mDuration);
        assertTrue(result.mIsIndefinete);
        assertEquals(2, result.mReason.id);
        String sent = result.toParameter();
        // An open-ended diversion is sent with neither an end nor a duration; the sent text is the
        // assertion's failure message.
        assertFalse(sent, sent.contains("\"end\"") || sent.contains("\"duration\""));
    }

    @Test
    public void aTimePickedForAnEndOnAnotherDayKeepsThatDay() throws Exception {
        AppHost host = new AppHost();
        SignedIn.setUp();
        Gson gson = new Gson();
        GDiversionDataModel model = gson.fromJson(AppHost.server().diversions(AppHost.PHONE).toString(), GDiversionDataModel.class);
        GRelativeDiversion diversion = meetingToAColleague(model);
        Calendar end = new GregorianCalendar();
        // Two days ahead, so picking only a time of day must keep that day.
        end.add(Calendar.DAY_OF_YEAR, 2);
        diversion.setEndTime(ISO8601DateParser.toString(end.getTime()));
        RelativeDiversionActivity screen = openFromProfile(host, model, diversion);
        host.step();

        // This button opens a time picker only, with no date step.
        screen.findViewById(R.id.AbsoluteTimeButton).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(14, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.SaveButton).performClick();
        host.waitFor(screen::isFinishing);

        GRelativeDiversion result = gson.fromJson(shadowOf(screen).getResultIntent().getStringExtra("EXTRA_DIVERSION_RESULT"), GRelativeDiversion.class);
        Calendar saved = new GregorianCalendar();
        saved.setTime(ISO8601DateParser.parse(result.mEndTime));
        assertEquals(end.get(Calendar.DAY_OF_YEAR), saved.get(Calendar.DAY_OF_YEAR));
        assertEquals(14, saved.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, saved.get(Calendar.MINUTE));
    }

    @Test
    public void anOpenEndedDiversionWithoutAnEndTimeShowsAsOpenEndedInItsProfile() {
        AppHost host = new AppHost();
        SignedIn.setUp();
        Activity home = host.start(new Intent(RuntimeEnvironment.getApplication(), Hub2.class));
        host.waitFor(() -> One.createFromStorage(RuntimeEnvironment.getApplication()) != null);
        GDiversionDataModel model = new Gson().fromJson(AppHost.server().diversions(AppHost.PHONE).toString(), GDiversionDataModel.class);
        GRelativeDiversion diversion = meetingToAColleague(model);
        // Open-ended with no end time, stored straight into a profile without going through the
        // screens.
        diversion.setIsIndefinete(true);
        // The profile is built from the stored One data, which is why home was waited for first.
        GProfile stored = new GProfile(One.createFromStorage(home));
        stored.name = "Borta";
        stored.mRelativeDiversions = new ArrayList<>(Collections.singletonList(diversion));
        GProfile.save(home, stored);

        // CreateProfile opened for the stored profile by its row id.
        home.startActivity(new Intent(home, CreateProfile.class).putExtra(CreateProfile.INTENT_EXTRA_PROFILE, savedProfile("Borta").rowId));
        CreateProfile profile = host.waitForActivity(CreateProfile.class);
        View row = ((ViewGroup) profile.findViewById(R.id.DiversionContainer)).getChildAt(0);
        // The End column shows the label of the open-ended checkbox.
        assertEquals(profile.getString(R.string.indefinetly_checkbox), ((TextView) row.findViewById(R.id.End)).getText().toString());
    }

    @Test
    public void anEndTimeOfDayIsSentAsItsNextOccurrence() throws Exception {
        long now = System.currentTimeMillis();
        // An end an hour ago means the same time tomorrow, about 1380 minutes ahead; the
        // one-minute tolerance covers the truncation in minutesUntilEnd.
        assertEquals(23 * 60, minutesUntilEnd(now - 3600_000L, now), 1);
        // An end an hour ahead is still today: 60 minutes.
        assertEquals(60, minutesUntilEnd(now + 3600_000L, now), 1);
        GRelativeDiversion forAWhile = new GRelativeDiversion();
        forAWhile.setReason(new Gson().fromJson("{\"id\":1}", se.talrimex.one.gson.GReason.class));
        forAWhile.setDestination(new Gson().fromJson("{\"destinationId\":\"1\"}", se.talrimex.one.gson.GDestination.class));
        // With a duration set, it wins over the end time: only {"id":5} is sent, without its
        // description, and no end.
        forAWhile.setDuration(new Gson().fromJson("{\"id\":5,\"description\":\"Resten av dagen\"}", GDuration.class));
        forAWhile.setEndTime(ISO8601DateParser.toString(new java.util.Date(now - 3600_000L)));
        assertEquals("{\"id\":5}", new JSONObject(forAWhile.toParameter()).getJSONObject("duration").toString());
        assertFalse(new JSONObject(forAWhile.toParameter()).has("end"));
    }

    @Test
    public void aModelThatCannotBeFetchedClosesTheScreenAfterSayingWhy() throws Exception {
        AppHost host = new AppHost();
        SignedIn.setUp();
        // A number this user has not claimed: the server's error envelope.
        Injection.provideAppStateRepository().setSelectedMsisdn("46701234568");
        RelativeDiversionActivity refused = startWithoutModel(host);
        AlertDialog error = waitForDialog(host);
        assertEquals("The number 46701234568 is not claimed by this user", shadowOf(error).getTitle().toString());
        // The negative button closes the screen with RESULT_CANCELED.
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.waitFor(refused::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());

        // No server at all: no answer is a connection problem.
        String baseUrl = System.getProperty("one.baseUrl");
        int closedPort;
        // Port 0 gets a free port; once the socket closes, nothing listens there and connecting
        // fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("one.baseUrl", "http://localhost:" + closedPort + "/c/");
        try {
            startWithoutModel(host);
            assertEquals("No connection", shadowOf(waitForDialog(host)).getTitle().toString());
        } finally {
            System.setProperty("one.baseUrl", baseUrl);
        }
    }

    /**
     * Reason index 1 (Möte, id 2) and destination index 2 of the model.
     */
    private static GRelativeDiversion meetingToAColleague(GDiversionDataModel model) {
        GRelativeDiversion diversion = new GRelativeDiversion();
        diversion.setReason(model.getReasons().get(1));
        diversion.setDestination(model.getDestinations().get(2));
        return diversion;
    }

    /** As a profile hands over one of its diversions: the model and the diversion. */
    private static RelativeDiversionActivity openFromProfile(AppHost host, GDiversionDataModel model, GRelativeDiversion diversion) {
        Gson gson = new Gson();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelativeDiversionActivity.class)
                .putExtra("EXTRA_DIVERSION_MODEL", gson.toJson(model))
                .putExtra("EXTRA_DIVERSION", gson.toJson(diversion));
        return (RelativeDiversionActivity) host.start(intent);
    }

    private static RelativeDiversionActivity startWithoutModel(AppHost host) {
        // Clears the latest alert, so waitForDialog sees only a dialog shown after this start.
        ShadowAlertDialog.reset();
        return (RelativeDiversionActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), RelativeDiversionActivity.class));
    }

    private static AlertDialog waitForDialog(AppHost host) {
        // Requiring a negative button skips any dialog that has none.
        host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Minutes from now to the end that a diversion ending at the time of day of endTime sends. */
    private static long minutesUntilEnd(long endTime, long now) throws Exception {
        // No duration set, so toParameter sends an end.
        GRelativeDiversion diversion = new GRelativeDiversion();
        diversion.setReason(new Gson().fromJson("{\"id\":1}", se.talrimex.one.gson.GReason.class));
        diversion.setDestination(new Gson().fromJson("{\"destinationId\":\"1\"}", se.talrimex.one.gson.GDestination.class));
        diversion.setEndTime(ISO8601DateParser.toString(new java.util.Date(endTime)));
        String end = new JSONObject(diversion.toParameter()).getString("end");
        // Integer division truncates toward zero, so 1379.9 minutes count as 1379.
        return (ISO8601DateParser.parse(end).getTime() - now) / 60_000L;
    }

    private static String title(Activity screen, int spinnerId) {
        // The spinner's selected view; it is null until layout has run, hence the steps before
        // calling this.
        View selected = ((Spinner) screen.findViewById(spinnerId)).getSelectedView();
        return ((TextView) selected.findViewById(R.id.Title)).getText().toString();
    }

    private static GProfile savedProfile(String name) {
        // Keeps the row id of the last profile with the name; with none it stays -1 and is still
        // passed to load.
        Cursor profiles = ProfileTables.getCursor(RuntimeEnvironment.getApplication());
        long rowId = -1;
        while (profiles.moveToNext()) {
            if (name.equals(profiles.getString(profiles.getColumnIndex("name")))) {
                rowId = profiles.getLong(profiles.getColumnIndex("_id"));
            }
        }
        profiles.close();
        return GProfile.load(RuntimeEnvironment.getApplication(), rowId);
    }
}
