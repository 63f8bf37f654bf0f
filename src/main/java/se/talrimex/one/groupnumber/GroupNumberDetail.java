/*
 * Shows one group number's status, its numbers and its agent list, and lets the user log agents in
 * or out either as themselves or as an admin. Every request goes out as an intent to OneService
 * and comes back through handleResponse, onError or onIoError, for the actions registered in
 * onResume. Each sender raises mOngoingRequestCount and each reply lowers it, so the progress
 * dialog and spinner close only when the last pending request ends. Two payloads are kept,
 * GGroupNumberExtended for name, role, open state and agents and GGroupNumberDetail for numbers
 * and counters, and each has its own updateViews overload. Leaving with Back reports
 * RESULT_REFRESH_NEEDED whenever any login state may have changed.
 */
package se.talrimex.one.groupnumber;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import se.talrimex.one.ActivityBase;
import se.talrimex.one.OneApplication;
import se.talrimex.one.R;
import se.talrimex.one.gson.GGroupNumberDetail;
import se.talrimex.one.gson.GGroupNumberExtended;
import se.talrimex.one.manual.ManualDetailActivity;
import se.talrimex.one.manual.ManualEntry;
import se.talrimex.one.net.Response;
import se.talrimex.one.net.json.ErrorResponse;
import se.talrimex.one.service.OneService;
import se.talrimex.one.utils.GroupnumberUtils;
import se.talrimex.one.utils.Utils;

public class GroupNumberDetail extends ActivityBase {

    /**
     * Result code set in onBackPressed, together with the GROUP_ID extra, once updatedLoginStatus
     * is true; the calling screen compares against it to decide whether to reload.
     */
    public static final int RESULT_REFRESH_NEEDED = 34632345;

    /**
     * Intent extra keys: the caller passes a group id, serialized JSON of the group number, or
     * both, and onCreate throws if neither is present.
     */
    public static final String GROUP_ID = "GROUP_ID";
    public static final String GROUP_NUMBER_JSON = "GROUP_NUMBER_JSON";

    /**
     * 1000 * 60 * 1 = 60000 ms between runs of mAutoRefreshRunnable.
     */
    private static final int REFRESH_INTERVAL = 1000 * 60 * 1; // 1 minute
    private static final boolean AUTO_REFRESH_ENABLED = false;
    /**
     * Sent as INTENT_EXTRA_GROUP_ID with every request; read from the GROUP_ID extra, then
     * replaced by the parsed JSON's id when JSON is supplied.
     */
    private String mGroupId;
    /**
     * Becomes true on the first details reply so the hidden details container is made visible only
     * once.
     */
    private boolean mGroupNumberDetailAdded;
    private boolean mIsGroupNumberOpen;

    /**
     * Adapter row of the most recent login/logout tap; every later reply, confirmation dialog and
     * 603/606 error acts on this row, so a second tap before the first reply redirects the outcome
     * to the new row.
     */
    private int mPosition;

    private ActionBar mActionBar;
    private GroupNumberDetailAdapter mAdapter;

    /* Layout */
    private TextView mNoAgentsTextView;
    private View mDetailsLayout;
    private ListView mListView;
    private TextView mNameTextView;
    private TextView mMainNumberTextView;
    private TextView mOpenTextView;
    private TextView mSubNumberTextView;
    private TextView mSubNumberLabelTextView;
    private TextView mLoggedInAgentsCountTextView;
    private TextView mQueuedCallsTextView;
    private TextView mQueueTimeTextView;
    /**
     * Held as a plain View because only its visibility is changed.
     */
    private View mIsAdminTextView;

    /* Used for keeping track of network requests */
    private boolean updatedLoginStatus = false;
    /**
     * Number of sent requests still waiting for a reply; raised before each startService and
     * lowered in handleResponse, onError and onIoError, so zero means nothing is pending.
     */
    private int mOngoingRequestCount;

    /**
     * Title and message resource id for progress dialog 0; they must be set before showDialog(0)
     * because onPrepareDialog copies them into the dialog each time it is shown.
     */
    private String mDialogTitle;
    private int mDialogMessage;

    /**
     * Null until the JSON extra is parsed or the first ACTION_GET_GROUPNUMBER reply arrives; agent
     * login/logout titles and updateViews(GGroupNumberDetail) read it.
     */
    private GGroupNumberExtended mGroupNumber;
    /**
     * Null until the first details reply; login and logout successes adjust its counter only when
     * it is set.
     */
    private GGroupNumberDetail mGroupNumberDetail;

