/*
 * Sets up process-wide services at startup and holds state shared across the app. onCreate
 * installs the default font, starts a version check each time the app comes to the foreground,
 * initialises SDKs and crash capture, and registers one telephony listener. That listener feeds
 * call-state changes into a call-log state machine and records signal strength in dBm. The class
 * also lazily loads the stored profile and a Gson instance, keeps a one-shot flag for refetching
 * the call log, and passes version-check results out on a read-once basis. logout clears
 * preferences and call-log tables but keeps the MSISDN list, then signs out and returns to the
 * landing screen.
 */
package se.talrimex.one;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.telenor.connect.ConnectSdk;

import io.fabric.sdk.android.Fabric;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import java.util.ArrayList;

import se.talrimex.one.analytics.AnalyticsWrapper;
import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.UseCaseHandler;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.connectid.usecase.VersionCheckTask;
import se.talrimex.one.common.data.model.VersionCheckData;
import se.talrimex.one.common.data.repository.TaskRepository;
import se.talrimex.one.constants.Constants;
import se.talrimex.one.db.DbHelper;
import se.talrimex.one.db.calllog.CallLogTables;
import se.talrimex.one.db.crash.CrashDbHelper;
import se.talrimex.one.gson.GOne;
import se.talrimex.one.model.ServiceItem;
import se.talrimex.one.net.Response;
import se.talrimex.one.profile.helpers.DefaultProfileManager;
import se.talrimex.one.service.AppAPI;
import se.talrimex.one.utils.NetworkUtils;
import se.talrimex.one.utils.One;
import se.talrimex.one.utils.Preferences;
import se.talrimex.one.utils.time.TriggerUpdateCallLogFSM;
import se.talrimex.one.v2.Injection;
import se.talrimex.one.v2.landing.LandingActivity;
import se.talrimex.one.v2.util.VersionCheckUtils;
import se.talrimex.one.wear.SyncLogoutTask;

public class OneApplication extends MultiDexApplication {
    private final String USERNAME = "username";
    private final String PASSWORD = "password";
    private final String MSISDN = "msisdn";
    private VersionCheckData versionCheckData;

    private static final String TAG = OneApplication.class.getSimpleName();

    public OneApplication() {
        super();
    }

    private Gson gson;

    private GOne one;

    public static final String LAST_SELECTED_MSISDN = "LAST_SELECTED_MSISDN";

    private UseCaseHandler useCaseHandler;

    /**
     * The listener refers to triggerUpdateCallLogFSM, which is declared further down. That is fine
     * because field initialisers finish before onCreate registers the listener, so no callback can
     * arrive earlier.
     */
    private final PhoneStateListener stateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.d(TAG, "Call State Changed " + state);

