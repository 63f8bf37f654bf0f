/*
 * Lets the user turn the call overlay on or off, and read and change call waiting on the server.
 * The overlay switch writes the preference at once and tracks the change. Call waiting goes
 * through OneService: loadCallWaiting runs at start, and the switch stays disabled until an answer
 * arrives. Each user change then calls setCallWaiting. Every answer carries the current state,
 * which showCallWaiting puts on the switch without firing the listener, and a failed change flips
 * the switch back.
 */
package se.talrimex.one;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.widget.CompoundButton;

import org.json.JSONObject;

import se.talrimex.one.analytics.AnalyticsEvent;
import se.talrimex.one.analytics.AnalyticsWrapper;
import se.talrimex.one.net.Response;
import se.talrimex.one.net.json.ErrorResponse;
import se.talrimex.one.service.OneService;
import se.talrimex.one.utils.Preferences;

/**
 * Settings from the home screen's drawer: whether the call overlay opens when a call starts (the
 * int preference "show_call_overlay" that CallReceiver reads, 1 on, 0 off) and call waiting, read
 * from and set on the server ({"active": true|false}).
 */
public class Settings extends ActivityBase {

    /**
     * Read by CallReceiver: 1 shows the call overlay when a call starts.
     */
    private static final String PREF_SHOW_CALL_OVERLAY = "show_call_overlay";

    private SwitchCompat mCallOverlaySwitch;
    private SwitchCompat mCallWaitingSwitch;

    /**
     * Sends the user's change of the call waiting switch.
     */
    private final CompoundButton.OnCheckedChangeListener mCallWaitingListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setCallWaiting(isChecked);
        }
    };

    /**
     * String resource ids read by onPrepareDialog each time dialog 0 is shown.
     */
    private int mDialogTitle;
    private int mDialogMessage;

    public static Intent makeIntent(Context context) {
        return new Intent(context, Settings.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setupActionBar(R.drawable.ic_actionbar_arrow, R.string.settings_title);

        mCallOverlaySwitch = (SwitchCompat) findViewById(R.id.CallOverlaySwitch);
        // The default 0 means off when the preference was never written; only the value 1 checks
        // the switch.
        mCallOverlaySwitch.setChecked(Preferences.readInt(this, PREF_SHOW_CALL_OVERLAY, 0) == 1);
        mCallOverlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as 1 or 0, the form CallReceiver compares against, and the same 1 or 0
                // goes with the analytics event.
                Preferences.write(Settings.this, PREF_SHOW_CALL_OVERLAY, isChecked ? 1 : 0);
                AnalyticsWrapper.trackEvent(Settings.this, AnalyticsEvent.MENU_SETTINGS_AUTOMATIC_POPUP_SET,
                        isChecked ? 1L : 0L);
            }
        });

        // Enabled once the server has told the current state.
        mCallWaitingSwitch = (SwitchCompat) findViewById(R.id.CallWaitingSwitch);
        mCallWaitingSwitch.setEnabled(false);

        // Answers to both actions arrive in handleResponse; failures arrive in onError or
        // onIoError, where only the set action restores the switch.
        registerForApiActions("ACTION_GET_CALL_WAITING", "ACTION_SET_CALL_WAITING");

        loadCallWaiting();
    }

    /**
     * Every call waiting request carries the logged-in user's password, username and number from
     * OneApplication, under the extra keys OneService reads.
     */
    private Intent createCallWaitingIntent(String action) {
        OneApplication app = getOneApplication();
        Intent intent = new Intent(this, OneService.class);
        intent.setAction(action);
        intent.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
        intent.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
        intent.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
        return intent;
    }

    private void loadCallWaiting() {
        // The dialog texts must be set before showDialog(0), because onPrepareDialog reads these
        // fields when the dialog shows.
        mDialogTitle = R.string.settings_dialog_loading_title;
        mDialogMessage = R.string.settings_dialog_loading_call_waiting_message;
        showDialog(0);
        startService(createCallWaitingIntent("ACTION_GET_CALL_WAITING"));
    }

    private void setCallWaiting(boolean active) {
        Intent intent = createCallWaitingIntent("ACTION_SET_CALL_WAITING");
        // Body sent to the server; for example, active false gives {"active":false}.
        intent.putExtra("INTENT_EXTRA_POST_DATA", "{\"active\":" + active + "}");

        mDialogTitle = R.string.settings_dialog_saving_title;
        mDialogMessage = R.string.settings_dialog_saving_call_waiting_message;
        showDialog(0);
        startService(intent);

        // Tracked when the request is sent, before the server answers, with 1 for on and 0 for
        // off.
        AnalyticsWrapper.trackEvent(this, AnalyticsEvent.MENU_SETTINGS_CALL_WAITING_SET, active ? 1L : 0L);
    }

    /**
     * Shows the state without sending it back.
     */
    private void showCallWaiting(boolean active) {
        // The listener is removed around setChecked, because setChecked would otherwise call
        // setCallWaiting and send the state the server just reported back to it.
        mCallWaitingSwitch.setOnCheckedChangeListener(null);
        mCallWaitingSwitch.setChecked(active);
        mCallWaitingSwitch.setOnCheckedChangeListener(mCallWaitingListener);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 0) {
            ProgressDialog progressDialog = (ProgressDialog) dialog;
            progressDialog.setTitle(mDialogTitle);
            progressDialog.setMessage(getString(mDialogMessage));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void handleResponse(String action, Response response) throws Exception {
        dismissActiveDialog();
        // Both answers hold the state the server now has.
        boolean active = new JSONObject(response.getMessage()).getBoolean("active");
        // The enabling happens for both actions, so the first load answer is what unlocks the
        // switch. If that load fails, the switch stays disabled, because restoreCallWaiting
        // ignores the get action.
        showCallWaiting(active);
        mCallWaitingSwitch.setEnabled(true);
    }

    @Override
    protected boolean onError(String action, ErrorResponse error) {
        restoreCallWaiting(action);
        return false;
    }

    @Override
    protected void onIoError(String action) {
        restoreCallWaiting(action);
        super.onIoError(action);
    }

    /**
     * A failed change leaves the server as it was: the switch goes back.
     */
    private void restoreCallWaiting(String action) {
        if ("ACTION_SET_CALL_WAITING".equals(action)) {
            // The user's tap has already flipped the switch, so inverting its current state
            // returns it to what it showed before; for example, a switch turned on whose request
            // failed shows off again.
            showCallWaiting(!mCallWaitingSwitch.isChecked());
        }
    }
}
