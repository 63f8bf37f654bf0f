/*
 * Shows the call-forwarding settings for each of the user's numbers and lets the user edit them.
 * It then either returns them to the calling activity as JSON (create mode) or sends them to
 * OneService to be saved. The model comes from the intent's JSON extra or from an
 * ACTION_LOAD_CALL_FORWARD_SETTINGS response. refresh() fills the number spinner from it, and each
 * spinner selection rebuilds the setting views through refreshAvailableSettings(). mModel is
 * shared by all of these steps and stays null until data arrives. mDialogTitle and mDialogMessage
 * must be set before showDialog(0), because onPrepareDialog reads them.
 */
package se.talrimex.one.callforwarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.talrimex.one.ActivityBase;
import se.talrimex.one.OneApplication;
import se.talrimex.one.R;
import se.talrimex.one.analytics.AnalyticsEvent;
import se.talrimex.one.analytics.AnalyticsWrapper;
import se.talrimex.one.gson.GCFAccount;
import se.talrimex.one.gson.GCFAccountSetting;
import se.talrimex.one.gson.GCFSettings;
import se.talrimex.one.gson.GOne;
import se.talrimex.one.manual.ManualDetailActivity;
import se.talrimex.one.manual.ManualEntry;
import se.talrimex.one.net.Response;
import se.talrimex.one.net.json.ErrorResponse;
import se.talrimex.one.service.OneService;
import se.talrimex.one.utils.FontUtils;

public class CallForward extends ActivityBase {
    /**
     * Callforwarding start mode, create entry.
     */
    public static final String INTENT_EXTRA_START_MODE_CREATE = "CREATE";
    /**
     * Number to preselect in the number spinner.
     */
    public static final String INTENT_EXTRA_START_SELECTED_NUMBER = "NBR";
    /**
     * Callforwarding data, as JSON string.
     */
    public static final String INTENT_EXTRA_JSON = "DATA";

    /**
     * Dialog title.
     */
    private int mDialogTitle;

    /**
     * Dialog message.
     */
    private int mDialogMessage;

    /**
     * Callforwarding MSISDN spinner.
     */
    private Spinner mISDNSpinner;

    /**
     * Callforwarding settings container.
     */
    private LinearLayout mSettingsContainer;

    /**
     * Indicator if in create mode, where the settings are returned to the caller instead of saved.
     */
    private boolean mIsCreateMode;

    /**
     * Number to preselect in the number spinner.
     */
    private String mSelectedNumber;

    /**
     * Save changes button.
     */
    private Button mSaveButton;

    /**
     * Model class for callforwarding.
     */
    private GCFSettings mModel;

    /**
     * Checkbox determining should the settings be applied to both numbers.
     */
    private CheckBox mBothCheckBox;

    /**
     * The number selection title container.
     */
    private View mTitleContainer;

    String test = "{\"maxNumberOfRingTones\":\"8\",\"minNumberOfRingTones\":\"3\",\"callforwardinfos\":[{\"number\":\"46701740605\",\"settings\":[{\"forwardMode\":\"EUROVOICE\",\"otherMsisdn\":null,\"numberOfRingTones\":null,\"type\":\"BUSY\"}, {\"forwardMode\":\"INACTIVE\",\"otherMsisdn\":null,\"numberOfRingTones\":null, \"type\":\"UNCONDITIONAL\"}, { \"forwardMode\":\"MSISDN\", \"otherMsisdn\":\"46701740606\",\"numberOfRingTones\":\"3\",\"type\":\"NO_ANSWER\"},{\"forwardMode\":\"INACTIVE\", \"otherMsisdn\":null,\"numberOfRingTones\":null,\"type\":\"NOT_REACHABLE\"}]},{\"number\":\"123456789\",\"settings\":[{\"forwardMode\":\"EUROVOICE\",\"otherMsisdn\":null,\"numberOfRingTones\":null,\"type\":\"BUSY\"},{\"forwardMode\":\"INACTIVE\",\"otherMsisdn\":null,\"numberOfRingTones\":null,\"type\":\"UNCONDITIONAL\"},{\"forwardMode\":\"MSISDN\",\"otherMsisdn\":\"987654321\",\"numberOfRingTones\":\"3\",\"type\":\"NO_ANSWER\"},{\"forwardMode\":\"INACTIVE\",\"otherMsisdn\":null,\"numberOfRingTones\":null,\"type\":\"NOT_REACHABLE\"}]}]}";

