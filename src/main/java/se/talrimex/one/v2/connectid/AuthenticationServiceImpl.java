/*
 * Wraps the Connect SDK sign-in state behind AuthenticationService as one shared instance per
 * process. connect() asks the SDK for a valid access token and reports the outcome to the single
 * registered ConnectListener. On success it builds a SignedInData from the SDK's access and ID
 * tokens. When the user is not signed in, it clears local app state and starts a logout sync
 * towards the wear device. logout() clears local state at once but waits two seconds before the
 * wear sync and its callback. All callbacks read the same listener field, so after disconnect() a
 * pending result reaches nobody.
 */
package se.talrimex.one.v2.connectid;

import android.content.Context;
import android.os.CountDownTimer;

import com.telenor.connect.ConnectSdk;
import com.telenor.connect.id.AccessTokenCallback;
import com.telenor.connect.id.ConnectTokensTO;
import com.telenor.connect.id.IdToken;

import retrofit2.Call;
import retrofit2.Response;

import se.talrimex.one.GlobalState;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.data.UserRepository;
import se.talrimex.one.common.data.repository.AppStateRepository;
import se.talrimex.one.v2.Injection;
import se.talrimex.one.wear.SyncHelper;
import se.talrimex.one.wear.SyncLoginTask;
import se.talrimex.one.wear.SyncLogoutTask;

public class AuthenticationServiceImpl implements AuthenticationService {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static AuthenticationServiceImpl instance;

    private ConnectListener connectListener;

    public static AuthenticationService getInstance(Context context) {
        if (instance == null) {
            // Passing the application context means the SDK is never initialised with a
            // short-lived Activity context.
            instance = new AuthenticationServiceImpl(context.getApplicationContext());
        }
        return instance;
    }

    private AuthenticationServiceImpl(Context context) {
        // Initialising only when needed lets this coexist with any other code that has already set
        // up the SDK.
        if (!ConnectSdk.isInitialized()) {
            ConnectSdk.sdkInitialize(context, false);
        }
    }

    @Override
    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    @Override
    public void connect() {
        ConnectSdk.getValidAccessToken(new AccessTokenCallback() {
            @Override
            public void success(String s) {
                // The wear login sync is tried only when a selected MSISDN is stored; the listener
                // is notified either way.
                if (Injection.provideAppStateRepository().existSelectedMsisdn()) {
                    syncLoginWear();
                }
                SignedInData signedInData = buildSignedInData();
                if (connectListener != null) {
                    connectListener.onSignedIn(signedInData);
                }
            }

            @Override
            public void unsuccessfulResult(Response response, boolean b) {
                if (b) { //user is not signed in
                    logoutImpl();
                    syncLogoutWear();
                    if (connectListener != null) {
                        connectListener.onUserNotSignedIn();
                    }
                } else {
                    // Any other unsuccessful response is reported as an error with no detail, and
                    // local state is left untouched.
                    if (connectListener != null) {
                        connectListener.onError(null);
                    }
                }
            }

            @Override
            public void failure(Call<ConnectTokensTO> call, Throwable throwable) {
                // A failed token call, such as a network failure, is also reported as an error and
                // keeps local state.
                if (connectListener != null) {
                    connectListener.onError(null);
                }
            }

            @Override
            public void noSignedInUser() {
                // Same cleanup path as the not-signed-in response above.
                logoutImpl();
                syncLogoutWear();
                if (connectListener != null) {
                    connectListener.onUserNotSignedIn();
                }
            }
        });
    }

    @Override
    public void disconnect() {
        // A token request still in flight will finish without calling any listener.
        this.connectListener = null;
    }

    @Override
    public void logout(LogoutListener logoutListener) {
        // Local and SDK state are cleared before the delay, so getSignedInData already reflects
        // the logout during the two seconds.
        logoutImpl();
        // Duration and interval are both 2000 ms, so the timer serves as a two-second delay that
        // ends in onFinish.
        CountDownTimer timer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                syncLogoutWear();
                if (logoutListener != null) {
                    logoutListener.onSignedOut();
                }
            }
        };
        timer.start();
    }

    @Override
    public SignedInData getSignedInData() {
        return buildSignedInData();
    }

    /**
     * Each ID-token field becomes null when the SDK has no ID token; the access token is read
     * separately and may still be present.
     */
    private SignedInData buildSignedInData() {
        IdToken idToken = ConnectSdk.getIdToken();

        return new SignedInData.Builder()
                .accessToken(ConnectSdk.getAccessToken())
                .jwt(idToken != null ? idToken.getSerializedSignedJwt(): null)
                .phoneNumber(idToken != null ? idToken.getPhoneNumber(): null)
                .email(idToken != null ? idToken.getEmail(): null)
                .subject(idToken != null ? idToken.getSubject(): null)
                .build();
    }

    private void syncLoginWear() {

        // Only when SyncHelper reports being out of sync does it record a new timestamp, schedule
        // the alarm and start the login task with the user repository.
        if (SyncHelper.isOutOfSync()) {
            SyncHelper.updateTimestamp();
            SyncHelper.scheduleAlarm();
            new SyncLoginTask(GlobalState.getContext()).execute(Injection.provideUserRepository());
        }
    }

    private void syncLogoutWear() {
        // Cancels the alarm that syncLoginWear schedules before starting the logout task.
        SyncHelper.cancelAlarm();
        new SyncLogoutTask(GlobalState.getContext()).execute();
    }

    private void logoutImpl() {
        // Shared by logout and by both not-signed-in branches of connect: it ends the SDK session
        // and clears five pieces of stored app state.
        ConnectSdk.logout();

        AppStateRepository appStateRepository = Injection.provideAppStateRepository();
        appStateRepository.clearSelectedMsisdn();
        appStateRepository.clearOneData();
        appStateRepository.clearSyncTimestamp();
        appStateRepository.clearLatestCallForwardNumberInput();
        appStateRepository.clearCheckOneXTimestamp();
    }
}
