/*
 * Receives the alarm that SyncHelper sets shortly before the access token expires and starts
 * SyncService, which refreshes the tokens and syncs them to the wearable.
 */
package se.talrimex.one.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, SyncService.class));
    }
}
