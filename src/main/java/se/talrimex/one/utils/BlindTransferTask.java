/*
 * Carries out a blind transfer off the main thread in two server calls: it fetches the current
 * calls, copies the first call's id into the transfer intent, then sends the transfer. Both
 * intents are built beforehand by the static factories, which fill in the credentials from the
 * application, and the task adds INTENT_EXTRA_ID itself. The listener is held weakly: it has a
 * progress dialog shown before the work and dismissed after, then receives a Result whose State
 * says which step failed and how. Each server response is also passed, with signal strength, to a
 * LogTask on its own thread.
 */
package se.talrimex.one.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.ref.WeakReference;

import se.talrimex.one.OneApplication;
import se.talrimex.one.analytics.LogTask;
import se.talrimex.one.gson.GCallsResponse;
import se.talrimex.one.net.Response;
import se.talrimex.one.service.InCallServicesAPI;
import se.talrimex.one.service.OneService;

public class BlindTransferTask extends AsyncTask<Void, Void, BlindTransferTask.Result> {

    private final static String TAG = "BlindTransferTask";
    /**
     * Used only to reach the OneApplication for the latest signal strength.
     */
    private final Context context;
    private final Intent getCallsIntent;
    private final Intent blindTransferIntent;
    /**
     * Weak so the listener can be collected while the task runs; every callback reads it again and
     * skips the call once it is gone.
     */
    private final WeakReference<BlindTransferTaskListener> blindTransferTaskListenerWeakReference;

    /**
     * The context must belong to a OneApplication, or the cast fails; the intent carries username,
     * password and MSISDN but no call id.
     */
    public static Intent makeGetCallsIntent(Context context) {
        OneApplication application = (OneApplication) context.getApplicationContext();
        Intent getCallsIntent;
        getCallsIntent = new Intent(context, OneService.class);
        getCallsIntent.setAction("ACTION_GET_CALLS");
        getCallsIntent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        getCallsIntent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        getCallsIntent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        return getCallsIntent;
    }

    /**
     * The number is stored after formatNumber, so "46 70-123 45 67" becomes "+46701234567";
     * INTENT_EXTRA_ID is added later by doInBackground.
     */
    public static Intent makeBlindTransferIntent(Context context, String number) {
        Log.d(TAG, "blindTransfer original(" + number + ") formatted(" + CallUtils.formatNumber(number) + ")");
        Intent intent;
        OneApplication application = (OneApplication) context.getApplicationContext();
        intent = new Intent(context, OneService.class);
        intent.setAction("ACTION_BLIND_TRANSFER");
        intent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        intent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        intent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        intent.putExtra("INTENT_EXTRA_NUMBER", CallUtils.formatNumber(number));
        return intent;
    }

    /**
     * The transfer intent is modified in doInBackground, so each task needs its own intent.
     */
    public BlindTransferTask(
            Context context,
            Intent getCallsIntent,
            Intent blindTransferIntent,
            BlindTransferTask.BlindTransferTaskListener blindTransferTaskListener) {

        this.context = context;
        this.getCallsIntent = getCallsIntent;
        this.blindTransferIntent = blindTransferIntent;

        this.blindTransferTaskListenerWeakReference = new WeakReference<BlindTransferTaskListener>(blindTransferTaskListener);
    }

    @Override
    protected void onPreExecute() {
        BlindTransferTaskListener blindTransferTaskListener = blindTransferTaskListenerWeakReference.get();
        if (blindTransferTaskListener != null) {
            Log.d(TAG, "showBlindTransferProgressDialog");
            blindTransferTaskListener.showBlindTransferProgressDialog();
        }
    }

    /**
     * A null response or status -1 or -2 counts as IO_ERROR, kept apart from a server reply that
     * is merely not OK.
     */
    private boolean isIOError(Response response) {
        return (response == null || response.getHttpStatusCode() == -1 || response.getHttpStatusCode() == -2);
    }

