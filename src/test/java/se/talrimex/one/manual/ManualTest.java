/*
 * Drives the app's help screens under Robolectric: opening the manual list from the home screen's
 * drawer or from a screen's help menu, opening topics, and checking what each page shows. Every
 * test signs in through SignedIn.home and then moves between activities with the host's
 * waitForActivity and waitFor, which keep polling until a condition holds. The cued video is read
 * from the text of the player view's first child, titles by view id from the window's decor view,
 * and a topic's body from the last loadDataWithBaseURL call that Robolectric recorded on its
 * WebView.
 */
package se.talrimex.one.manual;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import se.talrimex.one.AppHost;
import se.talrimex.one.R;
import se.talrimex.one.SignedIn;
import se.talrimex.one.groupnumber.GroupNumber;
import se.talrimex.one.homescreen.Hub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Help: the manual from the home screen's drawer and a topic from a screen's help menu,
 * with the video stand-in showing which video it was asked to play.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own host and starts
     * from its own state.
     */
    private final AppHost host = new AppHost();

    @Test
    public void theManualListsTopicsAndATopicShowsItsVideoAndText() {
        Hub2 hub = SignedIn.home(host);
        chooseMenuItem(hub, R.id.menu_profiles);
        hub.findViewById(R.id.ManualContainer).performClick();
        ManualActivity manual = host.waitForActivity(ManualActivity.class);
        // The player's text is set only after the screen has started, so the test polls for it
        // instead of asserting at once; the list screen cues a different id from the topic page.
        host.waitFor(() -> "Video: MQsh-pxi6-Q".equals(video(manual)));
        assertEquals("Help", text(manual, R.id.toolbar_title));

        // The list's header is no topic: tapping it opens nothing.
        ListView list = (ListView) manual.findViewById(R.id.ManualList);
        // Position 0 is the list's header row; the click passes id -1, and one step later the list
        // must still be the top activity.
        list.performItemClick(list.getChildAt(0), 0, -1);
        host.step();
        assertTrue(host.top() == manual);

        openTopic(manual, "Group numbers");
        ManualDetailActivity topic = host.waitForActivity(ManualDetailActivity.class);
        host.waitFor(() -> "Video: cH_r9so-wto".equals(video(topic)));
        assertEquals("Group numbers", text(topic, R.id.toolbar_title));
        assertEquals("Group numbers", text(topic, R.id.Title));
        // The body is HTML taken from a string resource and loaded with the asset folder as its
        // base URL, so relative references in it resolve against the app's assets.
        ShadowWebView.LoadDataWithBaseURL page = page(topic);
        assertEquals("file:///android_asset/", page.baseUrl);
        assertEquals("text/html", page.mimeType);
        assertEquals(topic.getString(R.string.manual_groupnumber_description), page.data);
        assertTrue(page.data.startsWith("<p>"));
    }

    @Test
    public void aScreensHelpMenuOpensItsTopic() {
        Hub2 hub = SignedIn.home(host);
        hub.startActivity(new Intent(hub, GroupNumber.class));
        GroupNumber groupNumbers = host.waitForActivity(GroupNumber.class);

        chooseMenuItem(groupNumbers, R.id.menu_help);
        ManualDetailActivity topic = host.waitForActivity(ManualDetailActivity.class);
        host.waitFor(() -> "Video: cH_r9so-wto".equals(video(topic)));
        assertEquals("Group numbers", text(topic, R.id.Title));
        // Back from a topic opened through the help menu returns to the screen that asked for
        // help, not to the manual list.
        topic.onBackPressed();
        host.waitFor(() -> host.top() == groupNumbers);
    }

    @Test
    public void aTopicWithoutVideoHidesThePlayerAndTheListCuesItsVideoAgain() {
        Hub2 hub = SignedIn.home(host);
        hub.startActivity(ManualActivity.makeIntent(hub));
        ManualActivity manual = host.waitForActivity(ManualActivity.class);
        host.waitFor(() -> "Video: MQsh-pxi6-Q".equals(video(manual)));

        openTopic(manual, "Start page");
        ManualDetailActivity topic = host.waitForActivity(ManualDetailActivity.class);
        // A single step is enough here because this topic cues no video; an empty player text is
        // the expected result.
        host.step();
        assertEquals(View.GONE, topic.findViewById(R.id.youtubeContainer).getVisibility());
        assertEquals("", video(topic));
        assertEquals(topic.getString(R.string.manual_startpage_description), page(topic).data);

        // Back on the list its player is released and a new one cues the introduction.
        topic.onBackPressed();
        // Both conditions are polled together because the list becomes the top activity before its
        // new player has cued anything.
        host.waitFor(() -> host.top() == manual && "Video: MQsh-pxi6-Q".equals(video(manual)));
    }

    /** Picks an item of the screen's toolbar menu (the overflow or an action). */
    private void chooseMenuItem(Activity screen, int itemId) {
        // The toolbar menu is filled in after the screen starts, so the test waits for the item to
        // exist; performIdentifierAction with flag 0 then runs the item's action as a tap would.
        host.waitFor(() -> ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(itemId) != null);
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
    }

    private void openTopic(ManualActivity manual, String title) {
        ListView list = (ListView) manual.findViewById(R.id.ManualList);
        // Only rows that are laid out are children, so a row's adapter position is the first
        // visible position plus its child index; a topic scrolled out of view is never found and
        // the loop throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(text(row, R.id.Title))) {
                list.performItemClick(row, list.getFirstVisiblePosition() + i, -1);
                return;
            }
        }
        throw new AssertionError("No topic " + title);
    }

    /** What the video stand-in shows: "Video: <id>" once a video is cued. */
    private static String video(Activity screen) {
        // Casts without checks: a screen with no player view or no TextView as its first child
        // throws instead of returning an empty string.
        ViewGroup player = (ViewGroup) screen.findViewById(R.id.youtube_fragment);
        return ((TextView) player.getChildAt(0)).getText().toString();
    }

    private static ShadowWebView.LoadDataWithBaseURL page(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webWiew)).getLastLoadDataWithBaseURL();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        TextView view = (TextView) parent.findViewById(id);
        // Returns null when the id is missing, so a failing assertEquals reports null rather than
        // throwing a NullPointerException.
        return view == null ? null : view.getText().toString();
    }
}
