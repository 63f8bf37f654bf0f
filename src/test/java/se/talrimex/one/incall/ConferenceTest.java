/*
 * Checks muting inside a conference. Two calls are set up and joined through Phone.conference
 * before answering, so the overlay opens with its conference panel. Tapping the conference image
 * opens the Conference screen, whose participant list is then used to mute and unmute one caller.
 * Each step is confirmed against the fake server's "muted" flag for that call id.
 */
package se.talrimex.one.incall;

import android.view.View;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.talrimex.one.AppHost;
import se.talrimex.one.CallOverlay;
import se.talrimex.one.Conference;
import se.talrimex.one.DeviceContacts;
import se.talrimex.one.R;
import se.talrimex.one.SignedIn;
import se.talrimex.one.Views;
import se.talrimex.one.utils.Preferences;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {

    @Test
    public void theConferenceListsItsParticipantsAndMutesAndUnmutesOne() {
        AppHost host = new AppHost();
        SignedIn.home(host);
        String eva = Phone.call("46701230005");
        Phone.call("46701230008");
        Phone.conference();
        Preferences.write(RuntimeEnvironment.getApplication(), "show_call_overlay", 1);
        Phone.answer(host);
        host.waitForActivity(CallOverlay.class);
        Phone.wait(host, 1500);
        // The wait covers both the conference image and the conference panel, since the image is
        // the control tapped next.
        host.waitFor(() -> Phone.overlay().findViewById(R.id.ConferenceDetailViewConferenceImageView).getVisibility() == View.VISIBLE
                && Phone.overlay().findViewById(R.id.panel_0).getVisibility() == View.VISIBLE);

        Phone.overlay().findViewById(R.id.ConferenceDetailViewConferenceImageView).performClick();
        Conference conference = host.waitForActivity(Conference.class);
        View list = conference.findViewById(R.id.ConferenceParticipantListView);
        host.waitFor(() -> Views.shows(list, "Eva Ekström") && Views.shows(list, "Hans Holm"));

        View evaRow = Views.row(Views.withText(list, "Eva Ekström"));
        evaRow.findViewById(R.id.ConferenceItemMuteButton).performClick();
        // The server flag is checked first; host.step then lets the row switch to its unmute
        // button.
        host.waitFor(() -> muted(eva));
        host.step();
        assertEquals(View.VISIBLE, evaRow.findViewById(R.id.ConferenceItemUnmuteButton).getVisibility());

        // The row is looked up again by its text rather than reusing evaRow, so the tap goes to
        // whichever row shows that caller now.
        Views.row(Views.withText(list, "Eva Ekström")).findViewById(R.id.ConferenceItemUnmuteButton).performClick();
        host.waitFor(() -> !muted(eva));
    }

    /**
     * Scans the server's calls for this id and returns its "muted" flag. A missing call throws
     * instead of reading as not muted.
     */
    private static boolean muted(String callId) {
        for (JsonElement call : AppHost.server().calls(AppHost.PHONE)) {
            if (call.getAsJsonObject().get("id").getAsString().equals(callId)) {
                return call.getAsJsonObject().get("muted").getAsBoolean();
            }
        }
        throw new AssertionError("No call " + callId);
    }
}
