/*
 * The diversions of the number: the current and coming diversions of the diversion model, a quick
 * diversion chosen among the model's presets (QuickDiversionManager), a new custom diversion built
 * in the inline form (ConfigDiversionsManager), and clearing the active ones. A tap on a diversion
 * opens EditDiversion with the diversion and the model; its result carries the new model. Every
 * change made here is followed by a new ACTION_GET_DIVERSIONS, so the list shows what the server
 * holds.
 */
package se.talrimex.one;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import se.talrimex.one.analytics.AnalyticsEvent;
import se.talrimex.one.analytics.AnalyticsWrapper;
import se.talrimex.one.gson.GDiversion;
import se.talrimex.one.gson.GDiversionDataModel;
import se.talrimex.one.gson.GOne;
import se.talrimex.one.helpers.ConfigDiversionsManager;
import se.talrimex.one.helpers.QuickDiversionManager;
import se.talrimex.one.net.Response;
import se.talrimex.one.service.OneService;
import se.talrimex.one.utils.FontUtils;
import se.talrimex.one.views.DiversionViewCreator;

public class DiversionActivity extends ActivityBase implements QuickDiversionManager.OnQuickDiversionSelectedListener,
        ConfigDiversionsManager.OnCommitCustomDiversionListener {

    private static final int EDIT_DIVERSION = 1;

    private GDiversionDataModel mModel;

    private LinearLayout mDiversionContainer;
    private TextView mNoDiversionsText;
    private Button mClearButton;
    private QuickDiversionManager mQuickDiversionManager;
    private ConfigDiversionsManager mConfigDiversionsManager;

    /**
     * String resource ids read by onPrepareDialog; every request sets both before showDialog(0).
     */
    private int mDialogTitle;
    private int mDialogMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diversion);
        setupActionBar(R.drawable.ic_actionbar_arrow, R.string.v2_actionbar_title_diversions);

        mDiversionContainer = (LinearLayout) findViewById(R.id.DiversionContainer);
        mNoDiversionsText = (TextView) findViewById(R.id.NoDiversionsText);
        mClearButton = (Button) findViewById(R.id.ClearDiversionsButton);
        mClearButton.setTypeface(FontUtils.loadFont(FontUtils.Font.LIGHT, getAssets()));
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteActiveDiversions();
            }
        });

        mQuickDiversionManager = new QuickDiversionManager(findViewById(R.id.QuickDiversionContainer), this);
        // Both forms stay hidden until the model has been loaded.
        mQuickDiversionManager.refresh(null);
        mConfigDiversionsManager = new ConfigDiversionsManager(this, findViewById(R.id.CustomDiversionContainer), null, this);

        registerForApiActions("ACTION_GET_DIVERSIONS",
                "ACTION_SET_QUICK_DIVERSION",
                "ACTION_SET_CUSTOM_DIVERSION",
                "ACTION_DELETE_ACTIVE_DIVERSIONS");
        getDiversions();

        AnalyticsWrapper.trackEvent(this, AnalyticsEvent.DIVERSION_VIEW.appendOrigin(getActivityOrigin().getValue()), null);
    }

    private Intent createServiceIntent(String action) {
        OneApplication app = (OneApplication) getApplication();
        Intent i = new Intent(this, OneService.class);
        i.setAction(action);
        i.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
        i.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
        i.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
        return i;
    }

    private void getDiversions() {
        mDialogTitle = R.string.dialog_diversion_title;
        mDialogMessage = R.string.dialog_diversion_message;
        showDialog(0);
        startService(createServiceIntent("ACTION_GET_DIVERSIONS"));
    }

    @Override
    public void onQuickDiversionSelected(String id, String label) {
        mDialogTitle = R.string.dialog_diversion_title;
        mDialogMessage = R.string.dialog_set_diversion_message;
        showDialog(0);

        Intent i = createServiceIntent("ACTION_SET_QUICK_DIVERSION");
        i.putExtra("INTENT_EXTRA_ID", id);
        startService(i);

        AnalyticsWrapper.trackEvent(this, AnalyticsEvent.DIVERSION_CREATE_PRESET, null);
    }

    @Override
    public void onCommitNewDiversion(String json) {
        mDialogTitle = R.string.dialog_diversion_title;
        mDialogMessage = R.string.dialog_set_diversion_message;
        showDialog(0);

        Intent i = createServiceIntent("ACTION_SET_CUSTOM_DIVERSION");
        i.putExtra("INTENT_EXTRA_POST_DATA", json);
        startService(i);

        AnalyticsWrapper.trackEvent(this, AnalyticsEvent.DIVERSION_CREATE_USER_DEFINED, null);
    }

    private void deleteActiveDiversions() {
        mDialogTitle = R.string.dialog_delete_diversion_title;
        mDialogMessage = R.string.dialog_clear_diversions_message;
        showDialog(0);
        startService(createServiceIntent("ACTION_DELETE_ACTIVE_DIVERSIONS"));
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 0) {
            ProgressDialog pd = (ProgressDialog) dialog;
            pd.setTitle(mDialogTitle);
            pd.setMessage(getString(mDialogMessage));
        }
    }

    @Override
    protected void handleResponse(String action, Response response) throws Exception {
        if ("ACTION_GET_DIVERSIONS".equals(action)) {
            mModel = new Gson().fromJson(response.getMessage(), GDiversionDataModel.class);
            dismissActiveDialog();
            refresh();
        } else {
            // A quick or custom diversion was set, or the active ones were cleared.
            GOne.invalidate(action);
            if ("ACTION_SET_CUSTOM_DIVERSION".equals(action)) {
                mConfigDiversionsManager.hideDetailedSettings(this);
            }
            Toast.makeText(this, "ACTION_DELETE_ACTIVE_DIVERSIONS".equals(action)
                    ? R.string.d_diversions_cleared_toast : R.string.d_diversion_set_toast, Toast.LENGTH_SHORT).show();
            dismissActiveDialog();
            getDiversions();
        }
    }

    /**
     * Shows the model: the active diversions, then the coming ones, each opening EditDiversion.
     */
    private void refresh() {
        mDiversionContainer.removeAllViews();
        ArrayList<GDiversion> active = mModel.getActiveDiversions();
        ArrayList<GDiversion> future = mModel.getFutureDiversions();
        for (GDiversion d : active) {
            View v = DiversionViewCreator.createDiversionView(this, d.reason.label, d.getEndTime(), d.destination.label);
            addDiversionView(v, d);
        }
        for (GDiversion d : future) {
            View v = DiversionViewCreator.createFutureDiversionView(this, d.reason.label, d.getStartTime(), d.getEndTime(),
                    d.destination.label);
            addDiversionView(v, d);
        }
        mNoDiversionsText.setVisibility(active.isEmpty() && future.isEmpty() ? View.VISIBLE : View.GONE);
        mClearButton.setVisibility(active.isEmpty() ? View.GONE : View.VISIBLE);

        mQuickDiversionManager.refresh(mModel.getQuickDiversions());
        mConfigDiversionsManager.show(this, mModel);
    }

    private void addDiversionView(View v, final GDiversion diversion) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = new Gson();
                Intent i = new Intent(DiversionActivity.this, EditDiversion.class);
                i.putExtra("EXTRA_DIVERSION", gson.toJson(diversion));
                i.putExtra("EXTRA_DIVERSION_MODEL", gson.toJson(mModel));
                startActivityForResult(i, EDIT_DIVERSION);
            }
        });
        mDiversionContainer.addView(v, DiversionViewCreator.getBottomMargin());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_DIVERSION && resultCode == RESULT_OK && data != null) {
            String modelJson = data.getStringExtra("EXTRA_DIVERSION_MODEL");
            if (modelJson != null) {
                mModel = new Gson().fromJson(modelJson, GDiversionDataModel.class);
                refresh();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
