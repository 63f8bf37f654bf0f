/*
 * Removes the logged-in user from the wearable by deleting the /user data items that SyncLoginTask
 * writes, over a blocking Wearable connection on the AsyncTask background thread.
 */
package se.talrimex.one.wear;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Wearable;

/**
 * This class is used to synchronize the log out to the wearable.
 */
public class SyncLogoutTask extends AsyncTask<Void,Void,Void> {

    private static final String TAG = "SyncLogoutTask";
    private final Context context;
    private GoogleApiClient googleApiClient;

    public SyncLogoutTask(Context context) {
        super();
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... ignored) {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .build();
        if (googleApiClient.blockingConnect().isSuccess()) {
            Log.d(TAG,"Connection is success.");
            // The * authority makes this wear URI match /user items from every node, not only this
            // device's.
            Uri uri = new Uri.Builder().scheme("wear").authority("*").path("/user").build();
            DataApi.DeleteDataItemsResult deleteDataItemsResult = Wearable.DataApi.deleteDataItems(googleApiClient, uri)
                    .await();
            Log.d(TAG,"SyncLogoutTask was successful: " + deleteDataItemsResult.getStatus().isSuccess());
        }
        // Disconnects in both outcomes, so a failed connection attempt is not left open.
        googleApiClient.disconnect();

        return null;
    }
}
