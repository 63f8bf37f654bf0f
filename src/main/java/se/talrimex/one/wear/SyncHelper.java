/*
 * Ties wearable sync to the Connect access token's expiry time, storing the last synced expiry as
 * the sync timestamp so a different expiry means the wearable is out of sync. scheduleAlarm sets a
 * wake-up alarm, five minutes before the stored expiry, that broadcasts to SyncReceiver;
 * cancelAlarm targets the same request code and intent. Call updateTimestamp before scheduleAlarm,
 * since scheduling reads the stored value.
 */
package se.talrimex.one.wear;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.telenor.connect.ConnectSdk;

import se.talrimex.one.GlobalState;
import se.talrimex.one.v2.Injection;

public class SyncHelper {

    private static final String TAG = "SyncHelper";
    private static final int SYNC_LOGIN_REQUEST_CODE = 457845;
    private static final int FIVE_MINUTES_IN_MS = 300000;

    private SyncHelper() {}

    public static boolean isOutOfSync() {
        long timestamp = Injection.provideAppStateRepository().getSyncTimestamp();
        long expirationTime = ConnectSdk.getAccessTokenExpirationTime().getTime();
        // Any difference counts, earlier or later; an expiry unchanged since the last
        // updateTimestamp reads as in sync.
        boolean outOfSync = timestamp != expirationTime;
        Log.d(TAG, "isOutOfSync:" + outOfSync);
        return (outOfSync);
    }

    public static void updateTimestamp() {
        long timestamp = ConnectSdk.getAccessTokenExpirationTime().getTime();
        Injection.provideAppStateRepository().setSyncTimestamp(timestamp);
        Log.d(TAG, "updateTimestamp:" + timestamp);
    }

    public static void scheduleAlarm() {
        Log.d(TAG, "scheduleAlarm");
        long timestamp = Injection.provideAppStateRepository().getSyncTimestamp();
        // A stored value of zero schedules nothing and leaves any existing alarm as it is.
        if (timestamp == 0) {
            return;
        }
        // Example: an expiry of 1,000,000 ms sets the alarm for 700,000 ms; a time already past is
        // delivered by AlarmManager at once.
        timestamp -= FIVE_MINUTES_IN_MS;
        AlarmManager alarmManager = (AlarmManager) GlobalState.getContext().getSystemService(Context.ALARM_SERVICE);
        // API 23+ can fire during Doze; from API 19 plain set may be deferred, so setExact is
        // used; below 19 set is exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timestamp, createPendingIntent());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timestamp, createPendingIntent());
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timestamp, createPendingIntent());
        }
    }

    public static void cancelAlarm() {
        Log.d(TAG, "cancelAlarm");
        AlarmManager alarmManager = (AlarmManager) GlobalState.getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createPendingIntent());
    }

    private static PendingIntent createPendingIntent() {
        Context context = GlobalState.getContext();
        // FLAG_CANCEL_CURRENT cancels an existing matching pending intent before creating a new
        // one.
        return PendingIntent.getBroadcast(context, SYNC_LOGIN_REQUEST_CODE, new Intent(context, SyncReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
