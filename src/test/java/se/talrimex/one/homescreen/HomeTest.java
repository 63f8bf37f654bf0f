/*
 * Checks the home screen hub: the status line and tiles built from the server's data, the screen
 * each tile opens, the drawer with the user's details, its entries and logout, refresh after
 * server changes, the retry offered when the server refuses or cannot be reached, and the
 * connectivity banner. backFrom steps the app, notes the screen on top and goes back from any
 * other screen, so the tile loop can tap each tile from the hub. Server state changes through edit
 * callbacks on the shared test server before each refresh.
 */
package se.talrimex.one.homescreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.talrimex.one.AppHost;
import se.talrimex.one.CallHandling;
import se.talrimex.one.Contact;
import se.talrimex.one.DiversionActivity;
import se.talrimex.one.R;
import se.talrimex.one.Settings;
import se.talrimex.one.callforwarding.CallForward;
import se.talrimex.one.contacttelenor.ContactTelenor;
import se.talrimex.one.groupnumber.GroupNumber;
import se.talrimex.one.manual.ManualActivity;
import se.talrimex.one.phonebook.PhoneBook;
import se.talrimex.one.status.EditStatus;
import se.talrimex.one.v2.Injection;
import se.talrimex.one.v2.connectid.signin.SignInActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class HomeTest {

    /**
     * The six tile slots in screen order; the list of opened screens is compared in this order.
     */
    private static final int[] TILES = {R.id.serviceViewItem1, R.id.serviceViewItem2, R.id.serviceViewItem3,
            R.id.serviceViewItem4, R.id.serviceViewItem5, R.id.serviceViewItem6};

    @Test
    public void homeShowsTheLineAndEachTileOpensItsService() {
        AppHost host = new AppHost();
        Hub2 hub = HubFlow.openHub(host);
        host.waitFor(() -> hub.findViewById(R.id.serviceViewItem1) != null);

        assertEquals("Möte", HubFlow.text(hub, R.id.statusLine1TextView));
        assertEquals("Röstbrevlåda", HubFlow.text(hub, R.id.statusLine3SecondTextView));
        assertEquals(Arrays.asList("Phone book", "Call forwarding", "Voicemail", "Call handling", "Diversions",
                "Group numbers"), HubFlow.tileTitles(hub));
        View voicemail = hub.findViewById(R.id.serviceViewItem3);
        // The voicemail tile shows a badge with the number of new messages, 2 in the seed data.
        assertEquals(View.VISIBLE, voicemail.findViewById(R.id.notificationView).getVisibility());
        assertEquals("2", ((TextView) voicemail.findViewById(R.id.notificationTextView)).getText().toString());
        assertTrue(AppHost.server().requests().contains("GET /c/users/default/46701234567/one -> 200"));

        List<Class<?>> opened = new ArrayList<>();
        for (int tile : TILES) {
            hub.findViewById(tile).performClick();
            // Each tile is tapped from the hub and the screen that came to the top is recorded.
            opened.add(backFrom(host, hub));
        }
        // Hub2 stands in the voicemail slot because that tile opens no screen; it places a call,
        // which is checked next.
        assertEquals(Arrays.asList(PhoneBook.class, CallForward.class, Hub2.class, CallHandling.class,
                DiversionActivity.class, GroupNumber.class), opened);
        // The voicemail tile calls the voicemail box.
        assertTrue(host.external.stream().anyMatch(call -> Intent.ACTION_CALL.equals(call.getAction())
                && "tel:+46701740605".equals(call.getDataString())));

        ((View) hub.findViewById(R.id.statusView).getParent()).performClick();
        assertEquals(EditStatus.class, backFrom(host, hub));
    }

    @Test
    public void drawerShowsTheUserAndOpensItsEntriesAndLogsOut() {
        AppHost host = new AppHost();
        Hub2 hub = HubFlow.openHub(host);
        host.waitFor(() -> "Säljchef".equals(HubFlow.text(hub, R.id.UserTitleText)));
        SlidingDrawer drawer = hub.findViewById(R.id.drawer);

        shadowOf(hub).clickMenuItem(R.id.menu_profiles);
        HubFlow.idle(host, 1000);
        // The drawer is checked only after HubFlow.idle with 1000, so it has had time to open.
        assertTrue(drawer.isOpened());
        assertEquals("Anna Andersson", HubFlow.text(hub, R.id.UserNameText));
        assertEquals("46701234567", HubFlow.text(hub, R.id.UserPhoneNumberText));
        assertEquals("Sälj", HubFlow.text(hub, R.id.UserDepartmentText));

        hub.findViewById(R.id.ProfileContainer).performClick();
        host.step();
        assertEquals(Contact.class, host.top().getClass());
        // The profile entry opens the Contact screen with the user's own id, "101", in EXTRA_UID.
        assertEquals("101", host.top().getIntent().getStringExtra(Intent.EXTRA_UID));
        // backFrom's result is ignored here; it only returns to the hub.
        backFrom(host, hub);
        hub.findViewById(R.id.ManualContainer).performClick();
        assertEquals(ManualActivity.class, backFrom(host, hub));
        hub.findViewById(R.id.SettingsContainer).performClick();
        assertEquals(Settings.class, backFrom(host, hub));
        hub.findViewById(R.id.ContactTelenorContainer).performClick();
        assertEquals(ContactTelenor.class, backFrom(host, hub));

        hub.findViewById(R.id.LogoutButton).performClick();
        HubFlow.idle(host, 2000);
        host.waitForActivity(SignInActivity.class);
        // After logout the sign-in screen is on top and no msisdn is selected in the app state.
        assertNull(Injection.provideAppStateRepository().getSelectedMsisdn());
    }

    @Test
    public void refreshShowsTheServersLineAndAFailedLoadOffersARetry() {
        AppHost host = new AppHost();
        Hub2 hub = HubFlow.openHub(host);
        host.waitFor(() -> hub.findViewById(R.id.serviceViewItem1) != null);

        AppHost.server().edit(state -> {
            JsonObject one = state.getAsJsonObject("ones").getAsJsonObject(AppHost.PHONE);
            one.add("diversions", new JsonArray());
            // With no diversions and 5 new voicemails on the server, a refresh must show
            // "Available" and a badge of 5.
            one.addProperty("newVoiceMail", 5);
        });
        refresh(hub);
        host.waitFor(() -> "Available".equals(HubFlow.text(hub, R.id.statusLine1TextView)));
        assertEquals("5", HubFlow.text(hub, R.id.notificationTextView, 2));

        // The number is no longer the user's: the server refuses, the tiles give way to a retry.
        AppHost.server().edit(state -> claims(state).remove(0));
        refresh(hub);
        host.waitFor(() -> hub.findViewById(R.id.retryButton) != null);
        assertTrue(AppHost.server().requests().contains("GET /c/users/default/46701234567/one -> 403"));

        AppHost.server().edit(state -> claims(state).add(AppHost.PHONE));
        hub.findViewById(R.id.retryButton).performClick();
        // Idling the main looper right after the retry tap lets the loading text appear before the
        // data returns.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hub.findViewById(R.id.loadingTextView) != null);
        // The sixth tile appearing means the tiles have been rebuilt.
        host.waitFor(() -> hub.findViewById(R.id.serviceViewItem6) != null);

        // No connection to the server: the same retry.
        String baseUrl = System.getProperty("one.baseUrl");
        // Port 1 on localhost leaves nothing to connect to; the finally restores the old URL so
        // later steps reach the test server again.
        System.setProperty("one.baseUrl", "http://localhost:1/c/");
        try {
            refresh(hub);
            host.waitFor(() -> hub.findViewById(R.id.retryButton) != null);
        } finally {
            System.setProperty("one.baseUrl", baseUrl);
        }
    }

    @Test
    public void bannerTellsHowTheAppIsConnected() {
        AppHost host = new AppHost();
        Hub2 hub = HubFlow.openHub(host);
        TelephonyManager phone = (TelephonyManager) hub.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) hub.getSystemService(Context.CONNECTIVITY_SERVICE);
        TextView banner = hub.findViewById(R.id.ConnectivityStatusTextView);

        // Wi-Fi: connected, and the text goes away after three seconds.
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
        // After each network change the call state is set again and the host stepped before the
        // banner is read.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        host.step();
        assertEquals("Connected", banner.getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());
        HubFlow.idle(host, 3000);
        // After 3000 ms the "Connected" text is gone from the screen.
        assertEquals(View.GONE, banner.getVisibility());

        // Mobile data on 2G: slow, and no connection at all during a call.
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        shadowOf(phone).setDataState(TelephonyManager.DATA_CONNECTED);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        host.step();
        // The 2G text is compared with its string resource rather than a literal.
        assertEquals(hub.getString(R.string.hub_connectivity_2g), banner.getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        host.step();
        // During a call on 2G the banner reads "No connection".
        assertEquals("No connection", banner.getText().toString());

        // 4G: connected; then the data connection drops.
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        host.step();
        assertEquals("Connected", banner.getText().toString());
        shadowOf(phone).setDataState(TelephonyManager.DATA_DISCONNECTED);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        host.step();
        // Unlike "Connected", the "No connection" banner stays visible.
        assertEquals("No connection", banner.getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /**
     * Builds a connected, available NetworkInfo with the given type and subtype.
     */
    private static NetworkInfo network(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
    }

    private static JsonArray claims(JsonObject state) {
        // The user's claims array, which the refresh cases shrink and grow.
        return state.getAsJsonObject("users").getAsJsonObject(AppHost.USER).getAsJsonArray("claims");
    }

    private static void refresh(Hub2 hub) {
        Toolbar toolbar = hub.findViewById(R.id.toolbar);
        // The click goes to the refresh item's action view.
        toolbar.getMenu().findItem(R.id.menu_refresh).getActionView().performClick();
    }

    /** Runs the app, notes the screen on top and, if it is another one, goes back from it. */
    private static Class<?> backFrom(AppHost host, Hub2 hub) {
        // Steps first so the tap's screen is running, and takes the class before going back so the
        // opened screen is reported.
        host.step();
        Activity top = host.top();
        if (top != hub) {
            top.onBackPressed();
            host.step();
        }
        return top.getClass();
    }
}
