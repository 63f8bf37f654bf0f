/*
 * Lets the user create a new call profile or edit a stored one, then save or delete it. onCreate
 * loads the profile named by the PROFILE extra, or builds a fresh one when the extra is absent. It
 * then shows the diversion, CLI and call-forwarding sections, each only when the model enables
 * that service. If the cached diversion model is invalid, it is fetched through OneService, with a
 * progress dialog until handleResponse or onError runs. Edits made in CallForward and
 * RelativeDiversionActivity come back through onActivityResult into mProfile. The inner
 * ProfileDiversionManager keeps the profile's diversion lists, and the save click copies them back
 * into the profile.
 */
package se.talrimex.one.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import se.talrimex.one.ActivityBase;
import se.talrimex.one.OneApplication;
import se.talrimex.one.R;
import se.talrimex.one.RelativeDiversionActivity;
import se.talrimex.one.adapters.CLIAdapter;
import se.talrimex.one.adapters.PresetDiversionAdapter;
import se.talrimex.one.analytics.AnalyticsEvent;
import se.talrimex.one.analytics.AnalyticsWrapper;
import se.talrimex.one.callforwarding.CallForward;
import se.talrimex.one.gson.GCFAccount;
import se.talrimex.one.gson.GCFSettings;
import se.talrimex.one.gson.GCLISetting;
import se.talrimex.one.gson.GCLISettings;
import se.talrimex.one.gson.GDiversionDataModel;
import se.talrimex.one.gson.GOne;
import se.talrimex.one.gson.GPresetDiversion;
import se.talrimex.one.gson.GProfile;
import se.talrimex.one.gson.GRelativeDiversion;
import se.talrimex.one.model.ServiceItem;
import se.talrimex.one.net.Response;
import se.talrimex.one.net.json.ErrorResponse;
import se.talrimex.one.profile.settings.DiversionSetting;
import se.talrimex.one.service.OneService;
import se.talrimex.one.utils.One;
import se.talrimex.one.views.DiversionViewCreator;

/**
 * Implements TextWatcher so that edits to the name field keep the save button state and
 * mProfile.name in step.
 */
public class CreateProfile2 extends ActivityBase implements TextWatcher {
	
	/**
	 * Carries a long profile id; when it is missing, getLongExtra returns the -1 default and the
	 * screen works in create mode.
	 */
	public static final String				INTENT_EXTRA_PROFILE					= "PROFILE";
	
	// Private attributes
	private GOne							mModel;
	private boolean							mIsEditMode;
	private Spinner							mCLISpinner;
	private LinearLayout					mForwardingContainer;
	private EditText						mProfileName;
	private GProfile						mProfile;
	/**
	 * String resource ids that getDiversions sets before showDialog(0); onPrepareDialog reads them
	 * into the progress dialog.
	 */
	private int								mDialogTitle;
	private int								mDialogMessage;
	
	//View
	private View							mCli;
	
	// Diversions
	private GDiversionDataModel				mDiversionModel;
	/**
	 * Stays null when the DIVERSIONS service is disabled, which is why the save click checks it.
	 */
	private ProfileDiversionManager			mDiversionManager;
	
	// Buttons
	private Button							mSaveButton;
	private Button							mDeleteButton;
	
