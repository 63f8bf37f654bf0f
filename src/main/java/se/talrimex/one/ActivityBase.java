package se.talrimex.one;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import se.talrimex.one.common.data.model.VersionCheckData;
import se.talrimex.one.net.Response;
import se.talrimex.one.net.json.ErrorResponse;
import se.talrimex.one.service.OneService;
import se.talrimex.one.utils.CallUtils;
import se.talrimex.one.utils.OutgoingRequestCounter;
import se.talrimex.one.v2.BaseActivity;
import se.talrimex.one.v2.connectid.error.CheckOneXErrorDialogFragment;
import se.talrimex.one.v2.util.VersionCheckUtils;
import se.talrimex.one.v3.ConnectIdBaseRouterImpl;

/**
 * Base of the screens that send their requests to OneService. A screen registers for the actions
 * it sends; the answers come back as broadcasts and reach handleResponse, onError or onIoError.
 * Managed dialog 0 is a progress dialog that subclasses fill in onPrepareDialog, dialog 2 shows
 * the error stored with setErrorResponse.
 */
public abstract class ActivityBase extends BaseActivity {

    /**
     * Error code to the text shown for it, from R.array.error_codes and R.array.errorstrings.
     */
    protected static SparseArray<String> sErrorMessages;

    protected MenuItem refreshItem;
    protected View refreshImageView;