    /**
     * Wires up the views and picks the mode, then shows the model at once if the intent carried
     * one, or else requests it from the service.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_forward);

        setupActionBar(R.drawable.ic_actionbar_arrow, R.string.v2_actionbar_title_callforwarding);

        Typeface regular = FontUtils.loadFont(FontUtils.Font.REGULAR, getAssets());

        TextView title = (TextView)findViewById(R.id.ForwardingTitle);
        title.setTypeface(regular);

        TextView number = (TextView)findViewById(R.id.NumberTitle);

        Intent intent = getIntent();
        // Create mode depends only on whether the extra is present; its value is never read.
        mIsCreateMode = intent.getStringExtra(INTENT_EXTRA_START_MODE_CREATE) != null;
        String json = intent.getStringExtra(INTENT_EXTRA_JSON);
        mSelectedNumber = intent.getStringExtra(INTENT_EXTRA_START_SELECTED_NUMBER);
        if (json != null){
            // When JSON is supplied, the model is ready here, so the check further down calls
            // refresh() and skips the network load.
            mModel = new Gson().fromJson(json, GCFSettings.class);
        }

        // Any way of leaving before a save (back, home, finish from the error dialog) reports
        // RESULT_CANCELED. Only handleResponse or the create-mode save path replaces it with
        // RESULT_OK.
        setResult(Activity.RESULT_CANCELED);

        mBothCheckBox = (CheckBox)findViewById(R.id.BothCheckbox);

        // Add 10dp of extra left padding to the checkbox.
        final float scale = getResources().getDisplayMetrics().density;
        // Converts 10dp to pixels, and the +0.5 rounds to the nearest pixel before the int cast
        // truncates. For example, density 1.5 gives 15.5 → 15 px, and density 2.0 gives 20.5 → 20
        // px.
        int extraPadding = (int)(10 * scale + 0.5f);
        mBothCheckBox.setPadding(mBothCheckBox.getPaddingLeft() + extraPadding,
                mBothCheckBox.getPaddingTop(), mBothCheckBox.getPaddingRight(),
                mBothCheckBox.getPaddingBottom());


        mSaveButton = (Button)findViewById(R.id.SaveChangesButton);
        mSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks before the model has loaded are ignored.
                if (mModel != null){
                    // The spinner position is used directly as an index into getAccounts(). This
                    // relies on getAccountNumberList(), which feeds the spinner, listing numbers
                    // in the same order as the accounts.
                    GCFAccount account = mModel.getAccounts()
                            .get(mISDNSpinner.getSelectedItemPosition());

                    if (mIsCreateMode){
                        // "Both" copies the selected account's settings onto every number in the
                        // model, building one GCFAccount per number from the selected one.
                        if (mBothCheckBox.isChecked()){
                            ArrayList<String> list = mModel.getAccountNumberList();
                            ArrayList<GCFAccount> accounts = new ArrayList<GCFAccount>();
                            Log.w("Telenor One", "Creating both accounts from: " + account);
                            for (String a : list){
                                accounts.add(new GCFAccount(account, a));
                            }
                            // The constructor takes the minimum ring tones first and the maximum
                            // second, matching the model's own getters.
                            GCFSettings settings = new GCFSettings(mModel.getMinRingtones(),
                                    mModel.getMaxRingtones(), accounts);
                            String createJson = new Gson().toJson(settings);
                            Intent data = new Intent();
                            // The caller reads the settings JSON back from this extra key.
                            data.putExtra("android.intent.extra.TEMPLATE", createJson);
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }
                        else {
                            // Without "both", the whole model is returned, with all accounts and
                            // not only the selected one. Edits to the shown account reach it
                            // through the setting views built from the model's own objects.
                            String createJson = new Gson().toJson(mModel);
                            Intent data = new Intent();
                            data.putExtra("android.intent.extra.TEMPLATE", createJson);
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }
                    }
                    else {
                        // Edit mode sends only the accounts being changed: either the selected one
                        // alone or a copy for every number.
                        ArrayList<GCFAccount> accounts = new ArrayList<GCFAccount>();
                        if (mBothCheckBox.isChecked()){
                            ArrayList<String> list = mModel.getAccountNumberList();
                            for (String a : list){
                                accounts.add(new GCFAccount(account, a));
                            }
                            saveCallForwardingSettings(accounts);
                        }
                        else {
                            accounts.add(account);
                            saveCallForwardingSettings(accounts);
                        }
                    }
                }
            }
        });

        mSettingsContainer = (LinearLayout)findViewById(R.id.SettingsContainer);
        mTitleContainer = findViewById(R.id.NumberSelectionContainer);
        mISDNSpinner = (Spinner)findViewById(R.id.MSISDNSpinner);
        // Every selection change, including the initial selection after an adapter is set,
        // rebuilds the setting rows for the chosen number.
        mISDNSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refreshAvailableSettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Both service actions this screen starts are registered here, before the load request
        // below is sent.
        registerForApiActions("ACTION_LOAD_CALL_FORWARD_SETTINGS", "ACTION_SET_PROFILE");
        if (mModel == null){
            loadCallForwardingSettings();
        }
        else {
            refresh();
        }

        AnalyticsWrapper.trackEvent(
                this,
                AnalyticsEvent.CALL_FORWARDING_VIEW.appendOrigin(getActivityOrigin().getValue()),
                null);
    }

    /**
     * Do the save changes call to server.
     */
    private void saveCallForwardingSettings(ArrayList<GCFAccount> accounts){
        // Builds {"callforward":{"callforwardinfos":[...]}} with one entry per account from
        // toParam(null). A null or empty list leaves "callforward" as an empty object. Any
        // JSONException is raised while the JSON is built, which happens before the dialog and
        // service call, so a failure only logs and sends nothing.
        try {
            JSONObject query = new JSONObject();

            JSONObject root = new JSONObject();
            if (accounts != null && accounts.size() > 0){
                JSONArray numberArray = new JSONArray();
                for (GCFAccount account : accounts){
                    numberArray.put(account.toParam(null));
                }
                root.put("callforwardinfos", numberArray);
            }
            query.put("callforward", root);

            // These fields must be set before showDialog(0), since the same dialog id serves
            // loading and saving and onPrepareDialog takes its text from them.
            mDialogTitle = R.string.dialog_saving_cf_title;
            mDialogMessage = R.string.dialog_saving_cf_message;
            showDialog(0);

            OneApplication app = (OneApplication)getApplication();
            Intent intent = new Intent(this, OneService.class);
            intent.setAction("ACTION_SET_PROFILE");
            // Credentials and account come from the application object each time, so the request
            // uses whatever account is currently active.
            intent.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
            intent.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
            intent.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
            intent.putExtra("INTENT_EXTRA_POST_DATA", query.toString());
            intent.putExtra("INTENT_EXTRA_CLEAR_DIVERSION", false);
            startService(intent);

            // The edit event is tracked when the request is sent, not when the server confirms it.
            AnalyticsWrapper.trackEvent(
                    this,
                    AnalyticsEvent.CALL_FORWARDING_EDIT.appendOrigin(getActivityOrigin().getValue()),
                    null);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog){
        // Dialog 0 is reused, so its title and message are refreshed on every show. The cast means
        // whatever creates dialog 0 must produce a ProgressDialog.
        super.onPrepareDialog(id, dialog);
        switch (id){
        case 0:
            ProgressDialog progressDlg = (ProgressDialog)dialog;
            progressDlg.setTitle(mDialogTitle);
            progressDlg.setMessage(getString(mDialogMessage));
            break;
        }
    }

    /**
     * Load the settings from server.
     */
    private void loadCallForwardingSettings(){
        // The same progress dialog as saving is used, with loading text. It is dismissed in
        // handleResponse or onError.
        mDialogTitle = R.string.dialog_loading_cf_title;
        mDialogMessage = R.string.dialog_loading_cf_message;
        showDialog(0);

        OneApplication app = (OneApplication)getApplication();
        Intent intent = new Intent(this, OneService.class);
        intent.setAction("ACTION_LOAD_CALL_FORWARD_SETTINGS");
        intent.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
        intent.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
        // Unlike the save request, no post data is attached; the service is asked only to fetch.
        intent.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());

        startService(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.callforwarding, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen and help opens the call-forwarding manual page. Every item,
        // handled or not, still goes through the superclass.
        switch(item.getItemId()) {
        case android.R.id.home:
            finish();
            break;

        case R.id.menu_help:
            startActivity(ManualDetailActivity.makeIntent(this, ManualEntry.CALLFORWARDING));
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean onError(String action, ErrorResponse error){
        // Only load failures are handled here; save failures return false and are left to the base
        // class.
        boolean handled = false;

        if ("ACTION_LOAD_CALL_FORWARD_SETTINGS".equals(action)){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_failed_cf_title);
            // The base message is followed by whatever getExtraErrorCode() adds for this error.
            builder.setMessage(getString(R.string.dialog_failed_cf_message) + getExtraErrorCode());
            builder.setNegativeButton(R.string.dialog_ok, new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Without a model nothing can be shown, so acknowledging the error closes the
                    // screen. setCancelable(false) makes this button the only way out.
                    finish();
                }
            });
            builder.setCancelable(false);
            // The progress dialog is removed before the alert appears, so the two never overlap.
            dismissActiveDialog();
            AlertDialog dialog = builder.create();
            dialog.show();
            handled = true;
        }
        return handled;
    }

