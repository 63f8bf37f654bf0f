package se.talrimex.one.incall;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.JsonArray;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

import se.talrimex.one.AppHost;
import se.talrimex.one.OneApplication;
import se.talrimex.one.R;
import se.talrimex.one.net.Response;
import se.talrimex.one.service.InCallServicesAPI;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone side of a call for tests: calls placed and ended on the server (the operator's
 * network), the phone's call state with its PHONE_STATE broadcast, the clock, and the in-call
 * overlay window.
 */
final class Phone {

    private Phone() {
    }

    /**
     * A call from the signed-in number to this number, placed on the server; returns its id.
     */
    static String call(String number) {
        Response response = InCallServicesAPI.startCall(request().putExtra("INTENT_EXTRA_NUMBER", number));
        if (response == null || !response.isStatusOk()) {
            throw new AssertionError("The server placed no call to " + number);
        }
        JsonArray calls = AppHost.server().calls(AppHost.PHONE);
        return calls.get(calls.size() - 1).getAsJsonObject().get("id").getAsString();
    }

    /**
     * The other party hangs up.
     */
    static void hangUp(String callId) {
        InCallServicesAPI.endCall(request().putExtra("INTENT_EXTRA_ID", callId));
    }

    /**
     * The calls joined in a conference on the server.
     */
    static void conference() {
        InCallServicesAPI.startConference(request().putExtra("INTENT_EXTRA_POST_DATA", "{}"));
    }

    /**
     * The phone's call state changes, as its listeners hear.
     */
    static void callState(int callState) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState);
    }

    /**
     * The phone's call state changes, and the system broadcasts it to the receivers.
     */
    static void state(int callState, String extraState) {
        callState(callState);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "46701230005"));
        ShadowLooper.idleMainLooper();
    }

    /**
     * An incoming call is answered.
     */
    static void answer(AppHost host) {
        state(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        host.step();
        state(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        host.step();
    }

    /**
     * Time passes on the main looper (timers, delayed requests).
     */
    static void wait(AppHost host, long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        host.step();
    }

    /**
     * The overlay the in-call screen puts over the phone's own call screen, or null.
     */
    static View overlay() {
        for (View view : windowViews()) {
            if (view.findViewById(R.id.scrollView1) != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * The views the app has put straight into the window manager (overlays).
     */
    static List<View> windowViews() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static Intent request() {
        OneApplication app = (OneApplication) RuntimeEnvironment.getApplication();
        return new Intent()
                .putExtra("INTENT_EXTRA_USERNAME", app.getUsername())
                .putExtra("INTENT_EXTRA_PASSWORD", app.getPassword())
                .putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
    }
}