	/**
	 * Request codes that let onActivityResult tell a CallForward result from a
	 * RelativeDiversionActivity result.
	 */
	private static final int				CREATE_CALL_FORWARDING_SETTING			= 1080;
	private static final int				CREATE_EDIT_RELATIVE_DIVERSION			= 1024;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_profile_v2);
		setupActionBar(R.drawable.ic_actionbar_arrow, R.string.v2_actionbar_title_create_profile);
		
		// The stored model decides which service sections appear and supplies default CLI and
		// call-forwarding settings.
		mModel = One.createFromStorage(this);
		
		// Check if this activity is in edit mode or not
		long profileId = getIntent().getLongExtra(INTENT_EXTRA_PROFILE, -1);

		if ( profileId == -1 ) {
			mIsEditMode = false;
			mProfile = new GProfile(mModel);
			AnalyticsWrapper.trackEvent(this, AnalyticsEvent.PROFILE_CREATE, null);
		} else {
			mIsEditMode = true;
			mProfile = GProfile.load(CreateProfile2.this, profileId);
			AnalyticsWrapper.trackEvent(this, AnalyticsEvent.PROFILE_EDIT, null);
		} 
		
		// Creating the layout
		mProfileName = (EditText) findViewById(R.id.ProfileNameField);
		mProfileName.setText(mProfile.name);
			
		View diversions = findViewById(R.id.ProfileDiversions);
		
		if ( mModel.isServiceEnabled(ServiceItem.DIVERSIONS) ) {
			// The manager may replace null lists with new empty ones, so the save click copies its
			// lists back rather than relying on the profile's originals.
			mDiversionManager = new ProfileDiversionManager(diversions, mProfile.mRelativeDiversions, mProfile.mPresets, mProfile.clearDiversions);
		} else {
			diversions.setVisibility(View.GONE);
		}
		
		mCli = findViewById(R.id.CLI);
		
		// The CLI section is hidden unless extended CLI is enabled, settings exist and they allow
		// changes; mCLISpinner stays null in that case.
		if ( !mModel.isServiceEnabled(ServiceItem.EXTENDED_CLI) || mModel.getCLI() == null || !mModel.getCLI().canChangeSettings() ) {
			mCli.setVisibility(View.GONE);
		} else {
			GCLISettings cli = mModel.getCLI();
			// Ändra inte på denna, använd den globala!
			
			mCLISpinner = (Spinner) findViewById(R.id.CLISpinner);
			mCLISpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected( AdapterView< ? > adapter, View arg1, int position, long arg3 ) {
					GCLISetting selected = (GCLISetting) adapter.getAdapter().getItem(position);
					// Each selection activates the chosen setting on the profile's own
					// cliSettings, which the branch below fills in first when it was null.
					mProfile.cliSettings.activateSetting(selected);
				}

				public void onNothingSelected( AdapterView< ? > arg0 ) {
				}
			});
			
			mCLISpinner.setAdapter(new CLIAdapter(cli.getAvailableSettings()));
			if ( mProfile.cliSettings != null ) {
				mCLISpinner.setSelection(cli.indexOfSetting(mProfile.cliSettings.getActiveSetting()));
			} else {
				// A profile without CLI settings takes whatever the model returns, and the spinner
				// starts at the model's active setting.
				mProfile.cliSettings = mModel.getCLI();
				mCLISpinner.setSelection(cli.indexOfSetting(cli.getActiveSetting()));
			}
		}
		
		mForwardingContainer = (LinearLayout) findViewById(R.id.CallForwardingContainer);
		refreshCallForwarding(mModel);
		
		mSaveButton = (Button) findViewById(R.id.SaveProfile);
		// Save starts disabled when the name is empty, for example for every new profile created
		// by GProfile's constructor with no name.
		mSaveButton.setEnabled(mProfileName.getText().toString().length() == 0 ? false : true);
	
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick( View v ) {
				
				// Copies the manager's current lists and the clear-all checkbox into the profile
				// before it is written.
				if ( mDiversionManager != null ) {
					mProfile.mPresets = mDiversionManager.mPresetDiversions;
					mProfile.mRelativeDiversions = mDiversionManager.mRelativeDiversions;
					mProfile.clearDiversions = mDiversionManager.getClearAllSetting();
				} else {
					// Without the diversions service the profile never asks to clear diversions.
					mProfile.clearDiversions = false;
				}
				
				GProfile.save(CreateProfile2.this, mProfile);
				Toast.makeText(CreateProfile2.this, R.string.cp_toast_saved, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		
		mDeleteButton = (Button) findViewById(R.id.DeleteProfileButton);
		// Only an existing profile can be deleted; in create mode the button is hidden.
		mDeleteButton.setVisibility( mIsEditMode ? View.VISIBLE : View.GONE );
		
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick( View v ) {
				GProfile.delete(CreateProfile2.this, mProfile);
				AnalyticsWrapper.trackEvent(CreateProfile2.this, AnalyticsEvent.PROFILE_REMOVE, null);
				finish();
			}
		});
		
		// Attached only now because onTextChanged uses mSaveButton, which is not assigned until
		// after the earlier setText call.
		mProfileName.addTextChangedListener(this);

		if ( mModel.isServiceEnabled(ServiceItem.DIVERSIONS) ) {
			mDiversionModel = mModel.getDiversionModel();
			// A fetch runs only when the cached diversion model is invalid; the action is
			// registered before the service request starts.
			if ( !mDiversionModel.isValid() ) {
				registerForApiActions("ACTION_GET_DIVERSIONS");
				getDiversions();
			}
		}
	}
	
	/**
	 * Dialog id 0 is the progress dialog opened by getDiversions; its title and message come from
	 * mDialogTitle and mDialogMessage.
	 */
	protected void onPrepareDialog( int id, Dialog dialog ) {
		super.onPrepareDialog(id, dialog);
		if ( id == 0 ) {
			ProgressDialog progressdialog = (ProgressDialog) dialog;
			progressdialog.setTitle(mDialogTitle);
			progressdialog.setMessage(this.getString(mDialogMessage));
		}
	}
	
	@Override
	public void afterTextChanged( Editable s ) {}

	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}

	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count ) {
		mSaveButton.setEnabled(mProfileName.getText().toString().length() == 0 ? false : true);
		mProfile.name = mProfileName.getText().toString();
	}
	
	/**
	 * Shows the progress dialog, then asks OneService to get diversions, using the password,
	 * username and MSISDN held by the application.
	 */
	private void getDiversions() {
		mDialogTitle = R.string.dialog_diversion_title;
		mDialogMessage = R.string.dialog_diversion_message;
		super.showDialog(0);
		
		OneApplication application = (OneApplication) getApplication();

		Intent intent = new Intent(this, OneService.class);
		intent.setAction("ACTION_GET_DIVERSIONS");
		intent.putExtra("INTENT_EXTRA_PASSWORD", application.getPassword());
		intent.putExtra("INTENT_EXTRA_USERNAME", application.getUsername());
		intent.putExtra("INTENT_EXTRA_ACCOUNT", application.getMSISDN());

		startService(intent);
	}
	
	/**
	 * Rebuilds the call-forwarding list from scratch, so it can be called again after an edit
	 * without duplicating views.
	 */
	private void refreshCallForwarding( GOne model ) {
		if ( model.isServiceEnabled(ServiceItem.CALL_FORWARD) ) {
			mForwardingContainer.removeAllViews();
			
			GCFSettings callForwarding = mProfile.callForwarding;
			// A profile with no forwarding settings adopts the model's settings and stores them,
			// so a later save keeps them.
			if ( callForwarding == null ) {
				callForwarding = model.getCallForwardingSettings();
				mProfile.callForwarding = callForwarding;
			}
			
			if ( callForwarding != null ) {
				final ArrayList<GCFAccount> settings = callForwarding.getAccounts();
				
				// Set title
				View title = callForwarding.getTitleView(this);
				mForwardingContainer.addView(title);
				
				if ( settings != null ) {
					for (final GCFAccount setting : settings) {
						View view = setting.getView(this);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						// LinearLayout margins are in pixels, so this is 15 px whatever the screen
						// density.
						params.bottomMargin = 15;
						
						// Each account view is tagged with the whole settings object as JSON,
						// taken when the list was built; the click sends it with that account's
						// number to CallForward.
						view.setTag(new Gson().toJson(callForwarding));
						
						view.setOnClickListener(new View.OnClickListener() {
							public void onClick( View view ) {
								String data = (String) view.getTag();
								Intent intent = new Intent(CreateProfile2.this, CallForward.class);
								intent.putExtra("CREATE", "anything really");
								intent.putExtra("DATA", data);
								intent.putExtra("NBR", setting.number);
								
								startActivityForResult(intent, CREATE_CALL_FORWARDING_SETTING);
							}
						});
						
						mForwardingContainer.addView(view, params);
					}
				}
			}
		} else {
			// With call forwarding disabled, the whole container is hidden instead of filled.
			mForwardingContainer.setVisibility(View.GONE);
		}
	}
	
	// This method is called whenever an error report from a request is coming back from the backend.
	@Override
	protected boolean onError( String action, ErrorResponse error ) {
		// If the diversion fetch fails, the progress dialog closes and the activity ends with
		// RESULT_CANCELED. It returns true for this action and false for every other one.
		if ( "ACTION_GET_DIVERSIONS".equals(action) ) {
            dismissActiveDialog();
            
            this.setResult(RESULT_CANCELED);

			finish();

			return true;
		}

		return false;
	}
    
    protected void handleResponse( String action, Response response ) throws Exception {
    	if ( "ACTION_GET_DIVERSIONS".equals(action) ) {
            // Replaces the cached diversion model with the parsed response, which the add and edit
            // dialogs then use, and closes the progress dialog.
            mDiversionModel = (new Gson()).fromJson(response.getMessage(), GDiversionDataModel.class);
    		dismissActiveDialog();
    	}
    }
	
	public boolean onOptionsItemSelected( MenuItem item ) { // Overrides default menu item behavior
		// The action-bar home arrow closes the screen without saving.
		if ( item.getItemId() == android.R.id.home ) {
			finish();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		if ( resultCode == RESULT_OK ) {
			switch(requestCode) {
				case CREATE_CALL_FORWARDING_SETTING: {
					// CallForward returns the full updated settings as JSON under EXTRA_TEMPLATE;
					// they replace the profile's settings and the list is redrawn.
					String templateString = data.getStringExtra(Intent.EXTRA_TEMPLATE);
					GCFSettings temp = (new Gson()).fromJson(templateString,GCFSettings.class);
					mProfile.callForwarding = temp;
					refreshCallForwarding(mModel);
					break;
				}
				
				case CREATE_EDIT_RELATIVE_DIVERSION: {
					String diversion = data.getStringExtra("EXTRA_DIVERSION_RESULT");
					// The manager decides from currentEditable whether this JSON adds a new
					// relative diversion or replaces or removes an existing one.
					mDiversionManager.setRelativeDiversionResult(diversion);
					break;
				}
			}
		} else {
			if ( resultCode == RESULT_CANCELED ) {
				// A cancelled edit clears currentEditable, so the next result is treated as a new
				// diversion, not as an edit of the old one.
				if ( requestCode == CREATE_EDIT_RELATIVE_DIVERSION ) {
					mDiversionManager.currentEditable = null;
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Holds the profile's relative and preset diversion lists for this screen and redraws them
	 * into the diversion container after each change.
	 */
	private final class ProfileDiversionManager {
		private ArrayList<GRelativeDiversion>	mRelativeDiversions;
		private ArrayList<GPresetDiversion>	mPresetDiversions;
		private View							mView;
		private TextView						mTitle;
		private LinearLayout					mContainer;
		private Button							mAddButton;
		private CheckBox						mCheckmark;
		
		public GRelativeDiversion currentEditable = null;
		
		// Constructor
		public ProfileDiversionManager(View parent, ArrayList<GRelativeDiversion> relativeDiversions, ArrayList<GPresetDiversion> presetDiversions, boolean clearAll) {
			mRelativeDiversions = relativeDiversions;
			mPresetDiversions = presetDiversions;
			
			// Null lists from the profile become empty lists, so add, set and remove can run
			// without null checks.
			if ( mRelativeDiversions == null ) mRelativeDiversions = new ArrayList<GRelativeDiversion>();
			if ( mPresetDiversions == null ) mPresetDiversions = new ArrayList<GPresetDiversion>();
			
			mView = parent;
			mTitle = (TextView) parent.findViewById(R.id.CurrentDiversionsTitle);
			mContainer = (LinearLayout) parent.findViewById(R.id.DiversionContainer);
			mAddButton = (Button) parent.findViewById(R.id.AddButton);
			mCheckmark = ((CheckBox)parent.findViewById(R.id.ClearDiversionsCheckmark));
			
			// Converts 10 dp to pixels with rounding; at density 2.0 this gives (int)(20 + 0.5) =
			// 20 px of extra left padding.
			float scale = getResources().getDisplayMetrics().density;
			
			mCheckmark.setPadding( mCheckmark.getPaddingLeft() + (int) (10 * scale + 0.5f), mCheckmark.getPaddingTop(), 
					mCheckmark.getPaddingRight(), mCheckmark.getPaddingBottom() );
			mCheckmark.setChecked(clearAll);
			
			mAddButton.setOnClickListener(new View.OnClickListener() {
				public void onClick( View view ) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
					builder.setTitle(R.string.profile_diversion_select_type);
					
					String[] items;
					
					// Quick
					if ( mDiversionModel.getQuickDiversions() != null && !mDiversionModel.getQuickDiversions().isEmpty()) { // # Show both options
						items = new String[]{ getResources().getString(R.string.profile_diversion_choice_items_quick), getResources().getString(R.string.profile_diversion_choice_items_default) };
					} else { // # Since there are no quick diversions, only show the default option
						items = new String[]{ getResources().getString(R.string.profile_diversion_choice_items_default) };
					}

					final String[] finalItems = items;
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int item ) {
							String location = finalItems[item];
							// The choice is matched by label text rather than position, because
							// the default option is at index 1 or index 0 depending on the list
							// length.
							if ( getResources().getString(R.string.profile_diversion_choice_items_quick).equals(location) ) {
								showQuickDiversionDialog(null);
							} else if ( getResources().getString(R.string.profile_diversion_choice_items_default).equals(location)) {
								Gson gson = new Gson();
								String diversionModel = gson.toJson(mDiversionModel);
								Intent intent = new Intent(CreateProfile2.this, RelativeDiversionActivity.class);
								intent.putExtra("EXTRA_DIVERSION_MODEL", diversionModel);
								startActivityForResult(intent, CREATE_EDIT_RELATIVE_DIVERSION);
							}
						}
					});
					
					builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int which ) {
							// Do nothing
						}
					});
					
					builder.setCancelable(true);
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			
			refresh();
		}
		
		public boolean getClearAllSetting() {
			return mCheckmark.isChecked();
		}
		
		/**
		 * Relative diversions are drawn before presets; each view gets the shared edit and delete
		 * listeners, which read the setting from the view's tag.
		 */
		public void refresh() {
			mContainer.removeAllViews();
			
			// Nullchecks
			if ( mRelativeDiversions == null ) mRelativeDiversions = new ArrayList<GRelativeDiversion>();
			if ( mPresetDiversions == null ) mPresetDiversions = new ArrayList<GPresetDiversion>();
			
			for (DiversionSetting setting : mRelativeDiversions) {
				View view = setting.toView(CreateProfile2.this, mEditListener, mDeleteListener);
				mContainer.addView(view, DiversionViewCreator.getBottomMarginHalf());
			}
			
			for (DiversionSetting setting : mPresetDiversions) {
				View view = setting.toView(CreateProfile2.this, mEditListener, mDeleteListener);
				mContainer.addView(view, DiversionViewCreator.getBottomMarginHalf());
			}
		}
		
		public void setRelativeDiversionResult(String json) {
			Gson gson = new Gson();
			GRelativeDiversion newDiversion = gson.fromJson(json, GRelativeDiversion.class);

			// With no diversion being edited the result is appended; otherwise a null JSON removes
			// the edited entry and any other JSON replaces it in place.
			if ( currentEditable == null ) {
				mRelativeDiversions.add(newDiversion);
			}
			else {
				if ( json == null ) { // Different from newDiversion == null
					mRelativeDiversions.remove(currentEditable);
				}
				else {
					int index = mRelativeDiversions.indexOf(currentEditable);
					mRelativeDiversions.set(index, newDiversion);
				}
			}
			
			// Cleared after every result so that a later add is not mistaken for an edit.
			currentEditable = null;
			
			refresh();
		}
		
		/**
		 * A null pd means add a new quick diversion; otherwise the picked preset replaces pd at
		 * its current position.
		 */
		private void showQuickDiversionDialog(final GPresetDiversion pd) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());

			builder.setAdapter(new PresetDiversionAdapter(mDiversionModel.getQuickDiversions()), new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					// The picked preset is read from the dialog's own list adapter; a null item
					// leaves the lists unchanged.
					GPresetDiversion pdToAdd = (GPresetDiversion) ((AlertDialog)dialog).getListView().getAdapter().getItem(which);
					if ( pdToAdd != null ) {
						if ( pd != null ) {
							mPresetDiversions.set(mPresetDiversions.indexOf(pd), pdToAdd);
						} else {
							mPresetDiversions.add(pdToAdd);
						}
						refresh();
					}
				}
			});
			
			builder.setNegativeButton(R.string.dialog_cancel, null);
			
			builder.setCancelable(true);
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		/**
		 * Removes the tagged setting from the preset list or the relative list, depending on its
		 * type, then redraws.
		 */
		private View.OnClickListener mDeleteListener = new View.OnClickListener() {
			public void onClick( View view ) {
				DiversionSetting tag = (DiversionSetting) view.getTag();
				if ( tag instanceof GPresetDiversion ) {
					mPresetDiversions.remove(tag);
					refresh();
				} else {
					mRelativeDiversions.remove(tag);
					refresh();
				}
			}
		};
		
		/**
		 * Presets are edited in the quick dialog; a relative diversion is remembered in
		 * currentEditable and sent to RelativeDiversionActivity as JSON, together with the model.
		 */
		private View.OnClickListener mEditListener = new View.OnClickListener() {
			public void onClick( View view ) {
				DiversionSetting tag = (DiversionSetting) view.getTag();
				if ( tag instanceof GPresetDiversion ) {
					showQuickDiversionDialog((GPresetDiversion)tag);
				} else {
					currentEditable = (GRelativeDiversion)tag;
					Gson gson = new Gson();
					String diversionModel = gson.toJson(mDiversionModel);
					String diversion = gson.toJson(currentEditable);

					Intent intent = new Intent(CreateProfile2.this, RelativeDiversionActivity.class);
					intent.putExtra("EXTRA_DIVERSION_MODEL", diversionModel);
					intent.putExtra("EXTRA_DIVERSION", diversion);
					startActivityForResult(intent, CREATE_EDIT_RELATIVE_DIVERSION);
				}
			}
		};
		
	}
}
