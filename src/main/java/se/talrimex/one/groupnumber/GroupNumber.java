/*
 * Lists the user's group numbers and lets them log in to or out of each one. On the first resume
 * it shows the list cached in preferences, or a blocking progress dialog if there is none, and
 * asks OneService for a fresh list. Service replies for the registered actions come back through
 * handleResponse and onError. Each number's extended details are fetched directly by
 * LoadExtendedGroupnumberTask on a three-thread pool and passed straight to the adapter. A login
 * or logout remembers its target in mGroupNumberInProcess until the reply arrives, and
 * mOngoingRequestCount tracks outstanding requests.
 */
package se.talrimex.one.groupnumber;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import se.talrimex.one.ActivityBase;
import se.talrimex.one.OneApplication;
import se.talrimex.one.R;
import se.talrimex.one.analytics.LogTask;
import se.talrimex.one.gson.GGroupNumber;
import se.talrimex.one.gson.GGroupNumberExtended;
import se.talrimex.one.manual.ManualDetailActivity;
import se.talrimex.one.manual.ManualEntry;
import se.talrimex.one.net.Response;
import se.talrimex.one.net.json.ErrorResponse;
import se.talrimex.one.service.GroupnumberAPI;
import se.talrimex.one.service.OneService;
import se.talrimex.one.utils.GroupnumberUtils;
import se.talrimex.one.utils.GsonProvider;
import se.talrimex.one.utils.Preferences;

public class GroupNumber extends ActivityBase {

    /**
     * Preferences key for the raw JSON of the last fetched list. handleResponse writes it and
     * loadGroupNumberDataFromPrefs reads it.
     */
    private static final String GROUP_NUMBER_RESPONSE = "group_number_response_2";
    /**
     * Size of the fixed pool: at most three extended-detail fetches run at once, and the rest
     * queue.
     */
    private static final int MAX_CONCURRENT_GROUP_NUMBER_FETCH = 3;
    /**
     * Request code for the detail screen, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_GROUP_DETAIL = 0x65;

    private Handler mHandler;
    private ListView mListView;
    private GroupNumberAdapter mAdapter;
    /**
     * The title and message below are set before each showDialog(0) and copied into the progress
     * dialog by onPrepareDialog, so they must be assigned first.
     */
    private int mDialogMessage;
    private String mDialogTitle;
    /**
     * Changed only through the synchronized increment and decrement methods. onPostExecute hides
     * the indicator when it reaches 0.
     */
    private int mOngoingRequestCount;
    /**
     * The number whose login or logout is awaiting a reply. The result is applied to it, and then
     * it is cleared. A LAST_AGENT logout reply keeps it so forceLogout can act on the same number.
     */
    private GGroupNumberExtended mGroupNumberInProcess;

