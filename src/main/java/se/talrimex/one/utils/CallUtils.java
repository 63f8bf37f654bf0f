package se.talrimex.one.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import se.talrimex.one.OneApplication;
import se.talrimex.one.R;
import se.talrimex.one.analytics.AnalyticsEvent;
import se.talrimex.one.analytics.AnalyticsWrapper;
import se.talrimex.one.db.calllog.ConnectLogTable;
import se.talrimex.one.gson.GCallsResponse;
import se.talrimex.one.service.OneService;
import se.talrimex.one.views.CallHandlingView;

public class CallUtils {

    public enum CallHandlingAction {
        NONE,
        BLIND_TRANSFER
    }

    public enum CallAction {

        TRANSFER("4"),
        MERGE("3"),
        PARK("2"),
        COMMUTE("2"),
        SWITCH("2"),
        HANG_UP("1");

        private String mNbr;

        private CallAction(String number) {
            mNbr = number;
        }

        public String getNumber() {
            return mNbr;
        }
    }

    private CallUtils() {
    }

    /**
     * Returns true if the TelephonyManager call state is not idle,
     * i.e. a call is ringing or off hook.
     *
     * @param context A Context.
     * @return True if there is a phone call.
     */
    public static boolean isCallActive(Context context) {
        if (context != null) {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the phone call state does not match the display mode of the response.
     *
     * @param ctx      A Context.
     * @param response A GCallsResponse object.
     * @return True if the states differ.
     */
    public static boolean isCallStateDifferent(Context ctx, GCallsResponse response) {
        int currentState = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
        switch (currentState) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (response.getDisplayMode() == CallHandlingView.DisplayMode.ZERO) {
                    return false;
                }
                return true;
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (response.getDisplayMode() != CallHandlingView.DisplayMode.ZERO) {
                    return false;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the appropriate call action list depending on call state.
     *
     * @param context A Context.
     * @return A list of string presenting call actions.
     */
    public static String[] getCallActionOptions(Context context) {
        String call = context.getResources().getString(R.string.ch_menu_call);
        String callFirst = context.getResources().getString(R.string.ch_menu_call_first);
        String connect = context.getResources().getString(R.string.ch_menu_connect);
        if (isCallActive(context)) {
            return new String[]{callFirst, connect};
        } else {
            return new String[]{call};
        }
    }

    /**
     * Returns the appropriate call options given a GCallsResponse.
     *
     * @param context        A Context.
     * @param callsResponse  A GCallsResponse object.
     * @return A list of string representing call options.
     */
    public static String[] getCallActionOptions(Context context, GCallsResponse callsResponse) {
        final String call = context.getResources().getString(R.string.ch_menu_call);
        final String callFirst = context.getResources().getString(R.string.ch_menu_call_first);
        final String connect = context.getResources().getString(R.string.ch_menu_connect);

        if (callsResponse == null) {
            return new String[]{call};
        }

        switch (callsResponse.getDisplayMode()) {
            case ZERO:
                return new String[]{call};
            case ONE:
                return new String[]{callFirst, connect};
            case CONFERENCE_PLUS_ONE:
                return new String[]{callFirst, connect};
            case CONFERENCE:
                return new String[]{callFirst};
            case TWO:
                return new String[]{};
            default:
                return new String[]{};
        }
    }

    /**
     * Executes call action depending what the call state is.
     *
     * @param ctx        A Context.
     * @param callAction A CallAction.
     */
    public static void execute(Context ctx, CallAction callAction) {
        if (ctx != null) {
            if (isCallActive(ctx)) {
                call(ctx, callAction.getNumber());
            } else {
                Toast.makeText(ctx, R.string.mmi_sequence_ignored, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Logs a connected-to number while a call is active.
     *
     * @param context     A Context
     * @param connectTo   The number connect to
     * @param logCategory The number category
     */
    public static void logCall(Context context, String connectTo, String logCategory) {
        if (connectTo == null) {
            connectTo = "";
        }
        if (context != null && logCategory != null && CallUtils.isCallActive(context)) {
            ConnectLogTable.logPhoneNumber(context, connectTo, logCategory);
        }
    }

    /**
     * Makes a phone call.
     *
     * @param ctx    A Context.
     * @param number The number to call.
     */
    public static void call(Context ctx, String number) {
        if (ctx != null && number != null && number.length() > 0) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + number));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(callIntent);
        }
    }

    /**
     * Queries calls from server.
     *
     * @param context A Context.
     */
    public static void getCalls(Context context) {
        OneApplication application = (OneApplication) context.getApplicationContext();
        Intent getCallsIntent = new Intent(context, OneService.class);
        getCallsIntent.setAction("ACTION_GET_CALLS");
        getCallsIntent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        getCallsIntent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        getCallsIntent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        context.startService(getCallsIntent);
    }

    /**
     * Performs a blind transfer of a given callId with dest.
     *
     * @param context A Context.
     * @param callId  The id of the call that should be blindly transferred.
     * @param dest    The destination of the blind transfer.
     */
    public static void blindTransfer(Context context, String callId, String dest) {
        Log.d("CallUtils", "blindTransfer original(" + dest + ") formatted(" + CallUtils.formatNumber(dest) + ")");
        AnalyticsWrapper.trackEvent(context, AnalyticsEvent.CALLHANDLING_BLIND_TRANSFER, null);
        OneApplication application = (OneApplication) context.getApplicationContext();
        Intent blindTransferIntent = new Intent(context, OneService.class);
        blindTransferIntent.setAction("ACTION_BLIND_TRANSFER");
        blindTransferIntent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        blindTransferIntent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        blindTransferIntent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        blindTransferIntent.putExtra("INTENT_EXTRA_ID", callId);
        blindTransferIntent.putExtra("INTENT_EXTRA_NUMBER", CallUtils.formatNumber(dest));
        context.startService(blindTransferIntent);
    }

    /**
     * Performs a consultative transfer of callId1 and callId2.
     *
     * @param context A Context.
     * @param callId1 Id of first call.
     * @param callId2 Id of second call.
     */
    public static void consultativeTransfer(Context context, String callId1, String callId2) {
        AnalyticsWrapper.trackEvent(context, AnalyticsEvent.CALLHANDLING_CONSULTATIVE_TRANSFER, null);
        OneApplication application = (OneApplication) context.getApplicationContext();
        Intent consultativeTransferIntent = new Intent(context, OneService.class);
        consultativeTransferIntent.setAction("ACTION_CONSULTATIVE_TRANSFER");
        consultativeTransferIntent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        consultativeTransferIntent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        consultativeTransferIntent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        consultativeTransferIntent.putExtra("INTENT_EXTRA_ID", callId1);
        consultativeTransferIntent.putExtra("INTENT_EXTRA_ID_2", callId2);
        context.startService(consultativeTransferIntent);
    }

    /**
     * Starts a call given a phone number.
     *
     * @param context A Context.
     * @param number  A String with a phone number.
     */
    public static void startCall(Context context, String number) {
        OneApplication application = (OneApplication) context.getApplicationContext();
        Intent startCallIntent = new Intent(context, OneService.class);
        startCallIntent.setAction("ACTION_START_CALL");
        startCallIntent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        startCallIntent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        startCallIntent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        startCallIntent.putExtra("INTENT_EXTRA_NUMBER", number);
        context.startService(startCallIntent);
    }

    /**
     * Ends a call for callId.
     *
     * @param context A Context.
     * @param callId  A String containing a call id.
     */
    public static void endCall(Context context, String callId) {
        AnalyticsWrapper.trackEvent(context, AnalyticsEvent.CALLHANDLING_HANGUP_CALL, null);
        OneApplication application = (OneApplication) context.getApplicationContext();
        Intent endCallIntent = new Intent(context, OneService.class);
        endCallIntent.setAction("ACTION_END_CALL");
        endCallIntent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        endCallIntent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        endCallIntent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        endCallIntent.putExtra("INTENT_EXTRA_ID", callId);
        context.startService(endCallIntent);
    }

    public static Intent endCallIntent(Context context, String callId) {
        OneApplication application = (OneApplication) context.getApplicationContext();
        Intent endCallIntent = new Intent(context, OneService.class);
        endCallIntent.setAction("ACTION_END_CALL");
        endCallIntent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        endCallIntent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        endCallIntent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        endCallIntent.putExtra("INTENT_EXTRA_ID", callId);
        return endCallIntent;
    }


    /**
     * Starts a conference call.
     *
     * @param context A Context.
     * @param post    A String containing the post data.
     */
    public static void startConference(Context context, String post) {
        AnalyticsWrapper.trackEvent(context, AnalyticsEvent.CALLHANDLING_START_CONFERNCE_CALL, null);
        OneApplication application = (OneApplication) context.getApplicationContext();
        Intent startConferenceIntent = new Intent(context, OneService.class);
        startConferenceIntent.setAction("ACTION_START_CONFERENCE");
        startConferenceIntent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        startConferenceIntent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        startConferenceIntent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        startConferenceIntent.putExtra("INTENT_EXTRA_POST_DATA", post);
        context.startService(startConferenceIntent);
    }

    /**
     * Ends a conference call.
     *
     * @param context A Context.
     */
    public static void endConference(Context context) {
        AnalyticsWrapper.trackEvent(context, AnalyticsEvent.CALLHANDLING_END_CONFERENCE_CALL, null);
        OneApplication application = (OneApplication) context.getApplicationContext();
        Intent endConferenceIntent = new Intent(context, OneService.class);
        endConferenceIntent.setAction("ACTION_END_CONFERENCE");
        endConferenceIntent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        endConferenceIntent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        endConferenceIntent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        context.startService(endConferenceIntent);
    }

    /**
     * Gets the calls belonging to this conference call.
     *
     * @param context A Context.
     */
    public static void getConference(Context context) {
        OneApplication application = (OneApplication) context.getApplicationContext();
        Intent getConferenceIntent = new Intent(context, OneService.class);
        getConferenceIntent.setAction("ACTION_GET_CONFERENCE_CALLS");
        getConferenceIntent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        getConferenceIntent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        getConferenceIntent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        context.startService(getConferenceIntent);
    }

    /**
     * Adds call to conference call.
     *
     * @param context A Context.
     * @param callId  A String containing a call id.
     */
    public static void addCallConference(Context context, String callId) {
        AnalyticsWrapper.trackEvent(context, AnalyticsEvent.CALLHANDLING_ADD_TO_CONFERENCE_CALL, null);
        OneApplication application = (OneApplication) context.getApplicationContext();
        Intent addConferenceIntent = new Intent(context, OneService.class);
        addConferenceIntent.setAction("ACTION_ADD_CALL_CONFERENCE");
        addConferenceIntent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        addConferenceIntent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        addConferenceIntent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        addConferenceIntent.putExtra("INTENT_EXTRA_ID", callId);
        context.startService(addConferenceIntent);
    }

    /**
     * Mutes a call.
     *
     * @param context  A Context.
     * @param statusId A String containing a status id.
     */
    public static void muteCallConference(Context context, String statusId) {
        AnalyticsWrapper.trackEvent(context, AnalyticsEvent.CALLHANDLING_MUTE_CONFERENCE_PARTICIPANT, null);
        OneApplication application = (OneApplication) context.getApplicationContext();
        Intent muteCallIntent = new Intent(context, OneService.class);
        muteCallIntent.setAction("ACTION_MUTE_CALL_CONFERENCE");
        muteCallIntent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        muteCallIntent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        muteCallIntent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        muteCallIntent.putExtra("INTENT_EXTRA_ID", statusId);
        context.startService(muteCallIntent);
    }

    /**
     * Unmutes a call.
     *
     * @param context  A Context.
     * @param statusId A String containing a status id.
     */
    public static void unmuteCallConference(Context context, final String statusId) {
        AnalyticsWrapper.trackEvent(context, AnalyticsEvent.CALLHANDLING_UNMUTE_CONFERENCE_PARTICIPANT, null);
        OneApplication application = (OneApplication) context.getApplicationContext();
        Intent muteCallIntent = new Intent(context, OneService.class);
        muteCallIntent.setAction("ACTION_UNMUTE_CALL_CONFERENCE");
        muteCallIntent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        muteCallIntent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        muteCallIntent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        muteCallIntent.putExtra("INTENT_EXTRA_ID", statusId);
        context.startService(muteCallIntent);
    }


    /**
     * Removes dashes and spaces and prefixes "+" on numbers of at least 8 characters
     * that do not start with "0" or "+".
     *
     * @param num Any String containing a phone number.
     * @return The string with formating rules applied, or the original string if no rules apply.
     */
    public static String formatNumber(String num) {
        try {
            num = num.replaceAll("-", "");
            num = num.replaceAll(" ", "");

            if (num.startsWith("0")) {
                return num;
            }
            if (num.startsWith("+")) {
                return num;
            }
            if (num.length() < 8) {
                return num;
            }
            return "+" + num;
        } catch (NullPointerException e) {
            // a null number is returned unchanged
            Log.d("CallUtils", "formatNumber: NullPointerException");
            return num;
        }

    }
}
