/*
 * When started, asks the Connect SDK to refresh the tokens and, on success, pushes the login to
 * the wearable only if the token expiry differs from the last synced one. The other callbacks do
 * nothing, so a failure or no signed-in user leaves the stored timestamp and any alarm untouched.
 */
package se.talrimex.one.wear;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.telenor.connect.ConnectSdk;
import com.telenor.connect.id.AccessTokenCallback;
import com.telenor.connect.id.ConnectTokensTO;

import retrofit2.Call;
import retrofit2.Response;

import se.talrimex.one.GlobalState;
import se.talrimex.one.common.data.UserRepository;
import se.talrimex.one.v2.Injection;

/**
 * This Service refreshes the current tokens and, when they have changed,
 * synchronizes them to the wearable so that the wearable stays logged in.
 */
public class SyncService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ConnectSdk.updateTokens(new AccessTokenCallback() {
            @Override
            public void noSignedInUser() {
            }

            @Override
            public void success(String accessToken) {
                syncLoginWear();
            }

            @Override
            public void failure(Call<ConnectTokensTO> call, Throwable t) {
            }

            @Override
            public void unsuccessfulResult(Response<ConnectTokensTO> response, boolean tokensHaveChanged) {
            }
        });
        // The system does not recreate this service if its process is killed while no start
        // request is pending.
        return START_NOT_STICKY;
    }

    private void syncLoginWear() {
        if (SyncHelper.isOutOfSync()) {
            // Stored before scheduling, because scheduleAlarm reads it to set the next alarm five
            // minutes before the new expiry.
            SyncHelper.updateTimestamp();
            SyncHelper.scheduleAlarm();
            new SyncLoginTask(GlobalState.getContext()).execute(Injection.provideUserRepository());
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
