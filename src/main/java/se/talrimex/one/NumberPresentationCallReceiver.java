/*
 * Turns phone-state broadcasts into commands for NumberPresentationService. A ringing state starts
 * the service with the caller's number, and any other state sends it a finish request instead.
 * Both cases call startService on the same service class, which tells them apart only by their
 * extras.
 */
package se.talrimex.one;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Receives android broadcasts about the call state
 */
public class NumberPresentationCallReceiver extends BroadcastReceiver {
    /** 
     * Asks the number presentation service to finish.
     */
    public static final String EXTRA_FINISH = "EXTRA_FINISH";
    
    /**
     * Extra key under which the ringing caller's number is passed to the service.
     */
    public static final String EXTRA_INCOMING_NUMBER = "EXTRA_INCOMING_NUMBER";

    private static final String TAG =
            CallReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is compared as a string. Only RINGING starts the presentation; every other
        // state goes to the finish branch.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Log.d(TAG, "onReceive " + state);

        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            Intent startServiceIntent = createStartIntent(context, intent);
            Log.d(TAG, "onReceive starting number presentation service");
            context.startService(startServiceIntent);
        } else {
            Log.d(TAG, "onReceive starting number presentation activity with finish");
            Intent finishIntent = createFinishIntent(context);
            context.startService(finishIntent);
        }
    }

    private Intent createStartIntent(Context context, Intent broadcastIntent) {
        String incomingNumber =
                broadcastIntent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        Intent intent = new Intent(context, NumberPresentationService.class);
        intent.putExtra(EXTRA_INCOMING_NUMBER, incomingNumber);
        return intent;
    }

    private Intent createFinishIntent(Context context) {
        Intent intent = new Intent(context, NumberPresentationService.class);
        // This intent carries only the finish flag and no number.
        intent.putExtra(EXTRA_FINISH, true);
        return intent;
    }

    private void sleep() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
