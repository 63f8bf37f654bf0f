/*
 * Collects name, company, account, email and errand, and sends them as feedback through
 * OneService. The send button first starts a maintenance check under the progress dialog.
 * handleResponse either shows the maintenance notice and stops, or calls sendFeedback; the answer
 * to that request closes the dialog, shows a toast and finishes the activity. The text listener
 * enables sending only while all five fields hold non-blank text. The attach-log checkbox is kept
 * in preferences between visits.
 */
package se.talrimex.one.contacttelenor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import se.talrimex.one.ActivityBase;
import se.talrimex.one.R;
import se.talrimex.one.analytics.gav4.LogGenerator;
import se.talrimex.one.net.Response;
import se.talrimex.one.service.AppAPI;
import se.talrimex.one.utils.Preferences;

/**
 * The contact form from the home screen's drawer. Sending first asks whether the feedback service
 * is down for maintenance; if not, the form goes to the server as the report LogGenerator makes of
 * it: the errand alone, or with the app's device, traffic and crash log when the user attaches it.
 */
public class ContactTelenor extends ActivityBase implements TextWatcher {

    private EditText mNameField;
    private EditText mCompanyField;
    private EditText mAccountField;
    private EditText mEmailField;
    private EditText mErrandField;
    private CheckBox mAttachLogCheckBox;
    private Button mSendButton;

    public static Intent makeIntent(Context context) {
        return new Intent(context, ContactTelenor.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_telenor);

        setupActionBar(R.drawable.ic_actionbar_arrow, R.string.contact_telenor_title);

        mNameField = (EditText) findViewById(R.id.NameField);
        mCompanyField = (EditText) findViewById(R.id.CompanyField);
        mAccountField = (EditText) findViewById(R.id.AccountField);
        mEmailField = (EditText) findViewById(R.id.EmailField);
        mErrandField = (EditText) findViewById(R.id.ErrandField);

        // The account is the number the app runs for.
        mAccountField.setText(getOneApplication().getMSISDN());

        // The listeners are added after the account is prefilled, so that setText does not run
        // onTextChanged; together with the disabled start below, sending stays off until the user
        // edits a field.
        mNameField.addTextChangedListener(this);
        mCompanyField.addTextChangedListener(this);
        mAccountField.addTextChangedListener(this);
        mEmailField.addTextChangedListener(this);
        mErrandField.addTextChangedListener(this);

        mAttachLogCheckBox = (CheckBox) findViewById(R.id.AttachLogCheckbox);
        // Starts from the stored choice and writes each change back, so the next form opens with
        // the same choice.
        mAttachLogCheckBox.setChecked(Preferences.getAttachLogStatus(this));
        mAttachLogCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.setAttachLogStatus(ContactTelenor.this, isChecked);
            }
        });

        mSendButton = (Button) findViewById(R.id.SendButton);
        mSendButton.setEnabled(false);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog 0 is the sending dialog; it stays up from here until the maintenance
                // notice or the feedback answer arrives.
                showDialog(0);
                startService(AppAPI.Feedback.getFeedbackMaintenanceIntent(ContactTelenor.this));
            }
        });

        // Both requests answer in handleResponse, which tells them apart by the action string.
        registerForApiActions("ACTION_CHECK_FEEDBACK_MAINTENANCE", "ACTION_FEEDBACK");
    }

    /**
     * Fields are read untrimmed at send time, while the button check trims them.
     */
    private FormBundle getFormBundle() {
        return new FormBundle(mNameField.getText().toString(), mCompanyField.getText().toString(),
                mAccountField.getText().toString(), mEmailField.getText().toString(),
                mErrandField.getText().toString());
    }

    private void sendFeedback() {
        FormBundle bundle = getFormBundle();
        // The checkbox is read at send time, when the maintenance answer arrives. The chosen
        // report becomes the message, and name, company, account and email also go to
        // getFeedbackIntent as separate arguments.
        String message = mAttachLogCheckBox.isChecked()
                ? LogGenerator.generateFullHtml(this, bundle)
                : LogGenerator.generateSimpleHtml(this, bundle);
        startService(AppAPI.Feedback.getFeedbackIntent(this, bundle.name, bundle.company,
                bundle.account, bundle.email, message));
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 0) {
            ProgressDialog progressDialog = (ProgressDialog) dialog;
            progressDialog.setTitle(R.string.contact_telenor_dialog_sending_title);
            progressDialog.setMessage(getString(R.string.contact_telenor_dialog_sending_message));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void handleResponse(String action, Response response) throws Exception {
        if ("ACTION_CHECK_FEEDBACK_MAINTENANCE".equals(action)) {
            JSONObject maintenance = new JSONObject(response.getMessage());
            // A missing flag counts as no maintenance, so an answer without it lets the feedback
            // go out.
            if (maintenance.optBoolean("maintenance", false)) {
                dismissActiveDialog();
                // An empty or missing message falls back to the app's own maintenance text, and
                // the form stays open so the user can send it later.
                String text = maintenance.optString("message", "");
                new AlertDialog.Builder(this)
                        .setTitle(R.string.contact_telenor_maintenance_title)
                        .setMessage(text.length() > 0 ? text : getString(R.string.contact_telenor_maintenance_message))
                        .setPositiveButton(R.string.dialog_ok, null)
                        .show();
            } else {
                // The progress dialog stays up; it closes when the ACTION_FEEDBACK answer arrives.
                sendFeedback();
            }
        } else if ("ACTION_FEEDBACK".equals(action)) {
            dismissActiveDialog();
            Toast.makeText(this, R.string.contact_telenor_sent_toast, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Trimming makes a field holding only spaces count as empty; for example, "  " keeps the
     * button disabled.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every field of the form is needed.
        mSendButton.setEnabled(!TextUtils.isEmpty(mNameField.getText().toString().trim())
                && !TextUtils.isEmpty(mCompanyField.getText().toString().trim())
                && !TextUtils.isEmpty(mAccountField.getText().toString().trim())
                && !TextUtils.isEmpty(mEmailField.getText().toString().trim())
                && !TextUtils.isEmpty(mErrandField.getText().toString().trim()));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * What the user wrote in the form.
     */
    public static class FormBundle {
        /**
         * ContactTelenor reads these fields directly, which it may do because it is the enclosing
         * class.
         */
        private final String name;
        private final String company;
        private final String account;
        private final String email;
        private final String errand;

        FormBundle(String name, String company, String account, String email, String errand) {
            this.name = name;
            this.company = company;
            this.account = account;
            this.email = email;
            this.errand = errand;
        }

        public String getErrand() {
            return errand;
        }
    }
}