    private ThreadPoolExecutor mExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_groupnumber);
        setupActionBar(R.drawable.ic_actionbar_arrow, R.string.v2_actionbar_title_groupnumber);

        mHandler = new Handler();

        // Shut down in onPause when the activity is finishing, and otherwise in onDestroy.
        mExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(MAX_CONCURRENT_GROUP_NUMBER_FETCH);

        mListView = (ListView) findViewById(R.id.GroupNumberList);
        // The adapter calls back to start an extended load, to toggle login state by calling
        // logout when isUserLoggedIn is true and login otherwise, and to open the detail screen.
        mAdapter = new GroupNumberAdapter(this, new GroupNumberAdapter.OnGroupNumberListener() {
            @Override
            public void onGroupNumberShouldStartLoading(GGroupNumber groupNumber) {
                loadExtendedGroupnumberInfo(groupNumber);
            }

            @Override
            public void onGroupNumberSwitch(GGroupNumberExtended number) {
                if (number.isUserLoggedIn()) {
                    logout(number);
                } else {
                    login(number);
                }
            }

            @Override
            public void onGroupNumberClicked(GGroupNumberExtended groupNumber) {
                Intent intent = new Intent(GroupNumber.this, GroupNumberDetail.class);
                // The whole extended number is passed to the detail screen as JSON.
                intent.putExtra("GROUP_NUMBER_JSON", new Gson().toJson(groupNumber));
                startActivityForResult(intent, REQUEST_CODE_GROUP_DETAIL);
            }
        });
        mListView.setAdapter(mAdapter);
    }

    /**
     * Makes the initial load run once per activity instance; later resumes only re-register the
     * API actions.
     */
    private boolean firstTime = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (firstTime && isInForeground()) {
            // With a cached list, it is shown at once and refreshed behind the loading indicator.
            // Without one, a blocking progress dialog is shown instead.
            if (loadGroupNumberDataFromPrefs()) {
                refreshData(false, true);
            } else {
                refreshData(true, false);
            }
            firstTime = false;
        }

        // Registered on every resume and removed in onPause, so the two calls always pair.
        registerForApiActions("ACTION_GET_GROUPNUMBERS",
                "ACTION_LOGIN_AGENT_BY_AGENT", "ACTION_LOGOUT_AGENT_BY_AGENT",
                "ACTION_FORCE_LOGOUT_AGENT_BY_AGENT", "ACTION_GET_GROUPNUMBER");
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterApiActions();

        // Pending extended loads survive an ordinary pause. shutdownNow interrupts running tasks
        // and drops queued ones.
        if (isFinishing()) {
            mExecutor.shutdownNow();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mExecutor.shutdownNow();
    }

    private boolean loadGroupNumberDataFromPrefs() {
        String json = Preferences.readString(this, GROUP_NUMBER_RESPONSE, null);
        if (json == null) {
            return false;
        }

        GGroupNumber[] groupArray = GsonProvider.getInstance().getGson().fromJson(json, GGroupNumber[].class);
        // The cached list is displayed straight away, and refreshData then requests fresh data.
        mAdapter.setGroupNumbers(Arrays.asList(groupArray));

        return true;
    }

    /**
     * This dialog cannot be cancelled, and its OK button finishes the activity because there are
     * no numbers to show.
     */
    private void createAndShowZeroGroupnumbersDialog() {
        dismissActiveDialog();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(null);
        dialogBuilder.setMessage(R.string.gr_no_groupnumbers_connected);
        dialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        dialogBuilder.setCancelable(false);

        dialogBuilder.show();
    }

    private void createAndShowErrorDialog(String message) {
        dismissActiveDialog();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(null);
        dialogBuilder.setMessage(message);
        // With a null listener, OK only dismisses the dialog.
        dialogBuilder.setPositiveButton(R.string.dialog_ok, null);
        dialogBuilder.setCancelable(false);

        dialogBuilder.show();
    }

    /**
     * Shown when a logout reply is LAST_AGENT. OK forces the logout of mGroupNumberInProcess,
     * which was kept for this purpose.
     */
    private void createAndShowLogoutConfirmationDialog() {
        dismissActiveDialog();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(null);
        dialogBuilder.setMessage(getString(R.string.gr_confirm_logout));
        dialogBuilder.setNegativeButton(R.string.dialog_cancel, null);
        dialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                forceLogout(mGroupNumberInProcess);
            }
        });
        dialogBuilder.setCancelable(false);

        dialogBuilder.show();
    }

    /**
     * Does not set mGroupNumberInProcess; it relies on the value left by the logout that led here.
     */
    private void forceLogout(GGroupNumber groupNumber) {
        incrementRequestCount();

        mDialogTitle = String.format(getString(R.string.gr_logout_groupnumber), groupNumber.getName());
        mDialogMessage = R.string.gr_work_in_progress;
        // Title and message are set first because onPrepareDialog reads them when dialog 0 is
        // shown.
        super.showDialog(0);

        OneApplication app = (OneApplication) getApplication();

        Intent intent = new Intent(this, OneService.class);
        intent.setAction("ACTION_FORCE_LOGOUT_AGENT_BY_AGENT");
        intent.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
        intent.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
        intent.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
        intent.putExtra("INTENT_EXTRA_GROUP_ID", groupNumber.getId());
        startService(intent);
    }

    private void login(GGroupNumberExtended groupNumber) {
        incrementRequestCount();

        mDialogTitle = String.format(getString(R.string.gr_login_groupnumber), groupNumber.getName());
        mDialogMessage = R.string.gr_work_in_progress;
        super.showDialog(0);

        // The target is recorded before the service starts so that handleResponse and onError can
        // apply the result to it.
        mGroupNumberInProcess = groupNumber;

        OneApplication app = (OneApplication) getApplication();

        Intent intent = new Intent(this, OneService.class);
        intent.setAction("ACTION_LOGIN_AGENT_BY_AGENT");
        intent.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
        intent.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
        intent.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
        intent.putExtra("INTENT_EXTRA_GROUP_ID", groupNumber.getId());
        startService(intent);
    }

    private void logout(GGroupNumberExtended groupNumber) {
        incrementRequestCount();

        mGroupNumberInProcess = groupNumber;

        mDialogTitle = String.format(getString(R.string.gr_logout_groupnumber), groupNumber.getName());
        mDialogMessage = R.string.gr_work_in_progress;
        super.showDialog(0);

        OneApplication app = (OneApplication) getApplication();

        Intent intent = new Intent(this, OneService.class);
        intent.setAction("ACTION_LOGOUT_AGENT_BY_AGENT");
        intent.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
        intent.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
        intent.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
        intent.putExtra("INTENT_EXTRA_GROUP_ID", groupNumber.getId());
        startService(intent);
    }

    /**
     * Shows no dialog itself; refreshData decides what progress UI to show.
     */
    private void getGroupnumbers() {
        incrementRequestCount();

        OneApplication app = (OneApplication) getApplication();

        Intent intent = new Intent(this, OneService.class);
        intent.setAction("ACTION_GET_GROUPNUMBERS");
        intent.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
        intent.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
        intent.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
        startService(intent);
    }

    /**
     * Fetches one number's extended data synchronously on a pool thread, without going through the
     * service broadcast. The result goes straight to the adapter in onPostExecute.
     */
    private class LoadExtendedGroupnumberTask extends AsyncTask<Void, Void, GGroupNumberExtended> {

        private final GGroupNumber groupNumber;

        public LoadExtendedGroupnumberTask(GGroupNumber groupNumber) {
            this.groupNumber = groupNumber;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the work starts, so the request is counted before it
            // can finish.
            incrementRequestCount();
        }

        @Override
        protected GGroupNumberExtended doInBackground(Void... voids) {
            OneApplication app = (OneApplication) getApplication();


            Intent intent = new Intent(GroupNumber.this, OneService.class);
            intent.setAction("ACTION_GET_GROUPNUMBER");
            intent.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
            intent.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
            intent.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
            intent.putExtra("INTENT_EXTRA_GROUP_ID", groupNumber.getId());

            // Blocking call on the pool thread. The request and response are then logged by
            // LogTask on a separate thread.
            Response response = GroupnumberAPI.getGroupnumber(intent);
            new Thread(new LogTask(getApplicationContext(), new LogTask.LogTaskBundle(
                    intent, response, "groupnumbers", app.getLatestSignalStrength()
            ))).start();

            GGroupNumberExtended extendedGroupNumber = null;
            // A null response or an error status is not parsed, and the load counts as failed.
            if (response != null && response.isStatusOk()) {
                Gson gson = new Gson();
                try {
                    extendedGroupNumber = gson.fromJson(response.getMessage(), GGroupNumberExtended.class);
                } catch (JsonSyntaxException e) {
                    // An unparsable response counts as a failed load
                }
            }

            return extendedGroupNumber;
        }

        @Override
        protected void onPostExecute(GGroupNumberExtended extendedGroupNumber) {
            // Only this path waits for the count to reach 0 before hiding the indicator; the
            // service reply handlers hide it unconditionally.
            decrementRequestCount();
            if (mOngoingRequestCount == 0) {
                hideLoadingIndicator();
            }

            // The adapter is not touched once the activity is finishing.
            if (!isFinishing()) {
                if (extendedGroupNumber != null) {
                    mAdapter.setExtendedGroupnumber(extendedGroupNumber);
                } else {
                    // Failure is reported by id so the adapter can mark that row.
                    mAdapter.setExtendedGroupnumberLoadFailed(groupNumber.getId());
                }
            }
        }
    }

    private void loadExtendedGroupnumberInfo(GGroupNumber groupNumber) {
        // Runs on mExecutor instead of AsyncTask's default serial executor, so up to three loads
        // run in parallel.
        new LoadExtendedGroupnumberTask(groupNumber)
                .executeOnExecutor(mExecutor, (Void[]) null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only when the detail screen returns result code 34632345 is that number reloaded, using
        // the GROUP_ID extra.
        if (requestCode == REQUEST_CODE_GROUP_DETAIL && resultCode == 34632345) {
            mAdapter.reloadSingleExtendedNumber(data.getStringExtra("GROUP_ID"));
        }
    }

    @Override
    protected void handleResponse(String action, Response response) throws Exception {
        // Every reply decrements the count and clears the dialog and indicator before being
        // dispatched by action.
        decrementRequestCount();
        dismissActiveDialog();
        hideLoadingIndicator();

        if ("ACTION_GET_GROUPNUMBERS".equals(action)) {

            // The raw JSON is cached before parsing, so the next start can show it immediately.
            Preferences.write(this, GROUP_NUMBER_RESPONSE, response.getMessage());

            GGroupNumber[] groupArray = new Gson().fromJson(response.getMessage(), GGroupNumber[].class);

            // An empty list leaves the adapter unchanged and shows a dialog that finishes the
            // activity.
            if (groupArray.length == 0) {
                createAndShowZeroGroupnumbersDialog();
            } else {
                mAdapter.setGroupNumbers(Arrays.asList(groupArray));
            }
        } else if ("ACTION_LOGIN_AGENT_BY_AGENT".equals(action)) {
            GroupnumberUtils.LoginState loginState = GroupnumberUtils.parseLoginResponse(response.getMessage());
            // A state other than SUCCESS or ERROR changes nothing in the UI, but the target is
            // still cleared below.
            switch (loginState) {
                case SUCCESS:
                    mAdapter.login(mGroupNumberInProcess);
                    break;
                case ERROR:
                    createAndShowErrorDialog(GroupnumberUtils.extractErrorMessage(response.getMessage()));
                    break;
            }
            mGroupNumberInProcess = null;
        } else if ("ACTION_LOGOUT_AGENT_BY_AGENT".equals(action) || "ACTION_FORCE_LOGOUT_AGENT_BY_AGENT"
                .equals(action)) {
            GroupnumberUtils.LogoutState logoutState = GroupnumberUtils.parseLogoutResponse(response.getMessage());
            // LAST_AGENT keeps mGroupNumberInProcess for the confirmation dialog; the progress
            // dialog was already dismissed above.
            switch (logoutState) {
                case SUCCESS:
                    mAdapter.logout(mGroupNumberInProcess);
                    mGroupNumberInProcess = null;
                    break;

                case LAST_AGENT:
                    createAndShowLogoutConfirmationDialog();
                    break;

                case ERROR:
                    createAndShowErrorDialog(GroupnumberUtils.extractErrorMessage(response.getMessage()));
                    mGroupNumberInProcess = null;
                    break;
            }
        }
    }

    @Override
    protected boolean onError(String action, ErrorResponse response) {
        decrementRequestCount();
        hideLoadingIndicator();

        // Returning true marks the error as handled. Code 606 on logout marks the number logged
        // out, with a toast, and code 603 on login marks it logged in.
        if (action.equals("ACTION_LOGOUT_AGENT_BY_AGENT") && response.getCode() == 606) {
            dismissActiveDialog();
            mAdapter.logout(mGroupNumberInProcess);
            mGroupNumberInProcess = null;
            toast(sErrorMessages.get(606));
            return true;
        } else if (action.equals("ACTION_LOGIN_AGENT_BY_AGENT") && response.getCode() == 603) {
            dismissActiveDialog();
            mAdapter.login(mGroupNumberInProcess);
            mGroupNumberInProcess = null;
            toast(sErrorMessages.get(603));
            return true;
        } else if (action.equals("ACTION_GET_GROUPNUMBERS") ||
                action.equals("ACTION_LOGIN_AGENT_BY_AGENT") ||
                action.equals("ACTION_LOGOUT_AGENT_BY_AGENT") ||
                action.equals("ACTION_GET_GROUPNUMBER") ||
                action.equals("ACTION_FORCE_LOGOUT_AGENT_BY_AGENT")) {
            // Other known actions show dialog 2 with the stored error. Unknown actions return
            // false.
            dismissActiveDialog();
            setErrorResponse(response);
            showDialog(2);
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.groupnumber, menu);

        // With a custom action view, taps on the view do not reach onOptionsItemSelected, so this
        // listener routes them to menuRefresh.
        refreshItem = menu.findItem(R.id.menu_refresh);
        refreshItem.setActionView(refreshImageView);
        refreshItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuRefresh();
            }
        });
        return true;
    }

    private void menuRefresh() {
        refreshData(false, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                refreshData(false, true);
                break;
            case R.id.menu_help:
                startActivity(ManualDetailActivity.makeIntent(this, ManualEntry.GROUPNUMBER));
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // The superclass result is returned whatever item was chosen.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Only id 0 is the progress dialog. Its text is applied each time because a reused dialog
        // would otherwise keep its old title.
        if (id == 0) {
            ProgressDialog progressDialog = (ProgressDialog) dialog;
            progressDialog.setTitle(mDialogTitle);
            progressDialog.setMessage(getString(mDialogMessage));
        }
    }

    private void refreshData(boolean showProgressDialog, boolean showLoadingIndicator) {

        // A blocking progress dialog is shown when there is no cached data to display.
        if (showProgressDialog) {
            mDialogTitle = getString(R.string.gr_get_groupnumbers);
            mDialogMessage = R.string.gr_work_in_progress;
            super.showDialog(0);
        }

        if (showLoadingIndicator) {
            showLoadingIndicator();
        }

        // With no extended numbers loaded yet, the full list is fetched. Otherwise every extended
        // entry is reloaded, and the indicator is shown whatever showLoadingIndicator says.
        if (mAdapter.getExtendedNumbers().isEmpty()) {
            getGroupnumbers();
        } else {
            showLoadingIndicator();
            mAdapter.reloadAllExtendedNumbers();
        }
    }

    /**
     * Both counter methods synchronize on the activity instance.
     */
    private synchronized void incrementRequestCount() {
        mOngoingRequestCount++;
    }

    private synchronized void decrementRequestCount() {
        mOngoingRequestCount--;
    }

    /**
     * Uses the application context, so the toast does not hold a reference to this activity.
     */
    private void toast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
