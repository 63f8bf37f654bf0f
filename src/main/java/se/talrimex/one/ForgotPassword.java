/*
 * Collects a phone number, asks OneService to send a new password for it, and then opens
 * SetNewPassword with the user name from the reply. The activity is its own TextWatcher and keeps
 * the request button enabled only while the field has text, and the keyboard Go action makes the
 * same check. requestPassword hides the keyboard, shows progress dialog 0 and starts the service.
 * The reply comes back through handleResponse for the ACTION_REQUEST_PASSWORD action registered in
 * onCreate.
 */
package se.talrimex.one;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import se.talrimex.one.net.Response;
import se.talrimex.one.service.OneService;
import se.talrimex.one.utils.FontUtils;
import se.talrimex.one.utils.TypefaceFactory;

/**
 * Forgot-my-password Activity where people supply their phone nbr to get a new password.
 */
public class ForgotPassword extends ActivityBase implements TextWatcher {

		private EditText mPhoneNbrField;
		private Button mRequestPasswordButton;
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_forgot_password);

	        final TextView explanationTextView = (TextView) this.findViewById(R.id.explaination_text);
	        explanationTextView.setTypeface(TypefaceFactory.INSTANCE.getLight(getApplicationContext()));

	        // Set custom typeface
	        mPhoneNbrField = ((EditText) findViewById(R.id.PhoneNbrField));
	        mPhoneNbrField.setTypeface(FontUtils.loadFont(FontUtils.Font.LIGHT, getAssets()));
			// Each edit runs onTextChanged, which switches the request button on and off.
			mPhoneNbrField.addTextChangedListener(this);
			mPhoneNbrField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Go submits only when there is text. Returning false in every other case
					// leaves the action to the default handling.
					if(EditorInfo.IME_ACTION_GO == actionId) {
						if(mPhoneNbrField.getText().length() > 0) {
							requestPassword(v);
							return true;
						}						
					}
					return false;
				}
			});
			
			mRequestPasswordButton = ((Button) findViewById(R.id.RequestButton));
			mRequestPasswordButton.setTypeface(FontUtils.loadFont(FontUtils.Font.LIGHT, getAssets()));
			mRequestPasswordButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					requestPassword(v);
					
				}
			});

			// Cancel is the default result if the user leaves before a reply arrives.
			setResult(RESULT_CANCELED);
			registerForApiActions("ACTION_REQUEST_PASSWORD");
	    }

	    /**
	     * Start a service to request a new password.
	     * @param v the view whose window currently holds the soft keyboard
	     */
		public void requestPassword(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Hides the keyboard using the window token of the view passed in, either the field or
			// the button.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			showDialog(0);
			Intent i = new Intent(ForgotPassword.this, OneService.class);
			i.setAction("ACTION_REQUEST_PASSWORD");
			// The number is sent exactly as typed, with no trimming or formatting.
			i.putExtra("INTENT_EXTRA_QUERY", mPhoneNbrField.getText().toString());
			startService(i);
		}

		 @Override
		 protected void onPrepareDialog(int id, Dialog dialog) {
			 super.onPrepareDialog(id, dialog);
			 if (id == 0) {
				 final ProgressDialog pd = (ProgressDialog) dialog;
				 pd.setTitle(R.string.dialog_request_password_title);
				 pd.setMessage(getString(R.string.dialog_request_password_message));
			 }
		 }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// we don't care
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The button is enabled for any text of length one or more, and disabled when the
			// field is empty.
			if(mPhoneNbrField.getText().length() > 0) {
				mRequestPasswordButton.setEnabled(true);
			} else {
				mRequestPasswordButton.setEnabled(false);
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// we don't care
			
		}
		
		@Override
		protected void handleResponse(String action, Response response) throws Exception {
			if(action.equals("ACTION_REQUEST_PASSWORD")) {
				final Gson gson = new Gson();
				// The reply JSON is parsed with its "value" field mapped to userName, which is
				// then passed on to SetNewPassword.
				ForgotPasswordResponse rsp = gson.fromJson(response.getMessage(), ForgotPasswordResponse.class);
				Toast.makeText(this, R.string.forgot_password_sent_toast, Toast.LENGTH_SHORT).show();

				final Intent i = new Intent(this, SetNewPassword.class);
				i.putExtra(SetNewPassword.INTENT_EXTRA_USER_NAME, rsp.userName);
				// With FLAG_ACTIVITY_FORWARD_RESULT, SetNewPassword sends its result to whoever
				// started this activity, and this activity then closes.
				i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(i);
				
				finish();
			}
		}

		/**
		 * Gson target for the password reply; it holds only the user name.
		 */
		private final class ForgotPasswordResponse {
			@SerializedName("value")
			private String userName = null;

			@Override
			public String toString() {
				return "ForgotPasswordResponse [username=" + userName + "]";
			}

		}
}