    @Override
    protected void handleResponse(String action, Response response) throws Exception{
        if ("ACTION_LOAD_CALL_FORWARD_SETTINGS".equals(action)){
            // The response replaces the model outright, so any unsaved edits from an earlier model
            // are discarded.
            mModel = new Gson().fromJson(response.getMessage(), GCFSettings.class);
            Log.e("Telenor One", "CFModel " + mModel);
            dismissActiveDialog();
            refresh();
        }
        else if ("ACTION_SET_PROFILE".equals(action)){
            // Invalidate GOne to get updated values.
            GOne.invalidate("ACTION_SET_PROFILE");
            dismissActiveDialog();
            // The screen stays open after a save, but the caller will now see RESULT_OK even if
            // the user leaves with back.
            setResult(RESULT_OK);
            Toast.makeText(this, R.string.cf_setting_saved_toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refresh the UI with new data.
     */
    private void refresh(){
        // Assumes mModel is non-null; it is only called after the model has been parsed.
        Log.e("Telenor One", "REFRESHING!");

        ArrayList<String> list = mModel.getAccountNumberList();
        // The "both" option only makes sense with at least two numbers.
        if (list.size() > 1){
            mBothCheckBox.setVisibility(View.VISIBLE);
        }
        else {
            // Only one number, so the settings cannot be applied to both.
            mBothCheckBox.setChecked(false);
            mBothCheckBox.setVisibility(View.GONE);
        }

        MISDNAdapter adapter = new MISDNAdapter(list);
        mISDNSpinner.setAdapter(adapter);
        // indexOf gives -1 when mSelectedNumber is null or not among the numbers. Otherwise the
        // spinner starts on the requested number, and the resulting selection event draws its
        // settings.
        mISDNSpinner.setSelection(list.indexOf(mSelectedNumber));
        // The title container becomes visible only now, once there are numbers to choose from.
        mTitleContainer.setVisibility(View.VISIBLE); // Make sure we see the number selector title.
    }

    /**
     * Selected number has changed.
     */
    private void refreshAvailableSettings(){
        GCFAccount account = mModel.getAccounts().get(mISDNSpinner.getSelectedItemPosition());
        // Old rows are cleared first so that switching numbers replaces the settings instead of
        // stacking them.
        mSettingsContainer.removeAllViews();
        List<GCFAccountSetting> settings = account.getSettings();
        for (final GCFAccountSetting s : settings){
            // Each setting builds its own row and is given the model's ring-tone limits for its
            // range.
            View settingView = s.toView(this, mModel.getMinRingtones(), mModel.getMaxRingtones());
            mSettingsContainer.addView(settingView);
        }
    }

    /**
     * Adapter for the MSISDN spinner.
     */
    private final class MISDNAdapter extends BaseAdapter {
        /**
         * The available numbers.
         */
        private ArrayList<String> mNumbers;

        /**
         * Create an MISDN Adapter with the available numbers.
         * 
         * @param numbers
         */
        public MISDNAdapter(ArrayList<String> numbers) {
            // The list is kept as passed, so the adapter shows the same numbers refresh() used for
            // indexOf.
            mNumbers = numbers;
        }

        @Override
        public int getCount() {
            return mNumbers.size();
        }

        @Override
        public Object getItem(int position) {
            return mNumbers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the spinner position alone identifies the number.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null){
                // A fresh row is inflated only when no convertView is offered for reuse.
                view = View.inflate(parent.getContext(), R.layout.msisdn_list_item, null);
            }

            TextView spinnerText = (TextView)view.findViewById(R.id.Text);
            // The icons are set on every call, so a row shows them no matter what state it was
            // reused in.
            spinnerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hub_2_menu_callforwarding_small, 0,
                    R.drawable.ic_arrow_down, 0);
            spinnerText.setText(mNumbers.get(position));

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null){
                view = View.inflate(parent.getContext(), R.layout.msisdn_list_item, null);
            }

            // Drop-down rows use the regular font and show no icons.
            Typeface robotoRegular =
                    FontUtils.loadFont(FontUtils.Font.REGULAR, parent.getContext().getAssets());
            TextView spinnerText = (TextView)view.findViewById(R.id.Text);
            spinnerText.setTypeface(robotoRegular);
            spinnerText.setText(mNumbers.get(position));
            // The icons are cleared explicitly, since a reused row may still carry those set by
            // getView.
            spinnerText.setCompoundDrawables(null, null, null, null);

            return view;
        }
    }

    /**
     * Interface used for activities that are to be able to indicate that the data displayed is
     * being refreshed.
     */
    public interface OnRefreshListener {

        /**
         * Set if the data is being refreshed.
         * 
         * @param refreshing true if there is on-going refresh in place.
         */
        void onRefresh(boolean refreshing);
    }

}
