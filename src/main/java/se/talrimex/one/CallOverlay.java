/*
 * Shows call-handling controls as a window added straight through the WindowManager above other
 * apps while a phone call is active. Telephony state changes and timed polls send get-calls
 * requests through CallUtils. Responses come back to handleResponse, are parsed with Gson into a
 * GCallsResponse, and drive the display mode of the CallHandlingView, with conference modes also
 * fetching conference state. The overlay is added with initialParams in onResume and removed in
 * onPause; before any dialog is shown it is re-added with params. mActionGetCallsPending, shared
 * by the listener, the poll and the response and error handlers, stops the timed poll from sending
 * a new request while one is outstanding.
 */
package se.talrimex.one;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;

import se.talrimex.one.analytics.AnalyticsEvent;
import se.talrimex.one.analytics.AnalyticsWrapper;
import se.talrimex.one.analytics.LogTask;
import se.talrimex.one.gson.GCallsResponse;
import se.talrimex.one.gson.GConferencesResponse;
import se.talrimex.one.net.Response;
import se.talrimex.one.net.json.ErrorResponse;
import se.talrimex.one.phonebook.PhoneBook;
import se.talrimex.one.utils.BlindTransferTask;
import se.talrimex.one.utils.CallUtils;
import se.talrimex.one.utils.FontUtils;
import se.talrimex.one.utils.InCallNotification;
import se.talrimex.one.views.CallHandlingView;
import se.talrimex.one.views.CallHandlingView.DisplayMode;

/**
 * Displays callhandling UI in an overlay
 */
