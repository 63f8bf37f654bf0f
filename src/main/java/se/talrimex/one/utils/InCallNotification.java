/*
 * Builds the ongoing notification shown during a call, whose tap reopens the CallOverlay activity.
 * setNotificationVisible either posts it under IN_CALL_NOTIFICATION_ID or cancels that same id.
 * getNotification builds the same notification and returns it without posting it. Both build their
 * content intent through getPendingIntent, which always uses request code 0 and
 * FLAG_UPDATE_CURRENT, so repeated calls refer to one matching PendingIntent rather than piling up
 * new ones.
 */
package se.talrimex.one.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import se.talrimex.one.CallOverlay;
import se.talrimex.one.R;

public class InCallNotification {

    /**
     * Shared by notify and cancel, so showing the notification again replaces the one already
     * posted instead of adding a second.
     */
    public static final int IN_CALL_NOTIFICATION_ID = 1001;

    /**
     * With visible true it builds and posts the notification; with false it cancels whatever is
     * posted under the same id, which does nothing if none is showing.
     */
    @SuppressLint("InlinedApi")
    public static void setNotificationVisible(Context context, boolean visible) {
        if(visible) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "telenor one channel id");
            builder.setSmallIcon(R.drawable.ic_actionbar_logo_small);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_actionbar_logo));
            builder.setContentTitle(context.getString(R.string.in_call_notification_title));
            builder.setContentText(context.getString(R.string.in_call_notification_message));
            builder.setTicker(context.getString(R.string.in_call_notification_ticker));
            // An ongoing notification cannot be swiped away by the user; it stays until it is
            // cancelled through this method.
            builder.setOngoing(true);

            //Intent that brings the call overlay back.
            Intent restoreOverlayIntent = new Intent(context.getApplicationContext(), CallOverlay.class);
            restoreOverlayIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            restoreOverlayIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // NEW_TASK lets the activity start from the notification outside any existing task,
            // and SINGLE_TOP makes an overlay already on top receive the intent rather than be
            // recreated.
            restoreOverlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ACTIVITY_CLEAR_TASK only exists from API 11, so it is added only there; it
            // clears the task before the overlay starts.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                restoreOverlayIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            //On Android KitKat only: cancel the existing PendingIntent first,
            //then get it again for the content intent.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                // This lookup returns the PendingIntent that matches the same intent and request
                // code 0; cancelling it makes the next getPendingIntent call create a fresh one
                // instead of reusing it.
                PendingIntent pendingIntent = getPendingIntent(context, restoreOverlayIntent);
                pendingIntent.cancel();
            }
            builder.setContentIntent(getPendingIntent(context, restoreOverlayIntent));

            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(IN_CALL_NOTIFICATION_ID, builder.build());
        }
        else {
            //Clear the In-Call Notification if it was visible before.
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(IN_CALL_NOTIFICATION_ID);
        }
    }

    public static Notification getNotification(Context context){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "telenor one channel id");
        builder.setSmallIcon(R.drawable.ic_actionbar_logo_small);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_actionbar_logo));
        builder.setContentTitle(context.getString(R.string.in_call_notification_title));
        builder.setContentText(context.getString(R.string.in_call_notification_message));
        builder.setTicker(context.getString(R.string.in_call_notification_ticker));
        builder.setOngoing(true);

        //Intent that brings the call overlay back.
        Intent restoreOverlayIntent = new Intent(context.getApplicationContext(), CallOverlay.class);
        restoreOverlayIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        restoreOverlayIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        restoreOverlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            restoreOverlayIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        //On Android KitKat only: cancel the existing PendingIntent first,
        //then get it again for the content intent.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            PendingIntent pendingIntent = getPendingIntent(context, restoreOverlayIntent);
            pendingIntent.cancel();
        }
        builder.setContentIntent(getPendingIntent(context, restoreOverlayIntent));
        return builder.build();
    }


    /**
     * With request code 0 and FLAG_UPDATE_CURRENT, a PendingIntent already matching this intent is
     * kept and its extras are replaced by those of the new intent.
     */
    private static PendingIntent getPendingIntent(Context context, Intent intent) {
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
