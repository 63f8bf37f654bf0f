/*
 * Tracks call state from phone-state and outgoing-call broadcasts so the in-call notification and
 * the optional call overlay appear when a call goes off-hook and disappear when the phone returns
 * to idle. The last state seen is kept in Preferences between broadcasts, because each broadcast
 * may reach a fresh receiver instance. That stored value is either a TelephonyManager state string
 * or the outgoing-call action name. Later broadcasts compare against it to drop repeated states
 * and to tell outgoing calls from answered ones.
 */
package se.talrimex.one;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import se.talrimex.one.service.OneService;
import se.talrimex.one.utils.InCallNotification;
import se.talrimex.one.utils.Preferences;

public class CallReceiver extends BroadcastReceiver {

    /**
     * Preferences key holding the last phone state or outgoing-call action seen.
     */
    private static final String PREVIOUS_PHONE_STATE = "previous_phone_state";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (action == null) {
            return;
        }

        // Only phone-state broadcasts are de-duplicated; an outgoing-call broadcast always goes on
        // to the branches below.
        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (state == null) {
                return;
            }
            String previousState = getPreviousState(context);
            if (state.equals(previousState)) {
                // Ignore duplicate intents
                return;
            }
        }
        // Read for both branches; it may hold RINGING, OFFHOOK, IDLE or the outgoing-call action
        // name.
        String previousState = getPreviousState(context);

        if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {

            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

            // OFFHOOK as the stored state means a call was already off-hook when this new outgoing
            // call started, so the UI is shown right away.
            if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(previousState)) {
                InCallNotification.setNotificationVisible(context, true);
                if (showOverlay(context)) {
                    Intent serviceIntent = new Intent(context, OneService.class);
                    serviceIntent.setAction("ACTION_SHOW_CALL_OVERLAY");
                    ContextCompat.startForegroundService(context, serviceIntent);
                }
            }

            // The action name is stored instead of a phone state, so the OFFHOOK broadcast that
            // follows recognises the call as outgoing.
            savePreviousState(context, action);
        } else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {

            String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                savePreviousState(context, phoneState);
            } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {


                // An outgoing call gets only the notification here; other off-hook transitions,
                // such as answering a ringing call, also start the overlay when it is enabled.
                if(Intent.ACTION_NEW_OUTGOING_CALL.equals(previousState)){
                    InCallNotification.setNotificationVisible(context, true);
                } else {
                    InCallNotification.setNotificationVisible(context, true);
                    if (showOverlay(context)) {
                        Intent serviceIntent = new Intent(context, OneService.class);
                        serviceIntent.setAction("ACTION_SHOW_CALL_OVERLAY");
                        ContextCompat.startForegroundService(context, serviceIntent);
                    }
                }

                savePreviousState(context, phoneState);
            } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                // IDLE ends the call, so the notification is hidden.
                InCallNotification.setNotificationVisible(context, false);
                savePreviousState(context, phoneState);
            }
        }
    }

    private void savePreviousState(Context context, String state) {
        Preferences.write(context, PREVIOUS_PHONE_STATE, state);
    }

    private String getPreviousState(Context context) {
        return Preferences.readString(context, PREVIOUS_PHONE_STATE, null);
    }

    private boolean showOverlay(Context context) {
        // The overlay is on only when the stored int is exactly 1; a missing value reads as 0,
        // which means off.
        return Preferences.readInt(context, "show_call_overlay", 0) == 1;
    }
}