    private BroadcastReceiver mApiReceiver;
    private Response mResponse;
    private ErrorResponse mErrorResponse;
    private boolean mIsInForeground;
    private final Set<Integer> mShownDialogs = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sErrorMessages == null) {
            sErrorMessages = loadErrorMessages(this);
        }
        refreshImageView = LayoutInflater.from(this).inflate(R.layout.v2_refresh_action_view, null);
    }

    private static SparseArray<String> loadErrorMessages(Context context) {
        int[] codes = context.getResources().getIntArray(R.array.error_codes);
        String[] texts = context.getResources().getStringArray(R.array.errorstrings);
        SparseArray<String> messages = new SparseArray<>();
        for (int i = 0; i < codes.length && i < texts.length; i++) {
            messages.put(codes[i], texts[i]);
        }
        return messages;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsInForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsInForeground = false;
    }

    @Override
    protected void onDestroy() {
        unregisterApiActions();
        super.onDestroy();
    }

    protected boolean isInForeground() {
        return mIsInForeground;
    }

    protected OneApplication getOneApplication() {
        return (OneApplication) getApplication();
    }

    /**
     * Receives the answers of OneService for these actions, replacing an earlier registration.
     */
    protected void registerForApiActions(String... actions) {
        unregisterApiActions();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        mApiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onApiResult(intent);
            }
        };
        registerReceiver(mApiReceiver, filter, Manifest.permission.REQUEST_SERVICE_RESULT_PERMISSION, null);
    }

    protected void unregisterApiActions() {
        if (mApiReceiver != null) {
            unregisterReceiver(mApiReceiver);
            mApiReceiver = null;
        }
    }

    private void onApiResult(Intent intent) {
        String action = intent.getAction();
        Response response = intent.getParcelableExtra(OneService.INTENT_EXTRA_RESPONSE);
        mResponse = response;
        if (response == null) {
            onIoError(action);
            return;
        }
        // The parcel does not carry the tag, so it travels as its own extra.
        response.setTag(intent.getStringExtra(OneService.INTENT_EXTRA_TAG));

        if (response.isStatusOk()) {
            try {
                handleResponse(action, response);
            } catch (Exception e) {
                dismissActiveDialog();
                showAlert(R.string.parse_error_title, getString(R.string.error_message_try_again));
            }
            return;
        }

        ErrorResponse error = ErrorResponse.buildErrorResponse(response.getMessage());
        if (error == null) {
            error = new ErrorResponse(response.getHttpStatusCode(), response.getMessage(), null);
        }
        if (!onError(action, error)) {
            dismissActiveDialog();
            setErrorResponse(error);
            showDialog(2);
        }
    }

    protected abstract void handleResponse(String action, Response response) throws Exception;

    /**
     * @return true when the screen has handled the error, false for the default error dialog
     */
    protected boolean onError(String action, ErrorResponse error) {
        return false;
    }

    protected void onIoError(String action) {
        dismissActiveDialog();
        if (!handleIOError(action)) {
            showAlert(R.string.io_error_title, getString(R.string.io_error_message) + getExtraErrorCode());
        }
    }

    /**
     * @return true when the screen has handled the failed connection itself
     */
    protected boolean handleIOError(String action) {
        return false;
    }

    protected Response getResponse() {
        return mResponse;
    }

    protected void setErrorResponse(ErrorResponse errorResponse) {
        mErrorResponse = errorResponse;
    }

    /**
     * The error code of the last answer, as a line to append to a message; empty when there is
     * none.
     */
    protected String getExtraErrorCode() {
        if (mResponse == null) {
            return "";
        }
        String extra = getExtraErrorCode(mResponse.getMessage());
        if (extra.isEmpty() && !mResponse.isStatusOk()) {
            extra = getString(R.string.error_extra_code, mResponse.getHttpStatusCode());
        }
        return extra;
    }

    protected String getExtraErrorCode(String responseJson) {
        ErrorResponse error = ErrorResponse.buildErrorResponse(responseJson);
        return error == null ? "" : getString(R.string.error_extra_code, error.getCode());
    }

    private void showAlert(int titleResId, String message) {
        new AlertDialog.Builder(this)
                .setTitle(titleResId)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 0) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            return progressDialog;
        } else if (id == 2) {
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_error_api_title)
                    .setMessage("")
                    .setPositiveButton(R.string.dialog_ok, null)
                    .create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        mShownDialogs.add(id);
        if (id == 2 && mErrorResponse != null) {
            ((AlertDialog) dialog).setMessage(sErrorMessages.get(mErrorResponse.getCode(),
                    getString(R.string.error_message)) + getExtraErrorCode());
        }
    }

    /**
     * Dismisses the managed dialogs that have been shown; does nothing when none shows.
     */
    protected void dismissActiveDialog() {
        for (int id : mShownDialogs) {
            dismissDialog(id);
        }
        mShownDialogs.clear();
    }

    protected void showLoadingIndicator() {
        if (refreshImageView != null) {
            refreshImageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotation));
        }
    }

    protected void hideLoadingIndicator() {
        if (refreshImageView != null) {
            refreshImageView.clearAnimation();
        }
    }

    protected void updateLoadingIndicatorVisibility(OutgoingRequestCounter counter) {
        if (counter.isZero()) {
            hideLoadingIndicator();
        } else {
            showLoadingIndicator();
        }
    }

    /**
     * AppCompat 28 no longer shows a progress bar in the action bar; the refresh indicator stands
     * in for it.
     */
    @Override
    public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
        if (visible) {
            showLoadingIndicator();
        } else {
            hideLoadingIndicator();
        }
    }

    protected void setActionBarTitle(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
        }
    }

    /**
     * The screen that started this one for a result, for the analytics label.
     */
    protected ActivityOrigin getActivityOrigin() {
        ComponentName caller = getCallingActivity();
        return new ActivityOrigin(caller != null ? caller.getShortClassName() : "");
    }

    protected static final class ActivityOrigin {
        private final String value;

        ActivityOrigin(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    protected void launchCall(String number) {
        CallUtils.call(this, number);
    }

    protected void launchDialer(String number) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    protected void finishWithNumber(String number) {
        Intent data = new Intent();
        data.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Shows the upgrade dialogs for the answer of the latest version check, once.
     */
    protected void checkVersionCheckData() {
        VersionCheckData data = getOneApplication().getVersionCheckData();
        if (data == null) {
            return;
        }
        if (!data.isActive()) {
            VersionCheckUtils.showVersionInactiveDialog(this);
        } else if (data.isWarning() && VersionCheckUtils.shouldShowVersionWarningDialog(this)) {
            VersionCheckUtils.showVersionWarningDialog(this);
        }
    }

    protected void showTelenorOneXErrorDialog() {
        final ConnectIdBaseRouterImpl router = new ConnectIdBaseRouterImpl(this);
        CheckOneXErrorDialogFragment dialog = CheckOneXErrorDialogFragment.newInstance();
        dialog.setClickListener(new CheckOneXErrorDialogFragment.ClickListener() {
            @Override
            public void onInstallTelenorOneXButtonClicked() {
                router.gotoTelenorOneXApp();
            }

            @Override
            public void onOpenTelenorOneXButtonClicked() {
                router.gotoTelenorOneXApp();
            }

            @Override
            public void onLogoutButtonClicked() {
                getOneApplication().logout();
            }
        });
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "CheckOneXErrorDialogFragment");
    }
}
