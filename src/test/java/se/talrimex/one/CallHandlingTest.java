package se.talrimex.one;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.talrimex.one.homescreen.Hub2;
import se.talrimex.one.model.ServiceItem;
import se.talrimex.one.utils.CallUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallHandlingTest {

    private static final String MSISDN = "46709876543";

    private final AppHost host = new AppHost();

    /**
     * From the home screen's call handling tile, a call-log entry and a number typed on the
     * numpad are called.
     */
    @Test
    public void callsANumberFromTheCallLogAndFromTheNumpad() {
        CallHandling screen = openFromHomeTile();

        tap(row(screen, "46701230010"));
        assertEquals("tel:46701230010", lastCall());

        shadowOf(screen).clickMenuItem(R.id.menu_numpad);
        type(screen, "0701230006");
        screen.findViewById(R.id.CallButton).performClick();
        assertEquals("tel:0701230006", lastCall());
    }

    /**
     * The overlay's dialer button opens the numpad to pick (ACTION_PICK, "show_numpad"): an empty
     * number is refused, "+" comes from a long press on 0, delete takes the last sign, and the
     * typed number, or a call-log entry tapped, goes back to the overlay instead of being called.
     */
    @Test
    public void theOverlayPicksANumberFromTheNumpadOrTheCallLog() {
        Hub2 hub = signInToHome();
        startCallAtServer(hub);
        CallOverlay overlay = (CallOverlay) host.start(CallOverlay.makeIntent(hub));

        CallHandling picker = pickFrom(overlay);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.NumpadContainer).getVisibility());
        picker.findViewById(R.id.CallButton).performClick();
        assertEquals(picker.getString(R.string.no_valid_number), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        key(picker, "0").performLongClick();
        type(picker, "467012300066");
        picker.findViewById(R.id.DeleteButton).performClick();
        picker.findViewById(R.id.CallButton).performClick();
        assertEquals(overlay.getString(R.string.dialog_choose_action) + " +46701230006", overlayDialogTitle(overlay));

        picker = pickFrom(overlay);
        shadowOf(picker).clickMenuItem(R.id.menu_numpad);
        tap(row(picker, "46701234567"));
        assertEquals(overlay.getString(R.string.dialog_choose_action) + " 46701234567", overlayDialogTitle(overlay));
        assertTrue(host.external.isEmpty());
    }

    /**
     * During a call the screen shows it; a chosen number may be called first or connected to the
     * call, and connecting transfers the call at the server and clears it from the screen.
     */
    @Test
    public void duringACallAChosenNumberCanBeConnectedToTheCall() {
        Hub2 hub = signInToHome();
        startCallAtServer(hub);
        CallHandling screen = openTile(hub);
        View firstCall = screen.findViewById(R.id.panel_1);
        host.waitFor(() -> firstCall.getVisibility() == View.VISIBLE);
        assertEquals("46701230010", ((TextView) firstCall.findViewById(R.id.CallDetailNumberTextView)).getText().toString());

        shadowOf(screen).clickMenuItem(R.id.menu_numpad);
        type(screen, "46701230006");
        screen.findViewById(R.id.CallButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.toString(new String[] {screen.getString(R.string.ch_menu_call_first), screen.getString(R.string.ch_menu_connect)}),
                Arrays.toString(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(1);

        host.waitFor(() -> AppHost.server().calls(MSISDN).size() == 0 && firstCall.getVisibility() == View.GONE);
        assertTrue(AppHost.server().requests().stream().anyMatch(r -> r.contains("transfer/blind") && r.contains("46701230006")));
        assertTrue(host.external.isEmpty());
    }

    /**
     * The arrow of a call-log entry of a known contact opens the contact to pick one of its numbers
     * (request 1377), and the number picked there is called.
     */
    @Test
    public void aNumberPickedOnTheContactOfACallLogEntryIsCalled() {
        CallHandling screen = openFromHomeTile();
        View arrow = row(screen, "46701234567").findViewById(R.id.callHistoryRightArrowImageButton);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        arrow.performClick();

        Contact contact = host.waitForActivity(Contact.class);
        assertEquals(Intent.ACTION_PICK, contact.getIntent().getAction());
        ViewGroup numbers = contact.findViewById(R.id.ContactOptionsList);
        host.waitFor(() -> numbers.getChildCount() > 0);
        View fixed = null;
        for (int i = 0; i < numbers.getChildCount(); i++) {
            TextView label = numbers.getChildAt(i).findViewById(R.id.NumberLabel);
            if (label != null && label.getText().toString().replaceAll("[^0-9]", "").endsWith("81234567")) {
                fixed = numbers.getChildAt(i);
            }
        }
        fixed.performClick();

        host.waitFor(() -> host.top() == screen && !host.external.isEmpty());
        assertTrue(lastCall(), lastCall().replaceAll("[^0-9]", "").endsWith("81234567"));
    }

    /**
     * A call that ends while the name of its caller is still being looked up: its lookup is
     * dropped, and the call shown in its place keeps its own name even when that lookup ends
     * first.
     */
    @Test
    public void aCallThatEndsDuringItsNameLookupLeavesTheNextCallItsOwnName() {
        Hub2 hub = signInToHome();
        List<Runnable> lookups = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        startCallAtServer(hub);
        CallHandling screen = openTile(hub);
        View firstCall = screen.findViewById(R.id.panel_1);
        host.waitFor(() -> firstCall.getVisibility() == View.VISIBLE);
        CallUtils.startCall(hub, "46701230006");
        host.waitFor(() -> AppHost.server().calls(MSISDN).size() == 2);

        firstCall.findViewById(R.id.CallDetailEndButton).performClick();
        TextView number = firstCall.findViewById(R.id.CallDetailNumberTextView);
        host.waitFor(() -> number.getText().toString().equals("46701230006"));
        for (int i = lookups.size() - 1; i >= 0; i--) {
            lookups.get(i).run();
        }
        host.step();
        String name = ((TextView) firstCall.findViewById(R.id.CallDetailNameTextView)).getText().toString();
        assertTrue(name, name.startsWith("Fredrik Forsberg"));
    }

    /**
     * With two calls no number can be called or connected; the transfer button joins the two
     * callers at the server and the screen clears.
     */
    @Test
    public void withTwoCallsTheTransferButtonJoinsThem() {
        Hub2 hub = signInToHome();
        startCallAtServer(hub);
        startCallAtServer(hub);
        CallHandling screen = openTile(hub);
        View secondCall = screen.findViewById(R.id.panel_3);
        host.waitFor(() -> secondCall.getVisibility() == View.VISIBLE);

        shadowOf(screen).clickMenuItem(R.id.menu_numpad);
        type(screen, "46701230007");
        screen.findViewById(R.id.CallButton).performClick();
        assertEquals(screen.getString(R.string.ch_no_call_action), ShadowToast.getTextOfLatestToast());
        assertTrue(host.external.isEmpty());

        screen.findViewById(R.id.TransferButton).performClick();
        host.waitFor(() -> AppHost.server().calls(MSISDN).size() == 0 && secondCall.getVisibility() == View.GONE);
    }

    /**
     * Back on the screen after a call, the call log is synced: the new call to a number that is
     * nobody's shows the number and no contact arrow; a missed call is marked in orange and an
     * outgoing one with its icon.
     */
    @Test
    public void afterACallTheCallLogShowsItWithTheKindOfEachEntry() {
        Hub2 hub = signInToHome();
        CallUtils.startCall(hub, "46731112233");
        host.waitFor(() -> AppHost.server().calls(MSISDN).size() == 1);
        TelephonyManager tm = (TelephonyManager) hub.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);

        CallHandling screen = openTile(hub);
        View unknown = row(screen, "46731112233");
        assertEquals("46731112233", ((TextView) unknown.findViewById(R.id.callHistoryTitleTextView)).getText().toString());
        assertEquals(View.INVISIBLE, unknown.findViewById(R.id.callHistoryRightArrowImageButton).getVisibility());
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.callHistoryOutgoingImageView).getVisibility());

        TextView missed = row(screen, "46701234567").findViewById(R.id.callHistoryTitleTextView);
        assertEquals("Anna Andersson", missed.getText().toString());
        assertEquals(screen.getResources().getColor(R.color.telenor_orange), missed.getCurrentTextColor());
        assertEquals(View.INVISIBLE, row(screen, "46701234567").findViewById(R.id.callHistoryOutgoingImageView).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Signs in as a user with two claimed numbers, chooses the first, and waits for the home screen
     * with its call log synced.
     */
    private Hub2 signInToHome() {
        Hub2 hub = SignedIn.homeOfFirstNumber(host);
        host.settle();
        return hub;
    }

    /**
     * A call to 46701230010 in progress, as the network and the phone know it.
     */
    private void startCallAtServer(Context context) {
        int calls = AppHost.server().calls(MSISDN).size();
        CallUtils.startCall(context, "46701230010");
        host.waitFor(() -> AppHost.server().calls(MSISDN).size() == calls + 1);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
    }

    private CallHandling openFromHomeTile() {
        return openTile(signInToHome());
    }

    private CallHandling openTile(Hub2 hub) {
        View tile = hub.getWindow().getDecorView().findViewWithTag(ServiceItem.IN_CALL_SERVICES);
        tile.performClick();
        return host.waitForActivity(CallHandling.class);
    }

    /**
     * Taps the overlay's dialer button once the overlay shows the call.
     */
    private CallHandling pickFrom(CallOverlay overlay) {
        WindowManager wm = (WindowManager) overlay.getSystemService(Context.WINDOW_SERVICE);
        View[] dialer = new View[1];
        host.waitFor(() -> {
            idle();
            for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
                View button = root.findViewById(R.id.DialerButton);
                if (button != null && button.isShown()) {
                    dialer[0] = button;
                }
            }
            return dialer[0] != null;
        });
        dialer[0].performClick();
        return host.waitForActivity(CallHandling.class);
    }

    /**
     * The title of the overlay's dialog that asks what to do with the number it got back.
     */
    private String overlayDialogTitle(CallOverlay overlay) {
        host.waitFor(() -> host.top() == overlay && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        String title = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return title;
    }

    private View row(CallHandling screen, String number) {
        ListView log = screen.findViewById(R.id.CallLogListView);
        View[] found = new View[1];
        host.waitFor(() -> {
            idle();
            for (int i = 0; i < log.getChildCount(); i++) {
                if (number.equals(log.getChildAt(i).getTag(R.id.id_number))) {
                    found[0] = log.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * A tap on a call-log row: a row with its own click listener takes it, otherwise the list's
     * item click listener does.
     */
    private static void tap(View row) {
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            ListView log = (ListView) row.getParent();
            int position = log.getPositionForView(row);
            log.performItemClick(row, position, log.getItemIdAtPosition(position));
        }
    }

    private View key(CallHandling screen, String sign) {
        GridView numpad = screen.findViewById(R.id.NumpadGridView);
        host.waitFor(() -> {
            idle();
            return numpad.getChildCount() == 12;
        });
        return numpad.findViewWithTag(sign);
    }

    private void type(CallHandling screen, String number) {
        for (char c : number.toCharArray()) {
            key(screen, String.valueOf(c)).performClick();
        }
    }

    private String lastCall() {
        host.step();
        Intent call = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
