/*
 * The status of the number and its profiles. The status is read from the stored One data, as the
 * home screen card shows it: the diversion status with the diversions that shape it (a tap opens
 * EditDiversion for that diversion), caller ID and call forwarding. The profiles are the rows of
 * the profiles table for the number. A tap on a profile sets it: ACTION_SET_PROFILE with its caller
 * ID and call forwarding (clearing the diversions first when the profile says so), then its quick
 * diversions and its relative diversions. Once every answer is in, the One data is loaded again so
 * the status shows what the server now holds. CreateProfile creates a profile or, with the row id
 * in "PROFILE", edits or deletes one; the list is read again on every resume.
 */
package se.talrimex.one.status;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import se.talrimex.one.ActivityBase;
import se.talrimex.one.EditDiversion;
import se.talrimex.one.OneApplication;
import se.talrimex.one.R;
import se.talrimex.one.analytics.AnalyticsEvent;
import se.talrimex.one.analytics.AnalyticsWrapper;
import se.talrimex.one.db.profiles.ProfileTable;
import se.talrimex.one.db.profiles.ProfileTables;
import se.talrimex.one.gson.GCFAccount;
import se.talrimex.one.gson.GCFSettings;
import se.talrimex.one.gson.GDiversion;
import se.talrimex.one.gson.GOne;
import se.talrimex.one.gson.GPresetDiversion;
import se.talrimex.one.gson.GProfile;
import se.talrimex.one.gson.GRelativeDiversion;
import se.talrimex.one.model.ServiceItem;
import se.talrimex.one.model.structs.DiversionStatus;
import se.talrimex.one.net.Response;
import se.talrimex.one.net.json.ErrorResponse;
import se.talrimex.one.profile.CreateProfile;
import se.talrimex.one.service.OneService;
import se.talrimex.one.utils.One;
import se.talrimex.one.views.DiversionViewCreator;

/**
 * Four actions are registered. handleResponse, onError and onIoError route the profile ones to a
 * shared countdown that ends in a single reload of the One data.
 */
public class EditStatus extends ActivityBase {

    /**
     * Request code for EditDiversion. Only a RESULT_OK answer with this code reloads the One data.
     */
    private static final int EDIT_DIVERSION = 1;

    /**
     * Read from storage in onCreate and replaced by each home screen data answer. It may be null,
     * and refreshStatus then leaves every status section empty.
     */
    private GOne mOne;

    private TextView mStatusText;
    private TextView mStatusEndText;
    private LinearLayout mStatusDiversionContainer;
    private View mCliStatusContainer;
    private TextView mCliStatusText;
    private View mForwardingStatusContainer;
    private TextView mForwardingStatusText;
    private LinearLayout mProfileContainer;

    /**
     * Answers still awaited for the profile being set, and whether any of them failed.
     */
    private int mPendingProfileRequests;
    private boolean mProfileFailed;

