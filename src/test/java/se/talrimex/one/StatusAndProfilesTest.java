/*
 * Robolectric tests drive the status screen and the profile editor, then check the server's JSON
 * state for diversions, the active caller-id setting and call-forward modes. openFromHome reaches
 * home and opens the first card in its list; activeCli and forwardMode each search that JSON for
 * one value, and millis turns its timestamps into epoch milliseconds. Each test starts from a new
 * AppHost, and the last one edits the server state before home is reached so that the diversions
 * service is not allowed.
 */
package se.talrimex.one;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.OffsetDateTime;

import se.talrimex.one.homescreen.Hub2;
import se.talrimex.one.profile.CreateProfile;
import se.talrimex.one.status.EditStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static se.talrimex.one.HomeSteps.choose;
import static se.talrimex.one.HomeSteps.click;
import static se.talrimex.one.HomeSteps.rowWith;
import static se.talrimex.one.HomeSteps.texts;

/**
 * Status and profiles, reached from the home screen's status card.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusAndProfilesTest {

    @Test
    public void profilesAreSeenSetCreatedEditedAndDeleted() {
        AppHost host = new AppHost();
        EditStatus screen = openFromHome(host);
        // The seeded state shows a meeting diversion, the mobile number as caller id, and the
        // profile that is clicked next.
        assertTrue(texts(screen).contains("Möte"));
        assertTrue(texts(screen).contains("Mobile number"));
        assertTrue(texts(screen).contains("Available at work"));

        // Set a profile: it clears the active diversions (the coming holiday stays), shows the
        // landline number and forwards unanswered calls to voicemail.
        click(host, rowWith(screen.findViewById(R.id.ProfileContainer), "Available at work"));
        // Waiting for the status text to change ensures the server has been updated before its
        // state is read.
        host.waitFor(() -> texts(screen).contains("Available"));
        JsonObject one = AppHost.server().one(AppHost.PHONE);
        // Only one diversion is left, the coming holiday; the seeded meeting was removed.
        assertEquals(1, one.getAsJsonArray("diversions").size());
        assertNotNull(DiversionsTest.diversion("Semester"));
        assertEquals("FIXED", activeCli(one));
        assertEquals("INACTIVE", forwardMode(one, "4681234567", "UNCONDITIONAL"));
        assertEquals("EUROVOICE", forwardMode(one, AppHost.PHONE, "NO_ANSWER"));
        assertTrue(texts(screen).contains("Landline number"));

        // Create a profile that hides the number.
        click(host, screen.findViewById(R.id.CreateProfileButton));
        CreateProfile create = host.waitForActivity(CreateProfile.class);
        ((EditText) create.findViewById(R.id.ProfileNameField)).setText("Hemma");
        // Child 1 of the caller-id container is the row that opens the caller-id choice; choose
        // then picks an entry by its text.
        click(host, ((ViewGroup) create.findViewById(R.id.CLIContainer)).getChildAt(1));
        choose(host, "Hidden number");
        click(host, create.findViewById(R.id.SaveProfile));
        // Saving must both return to the status screen and list the new profile; checking only one
        // could pass too early.
        host.waitFor(() -> host.top() == screen && texts(screen).contains("Hemma"));

        // Edit its name.
        click(host, rowWith(screen.findViewById(R.id.ProfileContainer), "Hemma").findViewById(R.id.EditProfileButton));
        CreateProfile edit = host.waitForActivity(CreateProfile.class);
        ((EditText) edit.findViewById(R.id.ProfileNameField)).setText("Hemma i dag");
        click(host, edit.findViewById(R.id.SaveProfile));
        host.waitFor(() -> host.top() == screen && texts(screen).contains("Hemma i dag"));
        // The old name is gone, so the edit renamed the profile instead of adding a second one.
        assertFalse(texts(screen).contains("Hemma"));

        // Delete it.
        click(host, rowWith(screen.findViewById(R.id.ProfileContainer), "Hemma i dag").findViewById(R.id.EditProfileButton));
        CreateProfile delete = host.waitForActivity(CreateProfile.class);
        click(host, delete.findViewById(R.id.DeleteProfileButton));
        host.waitFor(() -> host.top() == screen);
        assertFalse(texts(screen).contains("Hemma i dag"));
        // Deleting the created profile leaves the seeded profile in place.
        assertTrue(texts(screen).contains("Available at work"));
    }

    @Test
    public void settingAProfileClearsTheDiversionsFirstThenSetsItsDiversionsAndCallerId() {
        AppHost host = new AppHost();
        EditStatus screen = openFromHome(host);

        // A profile with the "Möte" quick diversion, the hidden number, and "clear current
        // diversions first".
        click(host, screen.findViewById(R.id.CreateProfileButton));
        CreateProfile create = host.waitForActivity(CreateProfile.class);
        ((EditText) create.findViewById(R.id.ProfileNameField)).setText("Borta");
        click(host, create.findViewById(R.id.AddButton));
        choose(host, "Quick diversion");
        choose(host, "Möte");
        // Ticks the option that clears current diversions before the profile's own diversions are
        // set.
        click(host, create.findViewById(R.id.ClearDiversionsCheckmark));
        click(host, ((ViewGroup) create.findViewById(R.id.CLIContainer)).getChildAt(1));
        choose(host, "Hidden number");
        click(host, create.findViewById(R.id.SaveProfile));
        host.waitFor(() -> host.top() == screen && texts(screen).contains("Borta"));

        click(host, rowWith(screen.findViewById(R.id.ProfileContainer), "Borta"));
        host.waitFor(() -> texts(screen).contains("Hidden number"));
        JsonObject one = AppHost.server().one(AppHost.PHONE);
        assertEquals("HIDDEN", activeCli(one));
        // The seeded meeting is gone and the coming holiday stays; the preset's meeting lasts its
        // two hours.
        assertEquals(2, one.getAsJsonArray("diversions").size());
        assertNotNull(DiversionsTest.diversion("Semester"));
        JsonObject meeting = DiversionsTest.diversion("Möte");
        assertTrue(meeting.get("active").getAsBoolean());
        // The preset lasts 120 minutes, which is 120 × 60000 = 7,200,000 ms between start and end.
        assertEquals(120 * 60000L, millis(meeting, "end") - millis(meeting, "start"));
        assertTrue(texts(screen).contains("Möte"));

        // The meeting's row opens it for editing; deleting it leaves the number available.
        click(host, rowWith(screen.findViewById(R.id.StatusDiversionContainer), "Möte"));
        EditDiversion edit = host.waitForActivity(EditDiversion.class);
        // Waits until the screen has loaded the diversion, meaning its delete button exists and
        // the reason text shows.
        host.waitFor(() -> edit.findViewById(R.id.DeleteButton) != null && texts(edit).contains("Reason: Möte"));
        click(host, edit.findViewById(R.id.DeleteButton));
        host.waitFor(() -> host.top() == screen && texts(screen).contains("Available"));
        // Read through the server's diversions call; only the holiday is left.
        assertEquals(1, AppHost.server().diversions(AppHost.PHONE).getAsJsonArray("diversions").size());
    }

    @Test
    public void withoutTheDiversionsServiceAProfileWithCallerIdAloneCanBeSaved() {
        AppHost host = new AppHost();
        // Sets allowed to false for DIVERSIONS and leaves every other service's flag as it was;
        // this is done before the app reaches home.
        AppHost.server().edit(state -> {
            for (JsonElement service : state.getAsJsonObject("ones").getAsJsonObject(AppHost.PHONE).getAsJsonArray("services")) {
                JsonObject s = service.getAsJsonObject();
                s.addProperty("allowed", s.get("allowed").getAsBoolean() && !"DIVERSIONS".equals(s.get("service").getAsString()));
            }
        });
        Hub2 hub = HomeSteps.reachHome(host);
        hub.startActivity(new Intent(hub, CreateProfile.class));
        CreateProfile create = host.waitForActivity(CreateProfile.class);
        // With diversions not allowed, the editor hides its diversions section.
        assertEquals(View.GONE, create.findViewById(R.id.ProfileDiversions).getVisibility());
        ((EditText) create.findViewById(R.id.ProfileNameField)).setText("Hemma");
        click(host, ((ViewGroup) create.findViewById(R.id.CLIContainer)).getChildAt(1));
        choose(host, "Hidden number");
        // A name and a caller id are enough for saving to be enabled.
        assertTrue(create.findViewById(R.id.SaveProfile).isEnabled());
    }

    private static long millis(JsonObject diversion, String key) {
        // Parsing with the offset lets timestamps written in different offsets still be compared
        // on one time scale.
        return OffsetDateTime.parse(diversion.get(key).getAsString()).toInstant().toEpochMilli();
    }

    static EditStatus openFromHome(AppHost host) {
        Hub2 hub = HomeSteps.reachHome(host);
        RecyclerView list = (RecyclerView) hub.findViewById(R.id.recyclerView);
        // Position 0 of the home list is the card that opens the status screen; the view holder is
        // null if that row has not been laid out.
        click(host, list.findViewHolderForAdapterPosition(0).itemView);
        return host.waitForActivity(EditStatus.class);
    }

    /**
     * Returns the key of the first active caller-id setting, such as "HIDDEN", or null when none
     * is active.
     */
    static String activeCli(JsonObject one) {
        for (JsonElement s : one.getAsJsonObject("extendedCLI").getAsJsonArray("settings")) {
            if (s.getAsJsonObject().get("active").getAsBoolean()) {
                return s.getAsJsonObject().get("key").getAsString();
            }
        }
        return null;
    }

    /**
     * Returns the forward mode of the first setting with the given type under the given number;
     * for example, PHONE with "NO_ANSWER" gives "EUROVOICE" after the profile above is set.
     * Returns null when either the number or the type is not found.
     */
    static String forwardMode(JsonObject one, String number, String type) {
        for (JsonElement a : one.getAsJsonObject("callforward").getAsJsonArray("callforwardinfos")) {
            if (number.equals(a.getAsJsonObject().get("number").getAsString())) {
                for (JsonElement s : a.getAsJsonObject().getAsJsonArray("settings")) {
                    if (type.equals(s.getAsJsonObject().get("type").getAsString())) {
                        return s.getAsJsonObject().get("forwardMode").getAsString();
                    }
                }
            }
        }
        return null;
    }
}
