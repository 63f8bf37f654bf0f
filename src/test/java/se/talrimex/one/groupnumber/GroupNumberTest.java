/*
 * Drives the group-number list and detail screens in a Robolectric run against the seeded test
 * server. Agents log themselves in and out, an admin logs a colleague in and out, the last agent
 * of an open group must confirm, changes made from another phone surface as notices, and a refused
 * request shows an error dialog. Each test opens the list from the home screen's tile, then
 * expands groups by tapping their upper part, which loads their state. Assertions read the
 * screens' text views and also the server's agent loggedIn flags and its request log, counted by
 * exact "METHOD path -> status" lines.
 */
package se.talrimex.one.groupnumber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.talrimex.one.AppHost;
import se.talrimex.one.R;
import se.talrimex.one.SignedIn;
import se.talrimex.one.SignedInUser;
import se.talrimex.one.homescreen.Hub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group numbers from the home screen's tile, as the seed user: 201 Kundtjänst (agent, two
 * logged in), 202 Växel (admin and the only logged-in agent), 203 Kvällsjour (closed, no login).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class GroupNumberTest {

    /** Cecilia, agent and admin of 201, on her own phone. */
    private static final String COLLEAGUE = "1000002";
    /**
     * Used both as the caller's phone and inside the request path, so colleague acts on that
     * phone's view of the groups.
     */
    private static final String COLLEAGUE_PHONE = "46709876543";

    /**
     * JUnit makes a new test instance per test method, so each test gets its own AppHost.
     */
    private final AppHost host = new AppHost();

    @Test
    public void agentLogsOutAndAdminLogsAColleagueIn() {
        GroupNumber list = openGroupNumbers();
        expand(list, "Kundtjänst");
        // The seed user starts logged in to Kundtjänst, so the tap on the login/logout link logs
        // out.
        assertEquals("You are logged in", text(row(list, "Kundtjänst"), R.id.AgentStatusTextView));

        row(list, "Kundtjänst").findViewById(R.id.AgentLoginLogoutTextView).performClick();
        host.waitFor(() -> "You are logged out".equals(text(row(list, "Kundtjänst"), R.id.AgentStatusTextView)));
        // loggedIn reads the server's state, so the logout must reach the server and not only
        // change the row.
        assertFalse(loggedIn("201", "a1"));

        expand(list, "Växel");
        row(list, "Växel").findViewById(R.id.GroupnumberStatusLayout).performClick();
        // Tapping the status part of a group opens its detail screen.
        GroupNumberDetail detail = host.waitForActivity(GroupNumberDetail.class);
        host.waitFor(() -> "1 of 3 agents logged in".equals(text(detail, R.id.LoggedInAgentsCountTextView)));

        // As admin of Växel the user may log another agent in, which raises the count from 1 to 2
        // of 3.
        row(detail, "Greta Gustafsson").findViewById(R.id.AgentLoginLogoutTextView).performClick();
        host.waitFor(() -> "2 of 3 agents logged in".equals(text(detail, R.id.LoggedInAgentsCountTextView)));
        assertTrue(loggedIn("202", "a5"));
        // A selected login/logout link marks a logged-in agent, in detail rows as in list rows.
        assertTrue(row(detail, "Greta Gustafsson").findViewById(R.id.AgentLoginLogoutTextView).isSelected());

        // Back on the list, the changed group is fetched again.
        detail.onBackPressed();
        // The wait needs the list back on top and exactly two successful GETs of group 202 in the
        // server's log, the later one made after returning from the detail screen.
        host.waitFor(() -> host.top() == list && count("GET /c/users/default/46701234567/groupnumbers/202 -> 200") == 2);
    }

    @Test
    public void rowsAndDetailsShowGroupStateAndCounts() {
        GroupNumber list = openGroupNumbers();
        expand(list, "Kundtjänst");
        expand(list, "Kvällsjour");
        expand(list, "Växel");

        View kundtjanst = row(list, "Kundtjänst");
        // Kundtjänst's row: open, no admin label because the user is only an agent there, and a
        // selected link because she is logged in.
        assertEquals("Open", text(kundtjanst, R.id.StatusTextView));
        assertEquals(View.GONE, kundtjanst.findViewById(R.id.AdminTextView).getVisibility());
        assertTrue(kundtjanst.findViewById(R.id.AgentLoginLogoutTextView).isSelected());
        View kvallsjour = row(list, "Kvällsjour");
        assertEquals("Closed", text(kvallsjour, R.id.StatusTextView));
        assertEquals("You are logged out", text(kvallsjour, R.id.AgentStatusTextView));
        // In a closed group the user is not logged in to, the login/logout link is not shown at
        // all.
        assertFalse(kvallsjour.findViewById(R.id.AgentLoginLogoutTextView).isShown());
        View vaxel = row(list, "Växel");
        assertEquals(View.VISIBLE, vaxel.findViewById(R.id.AdminTextView).getVisibility());
        assertEquals("You are logged in", text(vaxel, R.id.AgentStatusTextView));

        // A colleague leaves Kundtjänst from her own phone: the list still counts her, the
        // details do not, so the detail screen fetches the group again and tells the list.
        colleague("201/logout");
        row(list, "Kundtjänst").findViewById(R.id.GroupnumberStatusLayout).performClick();
        GroupNumberDetail detail = host.waitForActivity(GroupNumberDetail.class);
        // The detail screen shows the colleague as logged out only after it has fetched the group
        // again.
        host.waitFor(() -> "Logged out".equals(text(row(detail, "Cecilia Carlsson"), R.id.StatusTextView)));
        assertEquals("Group: Kundtjänst", text(detail, R.id.NameTextView));
        assertEquals("Open", text(detail, R.id.OpenTextView));
        assertEquals("+4681234560", text(detail, R.id.MainNumberTextView));
        // Sub-numbers are joined with ", " in one text view.
        assertEquals("+4681234561, +4681234562", text(detail, R.id.SubNumberTextView));
        assertEquals("1 of 3 agents logged in", text(detail, R.id.LoggedInAgentsCountTextView));
        assertEquals("2 calls in queue", text(detail, R.id.QueuedCallsTextView));
        assertEquals("1 min longest wait in queue", text(detail, R.id.QueueTimeTextView));
        // The admin note stays hidden because the user is not admin here, and the no-agents notice
        // because one agent is still logged in.
        assertFalse(detail.findViewById(R.id.IsAdminTextView).isShown());
        assertFalse(detail.findViewById(R.id.NoAgentsTextView).isShown());
        assertTrue(row(detail, "Anna Andersson").findViewById(R.id.AgentLoginLogoutTextView).isSelected());
        detail.onBackPressed();
        // The wait needs a third successful GET of group 201, the list's reload after the detail
        // screen reported the change.
        host.waitFor(() -> host.top() == list && count("GET /c/users/default/46701234567/groupnumbers/201 -> 200") == 3);

        // Closed and nobody logged in: no "no agents" notice.
        row(list, "Kvällsjour").findViewById(R.id.GroupnumberStatusLayout).performClick();
        GroupNumberDetail closed = host.waitForActivity(GroupNumberDetail.class);
        // Kvällsjour has two agents and none logged in, so the count reads 0 of 2.
        host.waitFor(() -> "0 of 2 agents logged in".equals(text(closed, R.id.LoggedInAgentsCountTextView)));
        assertEquals("Closed", text(closed, R.id.OpenTextView));
        assertFalse(closed.findViewById(R.id.NoAgentsTextView).isShown());
        // Label is INVISIBLE rather than GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, closed.findViewById(R.id.Label).getVisibility());
    }

    @Test
    public void theLastAgentOfAnOpenGroupLeavesOnlyWhenConfirmed() {
        GroupNumber list = openGroupNumbers();
        expand(list, "Växel");

        // The user is the only logged-in agent of the open group Växel, so a logout must be
        // confirmed.
        row(list, "Växel").findViewById(R.id.AgentLoginLogoutTextView).performClick();
        AlertDialog confirm = waitForAlert("You are the last agent logged in. Log out anyway?");
        // The negative button cancels, so after a step agent a4 must still be logged in on the
        // server and in the row.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.step();
        assertTrue(loggedIn("202", "a4"));
        assertEquals("You are logged in", text(row(list, "Växel"), R.id.AgentStatusTextView));

        row(list, "Växel").findViewById(R.id.AgentLoginLogoutTextView).performClick();
        waitForAlert("You are the last agent logged in. Log out anyway?")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the positive button sends the logout, and the row then reads logged out.
        host.waitFor(() -> "You are logged out".equals(text(row(list, "Växel"), R.id.AgentStatusTextView)));
        assertFalse(loggedIn("202", "a4"));

        // The admin logs a colleague in and out again; she is the last one, so the admin confirms.
        row(list, "Växel").findViewById(R.id.GroupnumberStatusLayout).performClick();
        GroupNumberDetail detail = host.waitForActivity(GroupNumberDetail.class);
        // With nobody logged in, the detail screen shows the notice naming the group; both its
        // text and that it is shown are checked.
        host.waitFor(() -> "No agents are logged in to Växel".equals(text(detail, R.id.NoAgentsTextView))
                && detail.findViewById(R.id.NoAgentsTextView).isShown());
        row(detail, "Greta Gustafsson").findViewById(R.id.AgentLoginLogoutTextView).performClick();
        host.waitFor(() -> "1 of 3 agents logged in".equals(text(detail, R.id.LoggedInAgentsCountTextView)));
        row(detail, "Greta Gustafsson").findViewById(R.id.AgentLoginLogoutTextView).performClick();
        // When the admin logs out the last agent, the question names that agent instead of
        // addressing the user.
        waitForAlert("Greta Gustafsson is the last agent logged in. Log out anyway?")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> "0 of 3 agents logged in".equals(text(detail, R.id.LoggedInAgentsCountTextView)));
        // The server flag is checked too, so a logout that only changed the screen would fail.
        assertFalse(loggedIn("202", "a5"));
        assertTrue(detail.findViewById(R.id.NoAgentsTextView).isShown());
    }

    @Test
    public void alreadyLoggedInOrOutElsewhereIsShownAsANotice() {
        GroupNumber list = openGroupNumbers();
        expand(list, "Kundtjänst");

        // The group's admin logs the user out from her phone; the list still shows logged in.
        colleague("201/a1/setAgentLogout");
        // The server already has the user logged out while the row still says logged in; the tap
        // ends in a toast and the corrected row, with no dialog.
        row(list, "Kundtjänst").findViewById(R.id.AgentLoginLogoutTextView).performClick();
        host.waitFor(() -> "You are logged out".equals(text(row(list, "Kundtjänst"), R.id.AgentStatusTextView)));
        assertEquals("You are already logged out of this group number.", ShadowToast.getTextOfLatestToast());
        assertFalse(anyDialogShowing());

        colleague("201/a1/setAgentLogin");
        // The same in reverse: a login tap after the server has already logged the user in.
        row(list, "Kundtjänst").findViewById(R.id.AgentLoginLogoutTextView).performClick();
        host.waitFor(() -> "You are logged in".equals(text(row(list, "Kundtjänst"), R.id.AgentStatusTextView)));
        assertEquals("You are already logged in to this group number.", ShadowToast.getTextOfLatestToast());
        assertFalse(anyDialogShowing());
        assertTrue(loggedIn("201", "a1"));
    }

    @Test
    public void anErrorEnvelopeShowsItsErrorAndLeavesNoProgressBehind() {
        // The hub is opened directly rather than through openGroupNumbers, because the list must
        // open while the number is unclaimed.
        Hub2 hub = SignedIn.home(host);
        // The number is unclaimed, and later claimed again, from another phone of the user.
        SignedInUser.unclaim();
        waitForTile(hub).performClick();
        GroupNumber list = host.waitForActivity(GroupNumber.class);
        // The server's 403 appears as the dialog message, with the code on its second line.
        acknowledgeError("The request could not be completed.\n(Error code 403)");

        SignedInUser.claim();
        list.findViewById(R.id.menu_refresh).performClick();
        // Once the number is claimed again, the refresh must bring the rows back.
        host.waitFor(() -> row(list, "Växel") != null);
        expand(list, "Växel");
        row(list, "Växel").findViewById(R.id.GroupnumberStatusLayout).performClick();
        GroupNumberDetail detail = host.waitForActivity(GroupNumberDetail.class);
        host.waitFor(() -> "1 of 3 agents logged in".equals(text(detail, R.id.LoggedInAgentsCountTextView)));
        SignedInUser.unclaim();
        detail.findViewById(R.id.menu_refresh).performClick();
        // A refused refresh on the detail screen shows the same error dialog.
        acknowledgeError("The request could not be completed.\n(Error code 403)");

        // A group whose state fails to load can be tapped again rather than loading forever.
        detail.onBackPressed();
        host.waitFor(() -> host.top() == list);
        row(list, "Kundtjänst").findViewById(R.id.GroupnumberStatusLayout).performClick();
        // The wait needs one 403 for group 201 in the log and the row's loading layout hidden, so
        // the row is not left loading.
        host.waitFor(() -> count("GET /c/users/default/46701234567/groupnumbers/201 -> 403") == 1
                && !row(list, "Kundtjänst").findViewById(R.id.LoadingStatusLayout).isShown());
        row(list, "Kundtjänst").findViewById(R.id.GroupnumberStatusLayout).performClick();
        // A second tap sends another request, so a failed load can be retried.
        host.waitFor(() -> count("GET /c/users/default/46701234567/groupnumbers/201 -> 403") == 2);
    }

    // ------------------------------------------------------------------ helpers

    private GroupNumber openGroupNumbers() {
        // The Växel row appearing is taken as the sign that the list has loaded.
        Hub2 hub = SignedIn.home(host);
        waitForTile(hub).performClick();
        GroupNumber list = host.waitForActivity(GroupNumber.class);
        host.waitFor(() -> row(list, "Växel") != null);
        return list;
    }

    /**
     * Finds, among the six tile slots, the shown tile whose title is the group-number service
     * string, so its position does not matter; found carries the tile out of the lambda.
     */
    private View waitForTile(Hub2 hub) {
        // The title comes from the string resource, so the check follows whatever text the app
        // shows for it.
        String title = hub.getString(R.string.service_group_number);
        int[] tiles = {R.id.serviceViewItem1, R.id.serviceViewItem2, R.id.serviceViewItem3,
                R.id.serviceViewItem4, R.id.serviceViewItem5, R.id.serviceViewItem6};
        View[] found = new View[1];
        host.waitFor(() -> {
            for (int id : tiles) {
                View tile = hub.findViewById(id);
                if (tile != null && tile.isShown() && title.equals(text(tile, R.id.titleTextView))) {
                    found[0] = tile;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps a group's upper part, which loads its state, and waits for it. */
    private void expand(GroupNumber list, String name) {
        row(list, name).findViewById(R.id.GroupnumberStatusLayout).performClick();
        host.waitFor(() -> row(list, name).findViewById(R.id.StatusTextView).isShown());
    }

    /** The row of a group (list) or of an agent (detail) by its name. */
    private static View row(Activity screen, String name) {
        // Searches only the existing direct children of GroupNumberList and matches NameTextView
        // exactly; null when none matches, which the callers' waits treat as not yet loaded.
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.GroupNumberList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(text(child, R.id.NameTextView))) {
                return child;
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        // A null parent or a missing view gives null, so the waits can call "expected".equals(...)
        // before the view exists.
        TextView view = parent == null ? null : (TextView) parent.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static String text(Activity screen, int id) {
        // The decor view covers the whole window, so views outside the content area are found too.
        return text(screen.getWindow().getDecorView(), id);
    }

    private void acknowledgeError(String message) {
        // Waits for the dialog with this message, checks its title, presses the positive button,
        // steps the host and requires that no dialog is still showing.
        AlertDialog error = waitForAlert(message);
        assertEquals("Something went wrong", shadowOf(error).getTitle().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step();
        assertFalse(anyDialogShowing());
    }

    private AlertDialog waitForAlert(String message) {
        host.waitFor(() -> {
            // Only the latest alert dialog is checked, so an older dialog with the same message
            // cannot satisfy the wait.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean anyDialogShowing() {
        // Every dialog shown during the test is checked, and any that is still showing counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a GET as the colleague's user and phone and requires a 200 answer; for example
     * colleague("201/logout") requests users/default/ + COLLEAGUE_PHONE +
     * /groupnumbers/201/logout.
     */
    private static void colleague(String action) {
        assertEquals(200, SignedInUser.call(COLLEAGUE, COLLEAGUE_PHONE, "GET",
                "users/default/" + COLLEAGUE_PHONE + "/groupnumbers/" + action, null));
    }

    private static boolean loggedIn(String group, String agent) {
        // Returns the loggedIn flag of the agent with that id in the server's group.
        for (JsonElement e : AppHost.server().groupnumber(group).getAsJsonArray("agents")) {
            JsonObject a = e.getAsJsonObject();
            if (agent.equals(a.get("id").getAsString())) {
                return a.get("loggedIn").getAsBoolean();
            }
        }
        // An unknown agent fails the test instead of returning false, so a wrong id cannot pass an
        // assertFalse.
        throw new AssertionError("No agent " + agent + " in " + group);
    }

    private static long count(String request) {
        // Counts request-log lines equal to the whole string, status included.
        return AppHost.server().requests().stream().filter(request::equals).count();
    }
}
