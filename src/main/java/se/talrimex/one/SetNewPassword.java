/*
 * Takes the SMS code and a new password for the user name passed in the intent, and asks
 * OneService to set that password. Pressing the button hides the keyboard, shows progress dialog 0
 * and starts the service with ACTION_SET_NEW_PASSWORD. onPrepareDialog fills that dialog's title
 * and message each time it shows. handleResponse closes the dialog, shows a toast and finishes
 * with RESULT_OK. Each edit of either field enables the button only while both fields hold text.
 */
package se.talrimex.one;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import se.talrimex.one.net.Response;
import se.talrimex.one.service.OneService;

/**
 * Second step of a forgotten password, opened by ForgotPassword with the user name the server
 * answered: the user types the code that came by SMS and a new password. The result (RESULT_OK
 * once the password is set) goes to whoever started ForgotPassword.
 */
public class SetNewPassword extends ActivityBase implements TextWatcher {

    /**
     * Key of the extra that holds the user name; the same name also fills the explanation text
     * through its format argument.
     */
    public static final String INTENT_EXTRA_USER_NAME = "INTENT_EXTRA_USER_NAME";

    private String mUserName;
    private EditText mPinCodeField;
    private EditText mNewPasswordField;
    private Button mSetPasswordButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_password);

        mUserName = getIntent().getStringExtra(INTENT_EXTRA_USER_NAME);

        TextView explanationText = (TextView) findViewById(R.id.ExplanationText);
        explanationText.setText(getString(R.string.set_new_password_explanation, mUserName));

        mPinCodeField = (EditText) findViewById(R.id.PinCodeField);
        mPinCodeField.addTextChangedListener(this);
        mNewPasswordField = (EditText) findViewById(R.id.NewPasswordField);
        mNewPasswordField.addTextChangedListener(this);

        mSetPasswordButton = (Button) findViewById(R.id.SetPasswordButton);
        mSetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNewPassword(v);
            }
        });

        // Set first, so leaving by back or in any way other than a successful answer reports
        // RESULT_CANCELED; handleResponse replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        registerForApiActions("ACTION_SET_NEW_PASSWORD");
    }

    private void setNewPassword(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard of the window the pressed button belongs to before the progress
        // dialog appears.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // Dialog 0 is the progress dialog; onPrepareDialog sets its title and message each time it
        // is shown.
        showDialog(0);
        Intent i = new Intent(this, OneService.class);
        i.setAction("ACTION_SET_NEW_PASSWORD");
        // These extra keys are the ones OneService reads for this action; the code and password go
        // as typed, untrimmed.
        i.putExtra("INTENT_EXTRA_USERNAME", mUserName);
        i.putExtra("INTENT_EXTRA_PIN_CODE", mPinCodeField.getText().toString());
        i.putExtra("INTENT_EXTRA_NEW_PASSWORD", mNewPasswordField.getText().toString());
        startService(i);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 0) {
            ProgressDialog pd = (ProgressDialog) dialog;
            pd.setTitle(R.string.set_new_password_dialog_title);
            pd.setMessage(getString(R.string.set_new_password_dialog_message));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both the code and the new password are needed.
        mSetPasswordButton.setEnabled(mPinCodeField.getText().length() > 0
                && mNewPasswordField.getText().length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    protected void handleResponse(String action, Response response) throws Exception {
        // Only answers for ACTION_SET_NEW_PASSWORD are acted on, and the progress dialog is closed
        // before the activity finishes.
        if ("ACTION_SET_NEW_PASSWORD".equals(action)) {
            dismissActiveDialog();
            Toast.makeText(this, R.string.set_new_password_done_toast, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    }
}