    private Handler mHandler;

    // Auto refresh loop
    private Runnable mAutoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Only auto refresh if there aren't any other active network requests
            if (mOngoingRequestCount == 0) {
                // Spinner only, no blocking dialog: fetch the group number and chain the details
                // fetch after it.
                refreshData(false, true, true, true);
            }

            // Reposted whether or not this tick refreshed, so the loop keeps running until onPause
            // removes it.
            mHandler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupnumber_detail);
        setupActionBar(R.drawable.ic_actionbar_arrow, R.string.v2_actionbar_title_groupnumber);

        // Created on the main thread, so posted runnables run on the UI thread and may touch
        // views.
        mHandler = new Handler();
        mIsAdminTextView = findViewById(R.id.IsAdminTextView);
        mNoAgentsTextView = (TextView) findViewById(R.id.NoAgentsTextView);
        mDetailsLayout = findViewById(R.id.DetailContainer);
        mListView = (ListView) findViewById(R.id.GroupNumberList);
        mNameTextView = (TextView) findViewById(R.id.NameTextView);
        mMainNumberTextView = (TextView) findViewById(R.id.MainNumberTextView);
        mOpenTextView = (TextView) findViewById(R.id.OpenTextView);
        mSubNumberTextView = (TextView) findViewById(R.id.SubNumberTextView);
        mSubNumberLabelTextView = (TextView) findViewById(R.id.Label);
        mLoggedInAgentsCountTextView = (TextView) findViewById(R.id.LoggedInAgentsCountTextView);
        mQueuedCallsTextView = (TextView) findViewById(R.id.QueuedCallsTextView);
        mQueueTimeTextView = (TextView) findViewById(R.id.QueueTimeTextView);

        // The adapter reports which button role was tapped and on which row; the agent's current
        // isLoggedIn decides between login and logout. A role other than ADMIN or AGENT sends no
        // request.
        mAdapter = new GroupNumberDetailAdapter(this, new GroupNumberDetailAdapter.OnLoginLogoutListener() {
            @Override
            public void onLoginLogout(GGroupNumberExtended.Role role, int position) {
                // Stored before the request is sent so the reply and any confirmation dialog can
                // find the same row again.
                mPosition = position;
                GGroupNumberExtended.Agent agent = (GGroupNumberExtended.Agent) mAdapter
                    .getItem(mPosition);
                // Admin actions target the tapped agent's id.
                if (role == GGroupNumberExtended.Role.ADMIN) {
                    // Login as admin for another agent
                    if (agent.isLoggedIn()) {
                        // Logout
                        logoutAsAdmin(agent);
                    } else {
                        // Login
                        loginAsAdmin(agent);
                    }
                }
                // Agent actions act on the user's own login, so no agent is passed along.
                if (role == GGroupNumberExtended.Role.AGENT) {
                    // Login as own agent
                    if (agent.isLoggedIn()) {
                        // Logout
                        logoutAsAgent();
                    } else {
                        // Login
                        loginAsAgent();
                    }
                }
            }
        });

        mListView.setAdapter(mAdapter);

        // With JSON supplied the screen renders at once from the parsed object, before any network
        // reply, and the group id comes from that object.
        mGroupId = getIntent().getStringExtra(GROUP_ID);
        String json = getIntent().getStringExtra(GROUP_NUMBER_JSON);
        if (json != null) {
            Gson gson = new Gson();
            mGroupNumber = gson.fromJson(json, GGroupNumberExtended.class);
            mGroupId = mGroupNumber.getId();
            updateViews(mGroupNumber);
            mAdapter.setGroupNumber(mGroupNumber);
        }

        // At least one source of the group is required; otherwise launching fails with this
        // exception.
        if (mGroupId == null && mGroupNumber == null) {
            throw new IllegalArgumentException(
                "GroupNumberDetail is missing group id or json data!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These names must match the actions set on the intents below; they are unregistered again
        // in onPause.
        registerForApiActions(
            "ACTION_GET_GROUPNUMBER",
            "ACTION_LOGIN_AGENT_BY_AGENT",
            "ACTION_LOGOUT_AGENT_BY_AGENT",
            "ACTION_FORCE_LOGOUT_AGENT_BY_AGENT",
            "ACTION_GET_GROUPNUMBER_DETAILS",
            "ACTION_LOGIN_AGENT_BY_ADMIN",
            "ACTION_LOGOUT_AGENT_BY_ADMIN",
            "ACTION_FORCE_LOGOUT_AGENT_BY_ADMIN");

        if (isInForeground()) {
            // With nothing cached, show the blocking dialog and fetch both payloads; with a cached
            // group number only the details are fetched behind the spinner, since the list is
            // already on screen.
            if (mGroupNumber == null) {
                refreshData(true, false, true, true);
            } else {
                refreshData(false, true, false, true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterApiActions();
        // Stops the auto refresh loop while the activity is not visible.
        mHandler.removeCallbacks(mAutoRefreshRunnable);
    }

    /**
     * When both fetches are requested the details request is not sent here; getGroupnumber stores
     * the flag and handleResponse sends it after the group number reply. Example: (true, false,
     * true, true) shows dialog 0, sends ACTION_GET_GROUPNUMBER, then
     * ACTION_GET_GROUPNUMBER_DETAILS once that reply lands.
     */
    private void refreshData(boolean showDialog, boolean showProgressBar, boolean getGroupnumber,
        boolean getGroupnumberDetails) {

        if (showDialog) {
            mDialogTitle = getString(R.string.gr_get_groupnumber_details);
            mDialogMessage = R.string.gr_work_in_progress;
            super.showDialog(0);
        }

        if (showProgressBar) {
            setSupportProgressBarIndeterminateVisibility(true);
        }

        if (getGroupnumber) {
            getGroupnumber(getGroupnumberDetails);
        } else {
            if (getGroupnumberDetails) {
                getGroupnumberDetails();
            }
        }
    }

    /**
     * Synchronized so increments and decrements on the counter do not interleave.
     */
    private synchronized void incrementRequestCount() {
        mOngoingRequestCount++;
    }

    private synchronized void decrementRequestCount() {
        mOngoingRequestCount--;
    }

    /**
     * Whether the next ACTION_GET_GROUPNUMBER reply should chain a details request; each
     * getGroupnumber call overwrites it.
     */
    private boolean getGroupnumberDetails;

    /**
     * The counter is raised before the service starts so the matching decrement in a reply handler
     * always has something to balance.
     */
    private void getGroupnumber(boolean refreshDetails) {
        this.getGroupnumberDetails = refreshDetails;
        incrementRequestCount();
        OneApplication application = (OneApplication) getApplication();
        Intent i = new Intent(this, OneService.class);
        i.setAction("ACTION_GET_GROUPNUMBER");
        i.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        i.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        i.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        i.putExtra("INTENT_EXTRA_GROUP_ID", mGroupId);
        startService(i);
    }

    /**
     * Sends the same credentials and group id as getGroupnumber, under the details action.
     */
    private void getGroupnumberDetails() {
        incrementRequestCount();
        OneApplication application = (OneApplication) getApplication();
        Intent i = new Intent(this, OneService.class);
        i.setAction("ACTION_GET_GROUPNUMBER_DETAILS");
        i.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        i.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        i.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        i.putExtra("INTENT_EXTRA_GROUP_ID", mGroupId);
        startService(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.groupnumber_detail, menu);
        // refreshItem and refreshImageView come from ActivityBase; clicks on a custom action view
        // go to the view's own listener, so it needs its own handler to refresh.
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

    /**
     * Manual refresh always reloads everything behind the blocking dialog.
     */
    private void menuRefresh() {
        refreshData(true, false, true, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routed through onBackPressed so the refresh result is set on this path too.
                onBackPressed();
                break;
            case R.id.menu_help:
                startActivity(ManualDetailActivity.makeIntent(this, ManualEntry.GROUPNUMBER));
                break;
            case R.id.menu_refresh:
                menuRefresh();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void handleResponse(String action, Response response) throws Exception {
        // Decrement comes first so the zero check below sees the count without this reply.
        decrementRequestCount();

        if (mOngoingRequestCount == 0) {
            dismissActiveDialog();
            setSupportProgressBarIndeterminateVisibility(false);
        }

        // An empty agent list shows a dialog that closes the screen; nothing is stored or rendered
        // in that case.
        if ("ACTION_GET_GROUPNUMBER".equals(action)) {
            String json = response.getMessage();
            Gson gson = new Gson();
            GGroupNumberExtended groupNumber = gson.fromJson(json, GGroupNumberExtended.class);
            if (groupNumber.getAgents().isEmpty()) {
                createAndShowZeroAgentsDialog();
            } else {
                if (getGroupnumberDetails) {
                    // Sent before this reply is stored; the details reply arrives later, after
                    // mGroupNumber is set, which updateViews(GGroupNumberDetail) depends on.
                    getGroupnumberDetails();
                }
                updateViews(groupNumber);
                mGroupNumber = groupNumber;
                mAdapter.setGroupNumber(groupNumber);
            }
        } else if ("ACTION_GET_GROUPNUMBER_DETAILS".equals(action)) {
            String json = response.getMessage();
            Gson gson = new Gson();
            GGroupNumberDetail groupNumberDetails = gson.fromJson(json, GGroupNumberDetail.class);
            if (!mGroupNumberDetailAdded) {
                mDetailsLayout.setVisibility(View.VISIBLE);
                mGroupNumberDetailAdded = true;
            }
            updateViews(groupNumberDetails);
            mGroupNumberDetail = groupNumberDetails;
            // If the server's logged-in count differs from the list, only the group number is
            // refetched, with no details chained, so this cannot loop. Example: details report 3
            // logged in while the list shows 2, so the list reloads and the caller is told to
            // refresh.
            if (mGroupNumberDetail.getLoggedInAgentsCount() != mAdapter.getAgentsLoggedInCount()) {
                // Only refresh if login status for any agent has changed
                updatedLoginStatus = true;
                refreshData(true, false, true, false);
            }

        } else if ("ACTION_LOGIN_AGENT_BY_AGENT".equals(action)
            || "ACTION_LOGIN_AGENT_BY_ADMIN".equals(action)) {
            // Any login reply counts as a change for the caller; only SUCCESS marks row mPosition
            // logged in and raises the detail counter, whose returned object is rendered.
            updatedLoginStatus = true;
            GroupnumberUtils.LoginState loginState = GroupnumberUtils.parseLoginResponse(response.getMessage());
            switch (loginState) {
                case SUCCESS:
                    mAdapter.login(mPosition);
                    if (mGroupNumberDetail != null) {
                        updateViews(mGroupNumberDetail.incrementNumberOfLoggedInAgents());
                    }
                    break;
                case ERROR:
                    String errorMessage = GroupnumberUtils.extractErrorMessage(response
                        .getMessage());
                    createAndShowErrorDialog(errorMessage);
                    break;
                default:
                    break;
            }

        } else if ("ACTION_LOGOUT_AGENT_BY_AGENT".equals(action)
            || "ACTION_FORCE_LOGOUT_AGENT_BY_AGENT".equals(action)) {
            updatedLoginStatus = true;
            GroupnumberUtils.LogoutState logoutState = GroupnumberUtils.parseLogoutResponse(response.getMessage());
            switch (logoutState) {
                case SUCCESS:
                    mAdapter.logout(mPosition);
                    if (mGroupNumberDetail != null) {
                        updateViews(mGroupNumberDetail.decrementNumberOfLoggedInAgents());
                    }
                    break;
                case ERROR:
                    String errorMessage = GroupnumberUtils.extractErrorMessage(response
                        .getMessage());
                    createAndShowErrorDialog(errorMessage);
                    break;
                case LAST_AGENT:
                    createAndShowAgentLogoutConfirmationDialog();
                    break;
            }
        } else if ("ACTION_LOGOUT_AGENT_BY_ADMIN".equals(action)
            || "ACTION_FORCE_LOGOUT_AGENT_BY_ADMIN".equals(action)) {
            // Same handling as the agent branch, but LAST_AGENT shows the admin confirmation
            // naming the agent.
            updatedLoginStatus = true;
            GroupnumberUtils.LogoutState logoutState = GroupnumberUtils.parseLogoutResponse(response.getMessage());
            switch (logoutState) {
                case SUCCESS:
                    mAdapter.logout(mPosition);
                    if (mGroupNumberDetail != null) {
                        updateViews(mGroupNumberDetail.decrementNumberOfLoggedInAgents());
                    }
                    break;
                case ERROR:
                    String errorMessage = GroupnumberUtils.extractErrorMessage(response
                        .getMessage());
                    createAndShowErrorDialog(errorMessage);
                    break;
                case LAST_AGENT:
                    createAndShowAdminLogoutConfirmationDialog();
                    break;
            }
        }
    }

    /**
     * Renders title, name, admin marker and open state; the admin marker is only ever made visible
     * here, never hidden again.
     */
    private void updateViews(GGroupNumberExtended groupnumber) {
        setActionBarTitle(groupnumber.getName());
        mNameTextView.setText(String.format(getString(R.string.gr_name), groupnumber.getName()));
        GGroupNumberExtended.Role role = groupnumber.getRole();
        if (role == GGroupNumberExtended.Role.ADMIN || role == GGroupNumberExtended.Role.ADMIN_AND_AGENT) {
            mIsAdminTextView.setVisibility(View.VISIBLE);
        }
        mIsGroupNumberOpen = groupnumber.isOpen();
        mNoAgentsTextView.setText(String.format(
            getString(R.string.gr_no_agents_logged_in), groupnumber.getName()));
        // The no-agents notice shows only when the group is open and nobody is logged in, e.g.
        // open with 0 shows it, closed with 0 hides it.
        if (mIsGroupNumberOpen && groupnumber.getNumberOfLoggedInAgents() == 0) {
            mNoAgentsTextView.setVisibility(View.VISIBLE);
        } else {
            mNoAgentsTextView.setVisibility(View.GONE);
        }
        if (groupnumber.isOpen()) {
            mOpenTextView.setText(getString(R.string.gr_open));
        } else {
            mOpenTextView.setText(getString(R.string.gr_closed));
        }
    }

    /**
     * Needs mGroupNumber to be set, since the notice uses the details count together with the
     * group's open state.
     */
    private void updateViews(GGroupNumberDetail groupNumberDetail) {
        if (groupNumberDetail.getLoggedInAgentsCount() == 0 && mGroupNumber.isOpen()) {
            mNoAgentsTextView.setVisibility(View.VISIBLE);
        } else {
            mNoAgentsTextView.setVisibility(View.GONE);
        }
        mMainNumberTextView.setText(Utils.appendPlus(groupNumberDetail.getMainNumber()));
        if (groupNumberDetail.getSubNumbers().length() > 0) {
            mSubNumberLabelTextView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space in the layout when there are no
            // sub numbers.
            mSubNumberLabelTextView.setVisibility(View.INVISIBLE);
        }
        mSubNumberTextView.setText(groupNumberDetail.getSubNumbers());

        // The color span covers the first getLoggedInAgentsCountLength() characters, so it lands
        // on the number only while the format string begins with the logged-in count.
        SpannableString agentsLoggedInCountString = new SpannableString(String.format(
            getString(R.string.gr_logged_in_count),
            groupNumberDetail.getLoggedInAgentsCount(),
            groupNumberDetail.getAgentsCount()));
        agentsLoggedInCountString.setSpan(new ForegroundColorSpan(getResources().getColor(
            R.color.groupnumber_blue_text)), 0,
            groupNumberDetail.getLoggedInAgentsCountLength(), 0);
        mLoggedInAgentsCountTextView.setText(agentsLoggedInCountString, TextView.BufferType.SPANNABLE);

        // Colors the leading queued-calls count in the same way.
        SpannableString queuedCallsCountString = new SpannableString(String.format(
            getString(R.string.gr_queued_calls_count),
            groupNumberDetail.getQueuedCallsCount()));
        queuedCallsCountString.setSpan(new ForegroundColorSpan(getResources().getColor(
            R.color.groupnumber_blue_text)), 0,
            groupNumberDetail.getQueuedCallsCountLength(), 0);
        mQueuedCallsTextView.setText(queuedCallsCountString, TextView.BufferType.SPANNABLE);

        // The span here covers the first getQueueTimeCountInMinsLength() + 4 characters of the
        // formatted text.
        SpannableString queueTimeString = new SpannableString(String.format(
            getString(R.string.gr_queue_time),
            groupNumberDetail.getQueueTimeCountInMins()));
        queueTimeString
            .setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.groupnumber_blue_text)),
                0, groupNumberDetail.getQueueTimeCountInMinsLength() + 4, 0);
        mQueuedCallsTextView.setText(queuedCallsCountString, TextView.BufferType.SPANNABLE);
        mQueueTimeTextView.setText(queueTimeString);
    }

    @Override
    protected void onIoError(String action) {
        super.onIoError(action);
        // Base handling runs first, then the pending count drops so later replies can reach zero.
        decrementRequestCount();
    }

    @Override
    protected boolean onError(String action, ErrorResponse error) {
        decrementRequestCount();
        setSupportProgressBarIndeterminateVisibility(false);
        // Code 603 on a login marks the row logged in and shows the message mapped to 603 as a
        // toast instead of an error dialog.
        if ((action.equals("ACTION_LOGIN_AGENT_BY_AGENT")
            || action.equals("ACTION_LOGIN_AGENT_BY_ADMIN")) && error.getCode() == 603) {
            dismissActiveDialog();
            mAdapter.login(mPosition);
            updatedLoginStatus = true;
            toast(sErrorMessages.get(603));
        } else if ((action.equals("ACTION_LOGOUT_AGENT_BY_AGENT")
            || action.equals("ACTION_LOGOUT_AGENT_BY_ADMIN")) && error.getCode() == 606) {
            dismissActiveDialog();
            mAdapter.logout(mPosition);
            updatedLoginStatus = true;
            toast(sErrorMessages.get(606));
        } else if (action.equals("ACTION_GET_GROUPNUMBER")
            || action.equals("ACTION_GET_GROUPNUMBER_DETAILS")
            || action.equals("ACTION_LOGIN_AGENT_BY_AGENT")
            || action.equals("ACTION_LOGIN_AGENT_BY_ADMIN")
            || action.equals("ACTION_LOGOUT_AGENT_BY_AGENT")
            || action.equals("ACTION_LOGOUT_AGENT_BY_ADMIN")
            || action.equals("ACTION_FORCE_LOGOUT_AGENT_BY_AGENT")
            || action.equals("ACTION_FORCE_LOGOUT_AGENT_BY_ADMIN")) {
            // Stores the error for dialog 2 and shows it; unknown actions return false and are
            // left to other handling.
            dismissActiveDialog();
            setErrorResponse(error);
            showDialog(2);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 0 is cast to ProgressDialog; its title and message are refilled here because a
        // reused dialog would otherwise keep old text.
        if (id == 0) {
            ((ProgressDialog) dialog).setTitle(mDialogTitle);
            ((ProgressDialog) dialog).setMessage(getString(mDialogMessage));
        }
    }

    /**
     * Shows dialog 0 titled with the agent's name and sends the agent id with the group id.
     */
    private void loginAsAdmin(GGroupNumberExtended.Agent agent) {
        incrementRequestCount();
        mDialogTitle = String.format(getString(R.string.gr_login_groupnumber_admin),
            agent.getName());
        mDialogMessage = R.string.gr_work_in_progress;
        super.showDialog(0);

        OneApplication application = (OneApplication) getApplication();
        Intent intent = new Intent(this, OneService.class);
        intent.setAction("ACTION_LOGIN_AGENT_BY_ADMIN");
        intent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        intent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        intent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        intent.putExtra("INTENT_EXTRA_GROUP_ID", mGroupId);
        intent.putExtra("INTENT_EXTRA_AGENT_ID", agent.getId());
        startService(intent);
    }

    /**
     * Mirrors loginAsAdmin under the admin logout action; a LAST_AGENT reply leads to the admin
     * confirmation.
     */
    private void logoutAsAdmin(GGroupNumberExtended.Agent agent) {
        incrementRequestCount();
        mDialogTitle = String.format(getString(R.string.gr_logout_groupnumber_admin),
            agent.getName());
        mDialogMessage = R.string.gr_work_in_progress;
        super.showDialog(0);

        OneApplication application = (OneApplication) getApplication();
        Intent intent = new Intent(this, OneService.class);
        intent.setAction("ACTION_LOGOUT_AGENT_BY_ADMIN");
        intent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        intent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        intent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        intent.putExtra("INTENT_EXTRA_GROUP_ID", mGroupId);
        intent.putExtra("INTENT_EXTRA_AGENT_ID", agent.getId());
        startService(intent);
    }

    /**
     * Unlike the admin variant no agent id is sent; the title uses the group name, so mGroupNumber
     * must be set.
     */
    private void loginAsAgent() {
        incrementRequestCount();
        mDialogTitle = String.format(getString(R.string.gr_login_groupnumber),
            mGroupNumber.getName());
        mDialogMessage = R.string.gr_work_in_progress;
        super.showDialog(0);

        OneApplication application = (OneApplication) getApplication();
        Intent intent = new Intent(this, OneService.class);
        intent.setAction("ACTION_LOGIN_AGENT_BY_AGENT");
        intent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        intent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        intent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        intent.putExtra("INTENT_EXTRA_GROUP_ID", mGroupId);
        startService(intent);
    }

    /**
     * Mirrors loginAsAgent under the agent logout action; a LAST_AGENT reply leads to the agent
     * confirmation.
     */
    private void logoutAsAgent() {
        incrementRequestCount();
        mDialogTitle = String.format(getString(R.string.gr_logout_groupnumber),
            mGroupNumber.getName());
        mDialogMessage = R.string.gr_work_in_progress;
        super.showDialog(0);

        OneApplication application = (OneApplication) getApplication();
        Intent intent = new Intent(this, OneService.class);
        intent.setAction("ACTION_LOGOUT_AGENT_BY_AGENT");
        intent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        intent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        intent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        intent.putExtra("INTENT_EXTRA_GROUP_ID", mGroupId);
        startService(intent);
    }

    /**
     * The progress dialog is dismissed first; OK force-logs-out row mPosition, Cancel sends
     * nothing so the row keeps its state, and the dialog cannot be dismissed by Back.
     */
    private void createAndShowAgentLogoutConfirmationDialog() {
        dismissActiveDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(getString(R.string.gr_confirm_logout));
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                forceLogoutAsAgent((GGroupNumberExtended.Agent) mAdapter.getItem(mPosition));
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Same flow as the agent confirmation, with the message naming the agent on row mPosition.
     */
    private void createAndShowAdminLogoutConfirmationDialog() {
        dismissActiveDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(String.format(getString(R.string.gr_confirm_logout_admin),
            ((GGroupNumberExtended.Agent) mAdapter.getItem(mPosition)).getName()));
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                forceLogoutAsAdmin((GGroupNumberExtended.Agent) mAdapter.getItem(mPosition));
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Non-cancelable so the message must be acknowledged with OK.
     */
    private void createAndShowErrorDialog(String errorMessage) {
        dismissActiveDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(R.string.dialog_ok, null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * OK closes the screen, and the dialog cannot be dismissed any other way.
     */
    private void createAndShowZeroAgentsDialog() {
        dismissActiveDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(R.string.gr_no_agents_in_groupnumber);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GroupNumberDetail.this.finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * The force variant sends the agent id even for the user's own logout, taken from row
     * mPosition.
     */
    private void forceLogoutAsAgent(GGroupNumberExtended.Agent agent) {
        incrementRequestCount();
        mDialogTitle = String.format(getString(R.string.gr_logout_groupnumber),
            mGroupNumber.getName());
        mDialogMessage = R.string.gr_work_in_progress;
        super.showDialog(0);

        OneApplication application = (OneApplication) getApplication();
        Intent intent = new Intent(this, OneService.class);
        intent.setAction("ACTION_FORCE_LOGOUT_AGENT_BY_AGENT");
        intent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        intent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        intent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        intent.putExtra("INTENT_EXTRA_AGENT_ID", agent.getId());
        intent.putExtra("INTENT_EXTRA_GROUP_ID", mGroupId);
        startService(intent);
    }

    /**
     * Sends the force admin logout for the agent on row mPosition, with the same dialog title as a
     * plain admin logout.
     */
    private void forceLogoutAsAdmin(GGroupNumberExtended.Agent agent) {
        incrementRequestCount();
        mDialogTitle = String.format(getString(R.string.gr_logout_groupnumber_admin),
            agent.getName());
        mDialogMessage = R.string.gr_work_in_progress;
        super.showDialog(0);

        OneApplication application = (OneApplication) getApplication();
        Intent intent = new Intent(this, OneService.class);
        intent.setAction("ACTION_FORCE_LOGOUT_AGENT_BY_ADMIN");
        intent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
        intent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
        intent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());
        intent.putExtra("INTENT_EXTRA_AGENT_ID", agent.getId());
        intent.putExtra("INTENT_EXTRA_GROUP_ID", mGroupId);
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity; when nothing
        // changed no result is set here.
        if (updatedLoginStatus) {
            Intent intent = new Intent();
            intent.putExtra(GROUP_ID, mGroupId);
            setResult(RESULT_REFRESH_NEEDED, intent);
        }
        super.onBackPressed();
    }

    /**
     * Uses the application context and a long duration.
     */
    private void toast(String errorMessage) {
        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
    }
}