    /**
     * String resources that onPrepareDialog reads. They must be set before showDialog(0) is
     * called.
     */
    private int mDialogTitle;
    private int mDialogMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_status);
        setupActionBar(R.drawable.ic_actionbar_arrow, R.string.v2_actionbar_title_status);

        mStatusText = (TextView) findViewById(R.id.StatusText);
        mStatusEndText = (TextView) findViewById(R.id.StatusEndText);
        mStatusDiversionContainer = (LinearLayout) findViewById(R.id.StatusDiversionContainer);
        mCliStatusContainer = findViewById(R.id.CliStatusContainer);
        mCliStatusText = (TextView) findViewById(R.id.CliStatusText);
        mForwardingStatusContainer = findViewById(R.id.ForwardingStatusContainer);
        mForwardingStatusText = (TextView) findViewById(R.id.ForwardingStatusText);
        mProfileContainer = (LinearLayout) findViewById(R.id.ProfileContainer);

        Button createButton = (Button) findViewById(R.id.CreateProfileButton);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EditStatus.this, CreateProfile.class));
            }
        });

        // ACTION_SET_PROFILE and the two diversion actions are the profile requests counted in
        // onProfileRequestDone; ACTION_LOAD_HOMESCREEN_DATA redraws the status.
        registerForApiActions("ACTION_LOAD_HOMESCREEN_DATA",
                "ACTION_SET_PROFILE",
                "ACTION_SET_QUICK_DIVERSION",
                "ACTION_SET_CUSTOM_DIVERSION");

        // The status is drawn from stored data at once, without a request. It is only refreshed
        // from the server after a profile is set or a diversion is edited.
        mOne = One.createFromStorage(this);
        refreshStatus();

        AnalyticsWrapper.trackEvent(this, AnalyticsEvent.STATUS_VIEW, null);
        AnalyticsWrapper.trackEvent(this, AnalyticsEvent.PROFILES_VIEW, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CreateProfile saves or deletes in the table and finishes.
        refreshProfiles();
    }

    /**
     * The status as the home screen card shows it, with one row for each diversion that shapes it.
     */
    private void refreshStatus() {
        // Rows from the previous pass are removed and the optional sections hidden first, so a
        // redraw after a reload never doubles rows or keeps a section the new data no longer has.
        mStatusDiversionContainer.removeAllViews();
        mCliStatusContainer.setVisibility(View.GONE);
        mForwardingStatusContainer.setVisibility(View.GONE);
        if (mOne == null) {
            return;
        }

        DiversionStatus diversionStatus = mOne.getDiversionStatus(this);
        if (diversionStatus != null) {
            mStatusText.setText(diversionStatus.reason);
            mStatusText.setTextColor(ContextCompat.getColor(this, R.color.telenor_orange));
            mStatusEndText.setText(diversionStatus.endTimeString);
            mStatusEndText.setVisibility(View.VISIBLE);
        } else {
            mStatusText.setText(R.string.status_available);
            mStatusText.setTextColor(ContextCompat.getColor(this, R.color.emerald));
            mStatusEndText.setVisibility(View.GONE);
        }

        for (final GDiversion d : mOne.getStatusInfluencingDiversions()) {
            View v;
            // An active diversion shows only its end time. One that has yet to start also shows
            // its start time.
            if (d.isActive) {
                v = DiversionViewCreator.createDiversionView(this, d.reason.label, d.getEndTime(), d.destination.label);
            } else {
                v = DiversionViewCreator.createFutureDiversionView(this, d.reason.label, d.getStartTime(), d.getEndTime(),
                        d.destination.label);
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(EditStatus.this, EditDiversion.class);
                    i.putExtra("EXTRA_DIVERSION_ID", String.valueOf(d.id));
                    startActivityForResult(i, EDIT_DIVERSION);
                }
            });
            mStatusDiversionContainer.addView(v, DiversionViewCreator.getLayoutParamsEditStatus());
        }

        // Caller ID is shown only when the service is enabled and a setting exists.
        if (mOne.isServiceEnabled(ServiceItem.EXTENDED_CLI) && mOne.getCliSetting() != null) {
            mCliStatusText.setText(mOne.getCliSetting().toStatusLine(this));
            mCliStatusContainer.setVisibility(View.VISIBLE);
        }

        if (mOne.isServiceEnabled(ServiceItem.CALL_FORWARD) && mOne.getCallForwardingSettings() != null
                && mOne.getCallForwardingSettings().getAccounts() != null) {
            StringBuilder sb = new StringBuilder();
            // Accounts whose status line is null are skipped, and the rest are joined with
            // newlines. For example, the lines "A", null and "B" give "A\nB". The section stays
            // hidden when no account gives a line.
            for (GCFAccount account : mOne.getCallForwardingSettings().getAccounts()) {
                String line = account.getStatusLine(this);
                if (line != null) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(line);
                }
            }
            if (sb.length() > 0) {
                mForwardingStatusText.setText(sb.toString());
                mForwardingStatusContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One row for each profile of the number: a tap sets it, Edit opens it in CreateProfile.
     */
    private void refreshProfiles() {
        mProfileContainer.removeAllViews();
        // Each row keeps its own row id, so a tap loads the profile from the table at the moment
        // of the tap instead of using data read now.
        Cursor cursor = ProfileTables.getCursor(this);
        int idColumn = cursor.getColumnIndex("_id");
        int nameColumn = cursor.getColumnIndex(ProfileTable.ProfileCol.NAME.getName());
        while (cursor.moveToNext()) {
            final long rowId = cursor.getLong(idColumn);
            View row = View.inflate(this, R.layout.edit_status_profile_item, null);
            ((TextView) row.findViewById(R.id.ProfileName)).setText(cursor.getString(nameColumn));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setProfile(GProfile.load(EditStatus.this, rowId));
                }
            });
            row.findViewById(R.id.EditProfileButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(EditStatus.this, CreateProfile.class);
                    i.putExtra(CreateProfile.INTENT_EXTRA_PROFILE, rowId);
                    startActivity(i);
                }
            });
            mProfileContainer.addView(row, DiversionViewCreator.getLayoutParamsEditStatus());
        }
        // The cursor is closed only after every row has been built, because the names are read
        // from it inside the loop.
        cursor.close();
    }

    /**
     * Builds the same three credential extras as OneService's own helper, reading them from the
     * application each time it is called.
     */
    private Intent createServiceIntent(String action) {
        OneApplication app = (OneApplication) getApplication();
        Intent i = new Intent(this, OneService.class);
        i.setAction(action);
        i.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
        i.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
        i.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
        return i;
    }

    /**
     * Caller ID and call forwarding go in one ACTION_SET_PROFILE, which also clears the diversions
     * when the profile says so; the service runs the diversion requests after it, in order.
     */
    private void setProfile(GProfile profile) {
        // When the profile has neither caller ID nor call forwarding, an empty object is sent.
        JSONObject data = new JSONObject();
        try {
            if (profile.cliSettings != null) {
                // The settings are serialized by Gson and parsed again, so they nest in data as a
                // JSON object and not as a quoted string.
                data.put("extendedCLI", new JSONObject(new Gson().toJson(profile.cliSettings)));
            }
            GCFSettings callForwarding = profile.callForwarding;
            if (callForwarding != null && callForwarding.getAccounts() != null) {
                JSONArray numberArray = new JSONArray();
                for (GCFAccount account : callForwarding.getAccounts()) {
                    numberArray.put(account.toParam(null));
                }
                JSONObject root = new JSONObject();
                root.put("callforwardinfos", numberArray);
                data.put("callforward", root);
            }
        } catch (JSONException e) {
            // A JSON error is only printed. The request still goes out with whatever was put into
            // data before the failure.
            e.printStackTrace();
        }

        mDialogTitle = R.string.dialog_set_profile_title;
        mDialogMessage = R.string.dialog_set_profile_message;
        showDialog(0);
        // Both are reset before the first startProfileRequest, because every call to it adds one
        // to the count.
        mProfileFailed = false;
        mPendingProfileRequests = 0;

        Intent intent = createServiceIntent("ACTION_SET_PROFILE");
        intent.putExtra("INTENT_EXTRA_POST_DATA", data.toString());
        intent.putExtra("INTENT_EXTRA_CLEAR_DIVERSION", profile.clearDiversions);
        startProfileRequest(intent);

        // For example, a profile with two quick diversions and one relative diversion starts four
        // requests in all, so the reload waits for four answers.
        if (profile.mPresets != null) {
            for (GPresetDiversion preset : profile.mPresets) {
                Intent i = createServiceIntent("ACTION_SET_QUICK_DIVERSION");
                i.putExtra("INTENT_EXTRA_ID", preset.id);
                startProfileRequest(i);
            }
        }
        if (profile.mRelativeDiversions != null) {
            for (GRelativeDiversion diversion : profile.mRelativeDiversions) {
                Intent i = createServiceIntent("ACTION_SET_CUSTOM_DIVERSION");
                i.putExtra("INTENT_EXTRA_POST_DATA", diversion.toParameter());
                startProfileRequest(i);
            }
        }

        AnalyticsWrapper.trackEvent(this, AnalyticsEvent.PROFILE_SET, null);
    }

    private void startProfileRequest(Intent intent) {
        // The count goes up before the service is started, so the request is already counted when
        // its answer arrives.
        mPendingProfileRequests++;
        startService(intent);
    }

    /**
     * Counts one answer of the profile being set; after the last one the One data is loaded again.
     */
    private void onProfileRequestDone(boolean failed) {
        // A single failure marks the whole profile as failed.
        mProfileFailed |= failed;
        mPendingProfileRequests--;
        // The reload happens whether or not a request failed. Only dismissing the dialog and
        // showing the toast depend on success.
        if (mPendingProfileRequests == 0) {
            GOne.invalidate("ACTION_SET_PROFILE");
            if (!mProfileFailed) {
                dismissActiveDialog();
                Toast.makeText(this, R.string.es_profile_set_toast, Toast.LENGTH_SHORT).show();
            }
            loadOne();
        }
    }

    /**
     * These are exactly the three actions that setProfile sends, so their answers, good or bad,
     * are counted.
     */
    private boolean isProfileAction(String action) {
        return "ACTION_SET_PROFILE".equals(action) || "ACTION_SET_QUICK_DIVERSION".equals(action)
                || "ACTION_SET_CUSTOM_DIVERSION".equals(action);
    }

    private void loadOne() {
        startService(OneService.createIntentLoadHomescreenData(this, getOneApplication()));
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 0) {
            // Dialog 0 is cast to a ProgressDialog. Its title and message come from the two fields
            // set just before showDialog.
            ProgressDialog pd = (ProgressDialog) dialog;
            pd.setTitle(mDialogTitle);
            pd.setMessage(getString(mDialogMessage));
        }
    }

    @Override
    protected void handleResponse(String action, Response response) throws Exception {
        if ("ACTION_LOAD_HOMESCREEN_DATA".equals(action)) {
            // The answer is parsed, saved so the next onCreate starts from it, and then drawn.
            mOne = new Gson().fromJson(response.getMessage(), GOne.class);
            One.saveToStorage(this, mOne);
            refreshStatus();
        } else if (isProfileAction(action)) {
            onProfileRequestDone(false);
        }
    }

    @Override
    protected boolean onError(String action, ErrorResponse error) {
        if (isProfileAction(action)) {
            // A failed answer still counts down, so the reload still happens after the last
            // answer.
            onProfileRequestDone(true);
        }
        return false;
    }

    @Override
    protected void onIoError(String action) {
        // The base handling runs first. A profile request that ended in an IO error is then
        // counted as failed.
        super.onIoError(action);
        if (isProfileAction(action)) {
            onProfileRequestDone(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from EditDiversion triggers a reload, so a cancelled edit leaves the
        // status as it was.
        if (requestCode == EDIT_DIVERSION && resultCode == RESULT_OK) {
            loadOne();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow in the action bar finishes this screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