    @Override
    protected Result doInBackground(Void... params) {
        // get calls
        Response getCallsResponse = InCallServicesAPI.getCalls(getCallsIntent);

        // The listener is cast to Context for LogTask, so it must be a Context; logging on a
        // separate thread keeps it from delaying the transfer.
        BlindTransferTaskListener blindTransferTaskListener = blindTransferTaskListenerWeakReference.get();
        if (blindTransferTaskListener != null) {
            int signalStrength = ((OneApplication) (context.getApplicationContext())).getLatestSignalStrength();
            Thread t = new Thread(new LogTask((Context) blindTransferTaskListener,
                    new LogTask.LogTaskBundle(getCallsIntent, getCallsResponse, "calls/get", signalStrength)));
            t.start();
        }


        // The IO check has to come first, because a null response would make isStatusOk throw.
        if (isIOError(getCallsResponse)) {
            Log.d(TAG, " getCallsResponse IO_ERROR FAIL");
            return new Result(State.IO_ERROR, null);
        } else if (!getCallsResponse.isStatusOk()) {
            Log.d(TAG, "getCallsResponse ERROR FAIL");
            return new Result(State.ERROR, getCallsResponse.getMessage());
        }

        Log.d(TAG, "getCallsResponse SUCCESS");

        // parse calls
        try {
            Gson gson = GsonProvider.getInstance().getGson();
            GCallsResponse gCallsResponse =
                    gson.fromJson(getCallsResponse.getMessage(), GCallsResponse.class);

            // make sure we have calls
            if (gCallsResponse == null || gCallsResponse.getCalls() == null || gCallsResponse.getCalls().size() <= 0) {
                Log.d(TAG, "getCallsResponse DATA ERROR FAIL");
                return new Result(State.DATA_ERROR, null);
            }

            // since this is a singular blind transfer operation,
            // we only need the callId of the first call in the list of calls
            this.blindTransferIntent.putExtra(
                    "INTENT_EXTRA_ID",
                    gCallsResponse.getCalls().get(0).getId());

            Log.d(TAG, "getCallsResponse DATA OK");
        } catch (JsonSyntaxException e) {
            Log.d(TAG, "getCallsResponse DATA FAIL");
            return new Result(State.DATA_ERROR, null);
        }

        // blind transfer call
        Response blindTransferResponse = InCallServicesAPI.blindTransfer(blindTransferIntent);

        // Read again because the listener may have been collected during the network call.
        blindTransferTaskListener = blindTransferTaskListenerWeakReference.get();
        if (blindTransferTaskListener != null) {
            int signalStrength = ((OneApplication) context.getApplicationContext()).getLatestSignalStrength();
            Thread t = new Thread(new LogTask((Context) blindTransferTaskListener,
                    new LogTask.LogTaskBundle(blindTransferIntent, blindTransferResponse, "calls/transfer/blind", signalStrength)));
            t.start();
        }

        // Same order as for the first call: IO failure, then non-OK status with the server
        // message.
        if (isIOError(blindTransferResponse)) {
            Log.d(TAG, " blindTransferResponse IO_ERROR FAIL");
            return new Result(State.IO_ERROR, null);
        } else if (!blindTransferResponse.isStatusOk()) {
            Log.d(TAG, "blindTransferResponse ERROR FAIL");
            return new Result(State.ERROR, blindTransferResponse.getMessage());
        }

        Log.d(TAG, "blindTransferResponse SUCCESS");


        return new Result(State.SUCCESS, null);
    }

    /**
     * Runs on the main thread; the dialog is dismissed before the result is delivered.
     */
    @Override
    protected void onPostExecute(Result result) {
        BlindTransferTaskListener blindTransferTaskListener = blindTransferTaskListenerWeakReference.get();
        if (blindTransferTaskListener != null) {
            blindTransferTaskListener.dismissBlindTransferProgressDialog();
            blindTransferTaskListener.onBlindTransferResult(result);
        }
    }

    /**
     * IO_ERROR means no usable response, ERROR a non-OK reply, DATA_ERROR an unparsable body or no
     * calls, SUCCESS a completed transfer.
     */
    public enum State {
        IO_ERROR,
        ERROR,
        DATA_ERROR,
        SUCCESS
    }

    /**
     * As a non-static inner class, each Result keeps a reference to its task; data is non-null
     * only when state is ERROR.
     */
    public class Result {
        public State state;
        public String data;

        public Result(State state, String data) { // data holds the response message for state=ERROR
            this.state = state;
            this.data = data;
        }
    }

    /**
     * Callbacks arrive on the main thread, in order: show, then dismiss, then result.
     */
    public interface BlindTransferTaskListener {
        void showBlindTransferProgressDialog();

        void dismissBlindTransferProgressDialog();

        void onBlindTransferResult(Result result);
    }
}