public class CallOverlay extends ActivityBase implements
        CallHandlingView.OnRequestUpdateListener,
        BlindTransferTask.BlindTransferTaskListener
{
    /**
     * Created with the activity, so it posts to the main thread; onPause clears every callback
     * queued on it, so no delayed poll or error check runs after the overlay is hidden.
     */
    private Handler mHandler = new Handler();

    /**
     * Milliseconds that onRequestUpdate waits before polling: 3000 ms is 3 s between a response
     * and the next get-calls request.
     */
    private static final int REQUEST_UPDATE_INTERVAL = 3000;

    /**
     * Shared by the dialer and phone-book pick screens, so both results take the same path in
     * onActivityResult.
     */
    private static final int REQUEST_SELECT_PHONE_NBR = 101;

    private CallHandlingView mCallHandlingView;

    private ProgressDialog progressDialog;

    /**
     * Set when a get-calls request is sent; cleared by its response, IO error or API error;
     * onRequestUpdate skips its poll while this is true.
     */
    private boolean mActionGetCallsPending;
    /**
     * Latest parsed call list, null until the first ACTION_GET_CALLS or ACTION_END_CALL response;
     * the transfer, conference and blind-transfer handlers read it.
     */
    private GCallsResponse mGCallsResponse;

    /**
     * Holds the last dialog shown so each new dialog, and onDestroy, can dismiss it first.
     */
    private AlertDialog mAlertDialog;
    /**
     * Fraction for FLAG_DIM_BEHIND, from 0 (no dim) to 1 (black): 0.7 darkens what lies behind the
     * overlay by 70%.
     */
    private static final float DIM_AMOUNT = 0.7f;
    /**
     * Application-type window params; the overlay is re-added with these before dialogs, because
     * overlay window types are layered above application windows and would cover this activity's
     * dialogs.
     */
    private WindowManager.LayoutParams params;
    /**
     * Params for the first add in onResume, using an overlay window type so the controls appear
     * above other apps.
     */
    private WindowManager.LayoutParams initialParams;
    private View mContentView;
    private ScrollView mScrollView;
    /**
     * Set in onActivityResult, which runs before onResume; the dialog is deferred until onResume
     * has added the overlay again.
     */
    private boolean mShowCallActionDialog = false;
    private String mShowCallActionDialogExtra = null;

    /**
     * IDLE means no call is left, so the overlay closes; for ringing or off-hook it refreshes the
     * call list after 1.5 s.
     */
    private final PhoneStateListener stateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            Log.d("PhoneStateListener", "CallOverlay onCallStateChanged state:" +state);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    finish();
                    break;
                default:
                    // Set before posting, so a timed poll that fires within the 1.5 s delay sees a
                    // request pending and skips.
                    mActionGetCallsPending = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CallUtils.getCalls(CallOverlay.this);
                        }
                    }, 1500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // From API 26 (O) on, TYPE_APPLICATION_OVERLAY is the overlay type offered to apps; older
        // versions use TYPE_PRIORITY_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // FLAG_NOT_TOUCH_MODAL passes touches outside this window to the windows behind it,
            // and FLAG_WATCH_OUTSIDE_TOUCH still reports them to this window as outside events.
            initialParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
        } else {
            initialParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
        }
        initialParams.dimAmount = DIM_AMOUNT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // These params use TYPE_APPLICATION on every API level.
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
        }
        params.dimAmount = DIM_AMOUNT;

        // Inflated without a parent and not passed to setContentView here; it is attached only
        // through the WindowManager calls below.
        mContentView = View.inflate(getApplicationContext(), R.layout.activity_callhandling_overlay, null);
        // Built once and reused by each blind-transfer show and dismiss callback.
        setupBlindTransferTaskProgressDialog();

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        getResources().getDimensionPixelSize(R.dimen.sixteen_dp);
        lp.setMargins(0,0,0,0);

        // Created in code and reset to its hidden state before it is placed inside the scroll view
        // of the overlay layout.
        mCallHandlingView = new CallHandlingView(this, lp);
        mCallHandlingView.hideAllAndReset();

        mScrollView = (ScrollView)mContentView.findViewById(R.id.scrollView1);
        mScrollView.addView(mCallHandlingView);

        // Must run after the view exists: it wires the button listeners and sets the starting mode
        // to ZERO.
        configureCallHandlingView();

        // The action names listed here are the ones compared in handleResponse, onError and
        // handleIOError.
        registerForApiActions("ACTION_GET_CALLS", "ACTION_START_CALL", "ACTION_END_CALL",
                "ACTION_HOLD_CALL", "ACTION_RESUME_CALL", "ACTION_COMMUTE_CALL", "ACTION_CONSULTATIVE_TRANSFER",
                "ACTION_GET_CONFERENCE_CALLS", "ACTION_BLIND_TRANSFER", "ACTION_START_CONFERENCE",
                "ACTION_END_CONFERENCE", "ACTION_ADD_CALL_CONFERENCE");
    }

    private void setupBlindTransferTaskProgressDialog(){
        // Indeterminate and not cancelable, so it closes only through
        // dismissBlindTransferProgressDialog or a later show.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.dialog_contacting_server));
    }

    @Override
    protected void onResume() {
        // Starts listening for call state, hides the in-call notification while the overlay is
        // visible, and adds the overlay. The pending call-action dialog comes last because it
        // removes and re-adds the overlay, which needs the overlay to be attached first.
        super.onResume();
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);

        InCallNotification.setNotificationVisible(this, false);
        addCallHandlingViewToWindow();
        mCallHandlingView.onResume();
        if(mShowCallActionDialog){
            createAndShowCallActionDialog();
        }
    }

    @Override
    public void onBackPressed(){
        // Ends the activity after the default back handling, which onPause then follows by
        // removing the overlay.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onUserLeaveHint(){
        super.onUserLeaveHint();
        Log.i("Telenor One", "Overlay ON USER LEAVE HINT");
    }

    @Override
    public void onPause() {
        // Undoes onResume in reverse: pauses the view, drops queued polls and delayed checks,
        // removes the overlay and stops listening. If the call is not idle the in-call
        // notification is shown again in place of the overlay.
        super.onPause();
        Log.i("Telenor One", "Overlay onPause " + isFinishing());
        mCallHandlingView.onPause();
        mHandler.removeCallbacksAndMessages(null);
        removeCallHandlingViewFromWindow();
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
        int callState = telephonyManager.getCallState();
        if(callState != TelephonyManager.CALL_STATE_IDLE){
            InCallNotification.setNotificationVisible(this, true);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any dialog and removes the overlay again; removal failures are only logged, so
        // a second removal after onPause is harmless.
        super.onDestroy();
        removeAlertDialogFromWindow();
        removeCallHandlingViewFromWindow();
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {

        // Only a number picked with RESULT_OK and non-null data is kept; a cancelled pick leaves
        // the flag unchanged. Other request codes go to the base class.
        switch (requestCode) {
            case REQUEST_SELECT_PHONE_NBR:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    mShowCallActionDialog = true;
                    mShowCallActionDialogExtra = data.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void handleResponse(String action, Response response) throws Exception {

        // Both actions return a call list that replaces mGCallsResponse and redraws the view. Only
        // ACTION_GET_CALLS clears the pending flag, since only that request sets it. CONFERENCE
        // and CONFERENCE_PLUS_ONE also request conference state, and TWO plus both conference
        // modes schedule the next poll; in other modes this method schedules no further poll.
        if(action.equals("ACTION_GET_CALLS") || action.equals("ACTION_END_CALL")){

            mGCallsResponse = new Gson().fromJson(response.getMessage(), GCallsResponse.class);
            updateCallHandlingView(mGCallsResponse);
            DisplayMode mode = mGCallsResponse.getDisplayMode();
            if (action.equals("ACTION_GET_CALLS")) {
                mActionGetCallsPending = false;
            }
            if (mode == DisplayMode.CONFERENCE || mode == DisplayMode.CONFERENCE_PLUS_ONE) {

                CallUtils.getConference(this);
            }
            if (mode == DisplayMode.TWO || mode == DisplayMode.CONFERENCE || mode == DisplayMode.CONFERENCE_PLUS_ONE) {

                onRequestUpdate();
            }

        } else if(action.equals("ACTION_CONSULTATIVE_TRANSFER")){

        } else if(action.equals("ACTION_BLIND_TRANSFER")){

        }  else if(action.equals("ACTION_GET_CONFERENCE_CALLS")) {

            // Conference state goes to the same view through its updateDisplay overload, without
            // changing the display mode.
            GConferencesResponse gConferenceResponse = new Gson().fromJson(response.getMessage(), GConferencesResponse.class);

            mCallHandlingView.updateDisplay(gConferenceResponse.getState());

        }

    }
    /**
     * addView throws if the view is already attached, so the overlay is taken off first.
     * removeViewImmediate finishes the removal before it returns, so the add with application-type
     * params follows at once. Each step catches its own failure, so a view that was not attached
     * is still added.
     */
    private void removeAndAddCallHandlingeViewImmediatelyToWindow(){
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        try {
            wm.removeViewImmediate(mContentView);
            Log.i("Telenor One", "Removed Overlay");
        } catch (Exception e){
            Log.w("Telenor One", "Could not remove Overlay");
        }
        try {
            wm.addView(mContentView, params);
            Log.i("Telenor One", "Added Overlay");
        } catch (Exception e){
            Log.w("Telenor One", "Could not add Overlay");
        }
    }

    /**
     * Adding an already attached view throws; the exception is caught and logged, and the existing
     * window stays.
     */
    private void addCallHandlingViewToWindow(){
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        try {
            wm.addView(mContentView, initialParams);
            Log.i("Telenor One", "Added Overlay");
        } catch (Exception e){
            Log.w("Telenor One", "Could not add Overlay");
        }
    }

    /**
     * A view that is not attached makes removeView throw; this is caught and logged, so calling
     * this twice is harmless.
     */
    private void removeCallHandlingViewFromWindow(){
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        try {
            wm.removeView(mContentView);
            Log.i("Telenor One", "Removed Overlay");
        } catch (Exception e){
            Log.w("Telenor One", "Could not remove Overlay");
        }

    }

    private void removeAlertDialogFromWindow(){
        // Dismisses only; the field keeps the old dialog until the next one replaces it.
        if(mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    private void updateCallHandlingView(GCallsResponse gCallsResponse) {

        // ZERO means no calls are left; finish() only schedules the end of the activity, so the
        // two updates below still run.
        if (gCallsResponse.getDisplayMode() == DisplayMode.ZERO) {
            finish();
        }

        mCallHandlingView.setDisplayMode(gCallsResponse.getDisplayMode(), true);
        mCallHandlingView.updateDisplay(gCallsResponse);
    }

    private void configureCallHandlingView() {

        // Loads the light font before any text is drawn.
        FontUtils.loadFont(FontUtils.Font.LIGHT, getAssets());

        // Setup CallHandlingView listeners
        mCallHandlingView.setOnRequestUpdateListener(this);

        // Opens the numpad screen in pick mode; the chosen number comes back through
        // onActivityResult and is shown as a call-action dialog in onResume.
        mCallHandlingView.setDialerButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CallHandling.class);
                intent.setAction(Intent.ACTION_PICK);
                intent.putExtra("show_numpad", true);
                startActivityForResult(intent, REQUEST_SELECT_PHONE_NBR);
            }
        });

        mCallHandlingView.setCloseButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Picks a number from the phone book; the result takes the same path as the dialer pick.
        mCallHandlingView.setSearchButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PhoneBook.class);
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(intent, REQUEST_SELECT_PHONE_NBR);
            }
        });

        // Records the switch in analytics, sends COMMUTE, and closes the overlay without waiting
        // for the response.
        mCallHandlingView.setCommuteButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsWrapper.trackEvent(CallOverlay.this, AnalyticsEvent.CALLHANDLING_SWITCH_CALL, null);
                CallUtils.execute(getApplicationContext(), CallUtils.CallAction.COMMUTE);
                finish();
            }
        });

        // Transfers between the first and second calls in the latest list, so this needs
        // mGCallsResponse set and holding at least two calls.
        mCallHandlingView.setTransferButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallUtils.consultativeTransfer(CallOverlay.this, mGCallsResponse.getCalls().get(0).getId(), mGCallsResponse.getCalls().get(1).getId());
            }
        });

        // Sends the whole current call list, turned back into JSON, as the conference request.
        mCallHandlingView.setConferenceButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String json = new Gson().toJson(mGCallsResponse);
                CallUtils.startConference(CallOverlay.this, json);
            }
        });

        // Starting mode before any call data has arrived.
        mCallHandlingView.setDisplayMode(DisplayMode.ZERO, true);
    }

    @Override
    public void onRequestUpdate() {
        // Polls 3 s after each request, and only while the activity is in front and no get-calls
        // is pending. Example: a TWO response at 0 s polls at 3 s; if that answer arrives at 3.4
        // s, the next poll is at 6.4 s.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If we havent got a response on previous request dont bother to make another request.
                if (!mActionGetCallsPending && isInForeground()) {
                    // Set before the request, so overlapping update requests in the next 3 s do
                    // not send a second get-calls.
                    mActionGetCallsPending = true;
                    Log.d("Telenor One", "PATH: ONREQUESTUPDATE");
                    CallUtils.getCalls(CallOverlay.this);
                }
            }
        }, REQUEST_UPDATE_INTERVAL);
    }

    private void createAndShowCallsDeleteErrorDialog(){

        // The error text comes from a string resource parsed as an error response; if parsing
        // returns null, no dialog is shown.
        String responseString = this.getString(R.string.callhandling_calls_delete_error_response);
        ErrorResponse errorResponse = ErrorResponse.buildErrorResponse(responseString);
        if (errorResponse == null) {
            return;
        }
        removeAlertDialogFromWindow();

        AlertDialog.Builder builder;
        // The themed Builder constructor needs API 11; older versions use the default theme.
        if (Build.VERSION.SDK_INT >= 11) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        String message;
        // The message looked up by error code falls back to the generic error_message text when
        // the code is not mapped; either way the extra error code built from the same string is
        // appended.
        if (sErrorMessages != null && errorResponse != null) {
            String gwInitError = sErrorMessages.get(errorResponse.getCode(), getString(R.string.error_message));
            message = gwInitError + getExtraErrorCode(responseString);
        } else {
            message = errorResponse.getMessage() + getExtraErrorCode(responseString);
        }

        builder.setTitle(R.string.dialog_error_api_title);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);

        // Re-adds the overlay as an application window just before the dialog is shown, so the
        // dialog appears above it.
        removeAndAddCallHandlingeViewImmediatelyToWindow();
        mAlertDialog = builder.show();
    }

    @SuppressLint("NewApi")
    private void createAndShowIOErrorDialog(){
        removeAlertDialogFromWindow();
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 11) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(R.string.io_error_title);
        builder.setMessage(this.getString(R.string.io_error_message) + getExtraErrorCode());
        builder.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        builder.setCancelable(false);
        removeAndAddCallHandlingeViewImmediatelyToWindow();
        mAlertDialog = builder.show();
    }

    @SuppressLint("NewApi")
    private void createAndShowErrorDialog(ErrorResponse errorResponse){

        removeAlertDialogFromWindow();

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 11) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        String message = "";
        if (sErrorMessages != null && errorResponse != null) {
            String gwInitError = sErrorMessages.get(errorResponse.getCode(), getString(R.string.error_message));
            message = gwInitError + getExtraErrorCode();
        } else {
            message = getExtraErrorCode();
        }

        builder.setTitle(R.string.dialog_error_api_title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ok, null);
        builder.setCancelable(true);
        removeAndAddCallHandlingeViewImmediatelyToWindow();
        mAlertDialog = builder.show();
    }

    @SuppressLint("NewApi")
    private void createAndShowNotLoggedInDialog(){

        removeAlertDialogFromWindow();

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 11) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(R.string.dialog_error_api_title);
        builder.setMessage(R.string.error_message_not_logged_in);
        builder.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.setCancelable(false);
        removeAndAddCallHandlingeViewImmediatelyToWindow();
        mAlertDialog = builder.show();

    }

    @SuppressLint("NewApi")
    private void createAndShowConsultativeTransferErrorDialog(){
        removeAlertDialogFromWindow();

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 11) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(R.string.dialog_error_api_title);
        builder.setMessage(R.string.error_message_consultative_transfer);
        builder.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        removeAndAddCallHandlingeViewImmediatelyToWindow();
        mAlertDialog = builder.show();
    }

    @SuppressLint("NewApi")
    private void createAndShowCallActionDialog(){

        removeAlertDialogFromWindow();
        mShowCallActionDialog = false;

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 11) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        final String number = mShowCallActionDialogExtra;
        builder.setTitle(getResources().getString(R.string.dialog_choose_action) + " " + number);
        builder.setItems(CallUtils.getCallActionOptions(this), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        dialog.cancel();
                        CallUtils.call(CallOverlay.this, number);
                        break;
                    case 1:
                        dialog.cancel();
                        // Without known calls, let the task fetch them before the blind transfer
                        if (mGCallsResponse != null && mGCallsResponse.getCalls() != null && mGCallsResponse.getCalls().size() != 0) {
                            // Transfers the first call in the list to the picked number.
                            CallUtils.blindTransfer(CallOverlay.this, mGCallsResponse.getCalls().get(0).getId(), number);
                        } else {
                            BlindTransferTask task = new BlindTransferTask(CallOverlay.this,
                                    BlindTransferTask.makeGetCallsIntent(CallOverlay.this),
                                    BlindTransferTask.makeBlindTransferIntent(CallOverlay.this, number),
                                    CallOverlay.this);
                            task.execute();
                        }
                        break;
                }
            }
        });
        removeAndAddCallHandlingeViewImmediatelyToWindow();
        mAlertDialog = builder.show();
    }

    @Override
    protected boolean handleIOError(String extra){
        // Clearing the pending flag lets the timed poll send get-calls again.
        if (extra.equals("ACTION_GET_CALLS")) {
            mActionGetCallsPending = false;
        }
        OneApplication oneApplication = (OneApplication)getApplicationContext();
        // A missing password is treated as not logged in, which gets its own dialog instead of the
        // generic IO error; every case returns true.
        if (oneApplication.getPassword() == null) {
            createAndShowNotLoggedInDialog();
        } else {
            createAndShowIOErrorDialog();
        }
        return true;
    }

    @Override
    protected boolean onError(String action, ErrorResponse errorResponse){
        if (action.equals("ACTION_GET_CALLS")) {
            mActionGetCallsPending = false;
        }

        // Clears the pending flag for get-calls, then picks a dialog: 400 on a consultative
        // transfer or the generic error dialog. For 509 on end-call it waits 1 s, and only if a
        // call is still active it logs the failed request on a new thread and shows the
        // calls-delete error; if the call ended meanwhile, nothing is shown.
        if(action.equals("ACTION_CONSULTATIVE_TRANSFER") && errorResponse.getCode() == 400){
            createAndShowConsultativeTransferErrorDialog();
        } else if(action.equals("ACTION_END_CALL") && errorResponse.getCode() == 509) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ( CallUtils.isCallActive(getApplicationContext()) ) {
                        // The log bundle pairs an end-call intent with the last response, the
                        // calls/delete path and the latest signal strength, and runs off the main
                        // thread.
                        new Thread(new LogTask(getApplicationContext(), new LogTask.LogTaskBundle( CallUtils.endCallIntent(getApplicationContext(), ""), getResponse(), "calls/delete", getOneApplication().getLatestSignalStrength()))).start();
                        createAndShowCallsDeleteErrorDialog();
                    }
                }
            }, 1000);
        } else {
            createAndShowErrorDialog(errorResponse);
        }
        return true;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the overlay start from a non-activity context, and SINGLE_TOP
     * reuses an instance already on top. From API 11, CLEAR_TASK clears the task before starting,
     * so a new launch replaces any earlier overlay.
     */
    public static Intent makeIntent(Context ctx){
        Intent intent = new Intent(ctx, CallOverlay.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 11) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        return intent;
    }

    @Override
    public void showBlindTransferProgressDialog(){
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        removeAndAddCallHandlingeViewImmediatelyToWindow();
        progressDialog.show();
    }

    @Override
    public void dismissBlindTransferProgressDialog(){
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBlindTransferResult(BlindTransferTask.Result result){

        // Each failure state gets its own dialog; any other state shows nothing.
        switch (result.state){
            case IO_ERROR:
                createAndShowBlindTransferIOErrorDialog();
                break;
            case ERROR:
                createAndShowBlindTransferErrorDialog(result.data);
                break;
            case DATA_ERROR:
                createAndShowBlindTransferDataErrorDialog();
                break;
        }
    }

    @SuppressLint("NewApi")
    private void createAndShowBlindTransferErrorDialog(String response) {

        // Parses the raw response from the task; if it cannot be read as an error, no dialog is
        // shown.
        ErrorResponse errorResponse = ErrorResponse.buildErrorResponse(response);
        if (errorResponse == null) {
            return;
        }
        removeAlertDialogFromWindow();

        AlertDialog.Builder dialogBuilder;
        if (Build.VERSION.SDK_INT >= 11) {
            dialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            dialogBuilder = new AlertDialog.Builder(this);
        }

        // Same message rule as the calls-delete dialog: a text mapped by code, or the generic
        // fallback, plus the extra code taken from the response.
        String message = "";
        if (sErrorMessages != null && errorResponse != null) {
            String gwInitError = sErrorMessages.get(errorResponse.getCode(), getString(R.string.error_message));
            message = gwInitError + getExtraErrorCode(response);
        } else {
            message = errorResponse.getMessage() + getExtraErrorCode(response);
        }

        dialogBuilder.setTitle(R.string.dialog_error_api_title);
        dialogBuilder.setMessage(message);

        dialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setCancelable(false);
        removeAndAddCallHandlingeViewImmediatelyToWindow();
        mAlertDialog = dialogBuilder.show();
    }

    @SuppressLint("NewApi")
    private void createAndShowBlindTransferIOErrorDialog(){
        removeAlertDialogFromWindow();
        AlertDialog.Builder dialogBuilder;
        if (Build.VERSION.SDK_INT >= 11) {
            dialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            dialogBuilder = new AlertDialog.Builder(this);
        }

        dialogBuilder.setTitle(R.string.io_error_title);
        // Passing null selects the String overload of getExtraErrorCode.
        dialogBuilder.setMessage(this.getString(R.string.io_error_message) + getExtraErrorCode(null));
        dialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setCancelable(false);
        removeAndAddCallHandlingeViewImmediatelyToWindow();
        mAlertDialog = dialogBuilder.show();
    }

    @SuppressLint("NewApi")
    private void createAndShowBlindTransferDataErrorDialog(){
        removeAlertDialogFromWindow();

        AlertDialog.Builder dialogBuilder;
        if (Build.VERSION.SDK_INT >= 11) {
            dialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            dialogBuilder = new AlertDialog.Builder(this);
        }
        dialogBuilder.setTitle(this.getString(R.string.parse_error_title));
        dialogBuilder.setMessage(this.getString(R.string.error_message_try_again));
        dialogBuilder.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        dialogBuilder.setCancelable(false);
        removeAndAddCallHandlingeViewImmediatelyToWindow();
        mAlertDialog = dialogBuilder.show();
    }
}
