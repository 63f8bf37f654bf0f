/*
 * Checks, at most about once an hour, whether the selected subscription is of class "C" by
 * querying an identifier-info endpoint with Connect tokens. State shared through the app-state
 * repository holds the time of the last completed check. A class C result is announced by a local
 * broadcast and leaves the timestamp unchanged, so it is checked again on the next intent. Any
 * other successful result saves the timestamp. Failed or unreachable calls save nothing either.
 */
package se.talrimex.one.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.telenor.connect.ConnectSdk;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import se.talrimex.one.common.data.model.SubscriptionData;
import se.talrimex.one.common.util.JsonUtils;
import se.talrimex.one.v2.Injection;

public class CheckOneXService extends IntentService {
    public static final String ACTION_CHECK_ONE_X = "ACTION_CHECK_ONE_X";
    /**
     * One hour in milliseconds (60 × 60 × 1000), the minimum gap between checks.
     */
    private final long ONE_HOUR_IN_MS = 3600000;

    public CheckOneXService() {
        super("CheckOneXService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long currentDate = System.currentTimeMillis();
        long timeStamp = Injection.provideAppStateRepository().getCheckOneXTimestamp();
        // If it's less than one hour since last call, just return from service.
        if (timeStamp + ONE_HOUR_IN_MS >= currentDate) {
            return;
        }

        String idToken = null;
        String msisdn = Injection.provideAppStateRepository().getSelectedMsisdn();
        String accessToken = ConnectSdk.getAccessToken();

        // The ID token is optional in the SDK; without it the check stops below.
        if (ConnectSdk.getIdToken() != null) {
            idToken = ConnectSdk.getIdToken().getSerializedSignedJwt();
        }

        // Just return if either of the tokens/msisdn is missing.
        if (msisdn == null || accessToken == null || idToken == null) {
            return;
        }

        Call<String> call = Injection.provideRestClient().getTelenorAPI2().getIdentifierInfo(accessToken, idToken, msisdn);
        try {
            Response<String> response = call.execute();
            // An unsuccessful HTTP status neither broadcasts nor saves the timestamp, so the next
            // intent tries again.
            if (response.isSuccessful()) {
                SubscriptionData subscriptionData = JsonUtils.subscriptionDataFromJson(response.body());
                if (isSubscriptionClassC(subscriptionData)) {
                    // Broadcast that the subscription is class C
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(makeResultIntent());
                } else {
                    // Save the timestamp since we didn't see class C. No need to retry again earlier than one hour.
                    Injection.provideAppStateRepository().setCheckOneXTimestamp(currentDate);
                }
            }
        }
        catch (IOException e) {
            // Connectivity error, just return from service.
        }

    }

    private boolean isSubscriptionClassC(SubscriptionData subscriptionData) {
        // A null result or any missing nested field counts as "not class C".
        if (subscriptionData == null || subscriptionData.getMobilePostpaidSpecific() == null ||
                subscriptionData.getMobilePostpaidSpecific().getSubscriptionClass() == null) {
            return false;
        }

        // Matches "c" and "C" alike.
        return subscriptionData.getMobilePostpaidSpecific().getSubscriptionClass().equalsIgnoreCase("c");
    }

    /**
     * Result intent carries no extras; receivers only learn that class C was seen.
     */
    private Intent makeResultIntent() {
        return new Intent(ACTION_CHECK_ONE_X);
    }
}