            // Each of the three call states maps to one state-machine event; any other value is
            // ignored.
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    triggerUpdateCallLogFSM.onOffHook();
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    triggerUpdateCallLogFSM.onIdle();
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    triggerUpdateCallLogFSM.onRinging();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // Only the latest reading is kept, converted to dBm by NetworkUtils.
            latestSignalStrength = NetworkUtils.getDbm(signalStrength);
            Log.d(TAG, "Signal Strengths Changed " + latestSignalStrength + " dBm");
        }
    };

    /**
     * Built during construction with this, before onCreate has run.
     */
    private final TriggerUpdateCallLogFSM triggerUpdateCallLogFSM = new TriggerUpdateCallLogFSM(this);
    private TaskRepository taskRepository;
    /**
     * getLatestSignalStrength returns this initial 99 until the first signal-strength callback
     * arrives.
     */
    private int latestSignalStrength = 99;

    @Override
    public void onCreate() {
        super.onCreate();

        GlobalState.setContext(getApplicationContext());

        // Every activity wraps its context with CalligraphyContextWrapper, which needs a default font.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Telenor.otf")
                .build());

        useCaseHandler = Injection.provideUseCaseHandler();
        taskRepository = Injection.provideTaskRepository();

        // ProcessLifecycleOwner sends ON_START when the app's first activity starts, so the
        // version check runs again each time the app returns to the foreground, not only at
        // process start.
        ProcessLifecycleOwner.get().getLifecycle()
                .addObserver(new OneApplicationLifecycleObserver() {
                    @Override
                    public void onStarted() {
                        Log.d(TAG, "onStarted()");

                        useCaseHandler
                                .execute(
                                        taskRepository.getVersionCheckTask(),
                                        new VersionCheckTask.RequestValues(Constants.getApiClientId(),
                                                VersionCheckUtils.getVersionCheckAppVersion(getApplicationContext()),
                                                VersionCheckUtils.getVersionCheckPlatform()),
                                        new UseCase.UseCaseCallback<VersionCheckTask.ResponseValue>() {
                                            @Override
                                            public void onSuccess(VersionCheckTask.ResponseValue response) {
                                                // An unsuccessful response is dropped; nothing is
                                                // retried until the next foreground start.
                                                if (response.isSuccessful()) {
                                                    handleVersionCheckResponse(response.getVersionCheckData());
                                                }
                                            }
                                        });
                    }

                    @Override
                    public void onStopped() {
                        Log.d(TAG, "onStopped()");
                    }
                });

        ConnectSdk.sdkInitialize(getApplicationContext(), false);

        Fabric.with(this, new Crashlytics());

        // An exception that nothing catches is kept for the log report and sent as a fatal hit,
        // then handed on so the app ends as before.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The handler is installed after Fabric.with, so whatever default handler exists at that
        // point, including one set by the crash library, is captured and still called last.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // getMessage can be null for throwables built without a message, and getUsername
                // always returns "default" here.
                CrashDbHelper.insert(OneApplication.this, getUsername(), throwable.getMessage(), Log.getStackTraceString(throwable));
                AnalyticsWrapper.trackException(OneApplication.this, throwable.getMessage(), throwable, true);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                }
            }
        });

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A single listen call with the two flags ORed registers for both signal-strength and
        // call-state callbacks.
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CALL_STATE);

        createNotificationChannel();
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("telenor one channel id", name, importance);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void setOne(GOne one) {
        this.one = one;
    }

    public int getLatestSignalStrength() {
        return latestSignalStrength;
    }

    /**
     * Lazy load from storage; if storage yields null, each later call tries loading again.
     */
    public GOne getOne() {
        if (null == this.one) {
            this.one = One.createFromStorage(this);
        }

        return this.one;
    }

    /**
     * Returns true only if the profile loads and every given service is enabled, so an empty
     * argument list gives true. Example: with services A and B where B is disabled, the loop
     * returns false at B.
     */
    public boolean isFollowingServicesEnabled(ServiceItem... followedServiceIds) {
        // Called only for its side effect of loading the one field that is read below.
        this.getOne();

        if (null == one) {
            return false;
        }

        for (ServiceItem serviceId : followedServiceIds) {
            if (!one.isServiceEnabled(serviceId)) {
                return false;
            }
        }

        return true;
    }

    public boolean isUserLoggedIn() {
        return true;
    }

    public boolean isUserPersisted() {
        return true;
    }

    public String getMSISDN() {
        // With no selected MSISDN, the landing screen is started and an empty string is returned,
        // so callers must cope with "".
        if (Injection.provideAppStateRepository().getSelectedMsisdn() == null) {
            gotoLandingActivity();
            return "";
        }
        return Injection.provideAppStateRepository().getSelectedMsisdn();
    }

    public String getUsername() {
        return "default";
    }

    public String getPassword() {
        return "default";
    }

    public void gotoLandingActivity() {
        Intent intent = LandingActivity.makeIntent(getApplicationContext());
        // NEW_TASK is required because the activity is started from the application context, and
        // CLEAR_TASK drops the existing back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void storeUser(String username, String password, String msisdn, boolean keepLoggedIn) {
    }

    public Gson getGson() {
        if (null == this.gson) {
            this.gson = new Gson();
        }

        return this.gson;
    }

    private boolean updateCallLogFromNetworkRequired;

    /**
     * This is a one-shot trigger: the call-log service is started and the flag cleared together,
     * and the return value tells the caller whether a fetch was launched.
     */
    public boolean updateCallLogFromNetworkIfRequired() {
        if (updateCallLogFromNetworkRequired) {
            startService(AppAPI.Users.calllogIntent(getApplicationContext(), this));
            updateCallLogFromNetworkRequired = false;
            return true;
        }

        return false;
    }

    public void setUpdateCallLogFromNetworkRequired() {
        updateCallLogFromNetworkRequired = true;
    }

    public boolean getUpdateCallLogFromNetworkRequired() {
        return updateCallLogFromNetworkRequired;
    }

    public void clearUpdateCallLogFromNetworkRequired() {
        updateCallLogFromNetworkRequired = false;
    }

    public void logout() {
        // The MSISDN list is read before Preferences.clear so that it can be written back
        // afterwards and survive logout.
        ArrayList<String> list = Preferences.readStringList(this, DefaultProfileManager.MSISDN_LIST);
        Preferences.clear(this);

        SQLiteDatabase db = DbHelper.getInstance(this).getWritableDatabase();
        // A null where clause deletes every row, so each call-log table is emptied but keeps its
        // schema.
        for (CallLogTables table : CallLogTables.values()) {
            db.delete(table.toString(), null, null);
        }

        // Setting the flag makes the next updateCallLogFromNetworkIfRequired call refetch the call
        // log that was just deleted.
        setUpdateCallLogFromNetworkRequired();

        if (list != null) {
            Preferences.writeStringArray(this, DefaultProfileManager.MSISDN_LIST, list);
        }

        SyncLogoutTask syncLogoutTask = new SyncLogoutTask(this);
        syncLogoutTask.execute();

        // Navigation waits for the sign-out callback, so the landing screen opens only after the
        // authentication service reports completion.
        Injection.provideAuthenticationService().logout(
                new AuthenticationService.LogoutListener() {
                    @Override
                    public void onSignedOut() {
                        Intent intent = LandingActivity.makeIntent(getApplicationContext());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
    }

    /**
     * The data is stored for getVersionCheckData. An inactive version sends the inactive
     * broadcast; an active version with a warning sends the warning broadcast only when
     * VersionCheckUtils allows the dialog; an active version without a warning sends nothing.
     */
    private void handleVersionCheckResponse(VersionCheckData versionCheckData) {
        this.versionCheckData = versionCheckData;
        if (versionCheckData.isActive()) {
            if (versionCheckData.isWarning()) {
                if (VersionCheckUtils.shouldShowVersionWarningDialog(getApplicationContext())) {
                    broadcastVersionWarning();
                }
            }
        } else {
            broadcastVersionInactive();
        }
    }

    private void broadcastVersionWarning() {
        // LocalBroadcastManager delivers only to receivers registered within this process.
        Intent intent = new Intent("se.talrimex.one.common.INTENT_ACTION_APP_VERSION_WARNING");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void broadcastVersionInactive() {
        Intent intent = new Intent("se.talrimex.one.common.INTENT_ACTION_APP_VERSION_INACTIVE");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    public static OneApplication getInstance(Context context) {
        // The cast works only when given the application object itself; any other Context throws
        // ClassCastException.
        return (OneApplication) context;
    }

    public VersionCheckData getVersionCheckData() {
        // Read-once: the stored data is cleared, so a second call returns null until the next
        // version check stores new data.
        VersionCheckData result = this.versionCheckData;
        this.versionCheckData = null;
        return result;
    }

    /**
     * A single-instance enum that holds one Response; each setData call replaces the previous
     * value.
     */
    public enum TransactionTooLargeResponse {
        INSTANCE;

        private Response response;

        public void setData(Response response) {
            this.response = response;
        }

        public Response getData() {
            return response;
        }
    }

    /**
     * The lifecycle annotations bind onStarted and onStopped to the process ON_START and ON_STOP
     * events when the observer is registered.
     */
    interface OneApplicationLifecycleObserver extends LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void onStarted();

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void onStopped();
    }
}
