/*
 * Connects a Wearable GoogleApiClient with a blocking call on the AsyncTask background thread and
 * writes the first passed user's msisdn, access token and jwt as an urgent data item at path
 * /user. The client is disconnected whether or not the connection succeeded, and nothing is handed
 * back to the UI thread.
 */
package se.talrimex.one.wear;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import se.talrimex.one.common.data.UserRepository;

/**
 * This class is used to synchronize the logged in user to the wearable.
 */
public class SyncLoginTask extends AsyncTask<UserRepository,Void,Void> {

    private static final String TAG = "SyncLoginTask";
    private final Context context;
    private GoogleApiClient googleApiClient;

    public SyncLoginTask(Context context) {
        super();
        // Keeps the application context so the task does not hold a caller's activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(UserRepository... currentUsers) {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .build();

        // blockingConnect waits on the current thread, which is why this runs in doInBackground; a
        // failed connection sends nothing.
        if (googleApiClient.blockingConnect().isSuccess()) {
            Log.d(TAG,"Connection is success.");
            // Only the first argument is used; execute with no arguments would throw here.
            UserRepository currentUser = currentUsers[0];
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/user");
            putDataMapRequest.getDataMap().putString("msisdn", currentUser.getMsisdn());
            putDataMapRequest.getDataMap().putString("accessToken", currentUser.getAccessToken());
            putDataMapRequest.getDataMap().putString("jwt", currentUser.getJwt());

            // setUrgent requests delivery without the default batching delay; await blocks until
            // the put finishes.
            PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest().setUrgent();
            DataApi.DataItemResult result = Wearable.DataApi.putDataItem(googleApiClient, putDataRequest).await();

            Log.d(TAG,"SyncLoginTask user was successful: " + result.getStatus().isSuccess());
        }
        googleApiClient.disconnect();

        return null;
    }
}
