/*
 * Lets the user build a new profile, or edit a stored one, out of optional caller-ID (CLI), call
 * forwarding, preset and relative diversion settings, then save or delete it. All edits go into
 * the single in-memory GProfile held in mProfile, and nothing is persisted until Save is pressed.
 * Call forwarding and relative diversions are edited in other activities and come back as JSON
 * strings through onActivityResult. Diversions are handled by the inner ProfileDiversionManager,
 * which exists only when the diversion service is enabled. When the cached diversion model is not
 * valid, it is fetched through OneService while a progress dialog is shown.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import se.talrimex.one.ActivityBase;
import se.talrimex.one.OneApplication;
import se.talrimex.one.R;
import se.talrimex.one.RelativeDiversionActivity;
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
 * Activity used to create a new Profile or edit an existing one.
 */
public class CreateProfile extends ActivityBase implements TextWatcher {
	
	/**
	 * Intent extra holding the long id of the profile to edit. When it is absent, the activity
	 * creates a new profile.
	 */
	public static final String	INTENT_EXTRA_PROFILE	= "PROFILE";
	
	private Button				mSaveButton;
	private GProfile			mProfile;
	private EditText			mProfileName;
	private boolean				mIsEditMode;
	private Button				mDeleteButton;
	
	private ProfileDiversionManager	mDiversionManager;
	private GOne					mModel;
	private GDiversionDataModel		mDiversionModel;
	private LinearLayout			mForwardingContainer;
	private LinearLayout			mCLIContainer;
	
	/**
	 * Request codes for the two editor activities, matched in onActivityResult.
	 */
	private static final int	CREATE_CALL_FORWARDING_SETTING	= 1080;
	private static final int	CREATE_EDIT_RELATIVE_DIVERSION	= 1024;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_create_profile);
		setupActionBar(R.drawable.ic_actionbar_arrow, R.string.v2_actionbar_title_create_profile);
		mModel = One.createFromStorage(this);

		// A default of -1 marks create mode. Any other id is loaded from storage and puts the
		// screen in edit mode, which also shows the Delete button.
		long id = getIntent().getLongExtra(INTENT_EXTRA_PROFILE, -1);
		if (id == -1) {
			mIsEditMode = false;
			mProfile = new GProfile(mModel);
			
			AnalyticsWrapper.trackEvent(this, AnalyticsEvent.PROFILE_CREATE, null);
		} else {
			mIsEditMode = true;
			mProfile = GProfile.load(this, id);

			AnalyticsWrapper.trackEvent(this, AnalyticsEvent.PROFILE_EDIT, null);
		}
		
		mProfileName = (EditText)findViewById(R.id.ProfileNameField); 
		mProfileName.setText(mProfile.name);
		
		mSaveButton = (Button)findViewById(R.id.SaveProfile);	
		mSaveButton.setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					// mDiversionManager is null when the diversion service is off. In that case no
					// diversion lists are written and the clear-all flag is forced to false.
					if (mDiversionManager != null) {
						// Empty lists are stored as null rather than as empty lists.
						mProfile.mPresets = mDiversionManager.mPresetDiversions.isEmpty() ? null : mDiversionManager.mPresetDiversions;
						mProfile.mRelativeDiversions = mDiversionManager.mRelativeDiversions.isEmpty() ? null : mDiversionManager.mRelativeDiversions;
						mProfile.clearDiversions = mDiversionManager.getClearAllSetting();
					} else {
						mProfile.clearDiversions = false;
					}
					
					GProfile.save(CreateProfile.this, mProfile);
					Toast.makeText(CreateProfile.this, R.string.cp_toast_saved, Toast.LENGTH_SHORT).show();
					
					finish();
				}
			});
		
		View profileDiversionsView = findViewById(R.id.ProfileDiversions);
		boolean enableDiversions = mModel.isServiceEnabled(ServiceItem.DIVERSIONS);
		if ( enableDiversions ) {
			// The manager takes the profile's current lists and clear flag. It swaps null lists
			// for empty ones, and those lists are copied back into mProfile on save.
			mDiversionManager = new ProfileDiversionManager(profileDiversionsView, mProfile.mRelativeDiversions, mProfile.mPresets, mProfile.clearDiversions);
		} else {
			// Removes the diversions element if the service isn't enabled
			profileDiversionsView.setVisibility(View.GONE);
		}
		
		mDeleteButton = (Button)findViewById(R.id.DeleteProfileButton);
		// Delete only makes sense for a stored profile, so the button is hidden in create mode.
		mDeleteButton.setVisibility(mIsEditMode ? View.VISIBLE : View.GONE);
		mDeleteButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes without a confirmation dialog and then closes the screen.
                        GProfile.delete(CreateProfile.this, mProfile);
                        
                        AnalyticsWrapper.trackEvent(CreateProfile.this, AnalyticsEvent.PROFILE_REMOVE, null);
                        
                        finish();
                    }
		});
		
          
		mProfileName.addTextChangedListener(this);

		if (mModel.isServiceEnabled(ServiceItem.DIVERSIONS)) {
			mDiversionModel = mModel.getDiversionModel();
			// Only an invalid cached model triggers a server fetch. The ACTION_GET_DIVERSIONS
			// action is registered first so that the response is routed to handleResponse or
			// onError.
			if (!mDiversionModel.isValid()) {
				registerForApiActions("ACTION_GET_DIVERSIONS");
				getDiversions();
			}
		}
		
		mForwardingContainer = (LinearLayout) findViewById(R.id.CallForwardingContainer);
		refreshCallForwarding(mModel);
		
		mCLIContainer = (LinearLayout) findViewById(R.id.CLIContainer);
		refreshCLI(mModel);
		// Recomputed after both sections are built, because the save rule depends on their
		// contents. The refresh methods do this too, but only when their section is visible.
		enableDisableSaveButton();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog id 0 is the progress dialog opened by getDiversions. Its title and message come
		// from mDialogTitle and mDialogMessage.
		if (id == 0) {
			((ProgressDialog)dialog).setTitle(mDialogTitle);
			((ProgressDialog)dialog).setMessage(getString(mDialogMessage));
		}
	}

	private int mDialogTitle;
	private int mDialogMessage;
	
	private void getDiversions() {
		// These fields must be set before showDialog(0), because onPrepareDialog reads them when
		// the dialog is prepared.
		mDialogTitle = R.string.dialog_diversion_title;
		mDialogMessage = R.string.dialog_diversion_message;
		super.showDialog(0);
		
		OneApplication app = ((OneApplication)getApplication());
		Intent i = new Intent(this, OneService.class);
		i.setAction("ACTION_GET_DIVERSIONS");
		i.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
		i.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
		i.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
		// The request carries the application's stored credentials and MSISDN. The result arrives
		// asynchronously in handleResponse or onError.
		startService(i);
	}
	
	/**
	 * Enable or disable the save button depending on if there's anything to save.
	 */
	private void enableDisableSaveButton() {
		// Save needs a non-empty name plus at least one setting: CLI, call forwarding, or a
		// non-empty diversion list. For example, the name "Work" with nothing else added keeps the
		// button disabled, and adding one quick diversion enables it.
		mSaveButton.setEnabled(mProfile.name.length() > 0
				&&	(mProfile.cliSettings != null
					|| mProfile.callForwarding != null
					|| (mDiversionManager != null && mDiversionManager.mPresetDiversions != null && !mDiversionManager.mPresetDiversions.isEmpty())
					|| (mDiversionManager != null && mDiversionManager.mRelativeDiversions != null && !mDiversionManager.mRelativeDiversions.isEmpty())));
	}
	
	/**
	 * Refresh the CLI table presentation, and current status
	 */
	private void refreshCLI( final GOne model ) {
		// The section is hidden when there is no CLI data, the extended CLI service is off, or the
		// CLI settings cannot be changed.
		if(model.getCLI() == null || !mModel.isServiceEnabled(ServiceItem.EXTENDED_CLI) || !model.getCLI().canChangeSettings()) {
			mCLIContainer.setVisibility(View.GONE);
		} else {
			// The container is rebuilt from scratch on each call: a title, then either an add
			// button or the active setting's row.
			mCLIContainer.removeAllViews();
			mCLIContainer.addView(View.inflate(this, R.layout.cli_title, null));

			final View ret;
			if (mProfile.cliSettings == null) {
				ret = View.inflate( this, R.layout.v3_create_new_profile_add_button, null );
				ret.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick( View v ) {
						createAndShowSelectCLIDialog(model);
					}
				} );
				mCLIContainer.addView(ret);
			} else {
				ret = mProfile.cliSettings.getActiveSetting().toView2( this );
				ret.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick( View v ) {
						createAndShowSelectCLIDialog(model);
					}
				} );
				
				ret.findViewById( R.id.Remove ).setOnClickListener( new OnClickListener() {
					@Override
					public void onClick( View v ) {
						// Clearing the setting and rebuilding puts the add button back and re-runs
						// the save rule.
						mProfile.cliSettings = null;
						refreshCLI( mModel );
					}
				} );
				mCLIContainer.addView(ret);
			}
			enableDisableSaveButton();
		}
	}
	
	/**
	 * Present an AlertDialog to the user to select a specific CLI option
	 */
	private void createAndShowSelectCLIDialog( final GOne model ) {
		final GCLISettings cli = model.getCLI();
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( R.string.profile_diversion_select_type );
		// The item labels come from getAvailableSettingsAsArray. The tap index which is used to
		// look up the same position in this list, so the two are assumed to be in the same order.
		final List<GCLISetting> choices = cli.getAvailableSettings();
		builder.setItems( cli.getAvailableSettingsAsArray(), new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				GCLISetting s =  choices.get( which );
				// The profile takes the CLI settings object returned by the model and marks the
				// chosen entry as active.
				mProfile.cliSettings = model.getCLI();
				mProfile.cliSettings.activateSetting(s);
				refreshCLI( mModel );
			}
		} );
		builder.setNegativeButton( R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				// Do nothing.
			}
		} );
		builder.setCancelable( true );
		builder.create().show();
	}

	/**
	 * Refresh the call forwarding table presentation, and current status
	 */
	private void refreshCallForwarding( final GOne model ) {
		// The section is hidden when the call forwarding service is disabled. Otherwise it is
		// rebuilt on each call.
		if ( !model.isServiceEnabled(ServiceItem.CALL_FORWARD)) {
			mForwardingContainer.setVisibility( View.GONE );
		} else {
			mForwardingContainer.removeAllViews();
			mForwardingContainer.addView( View.inflate( this, R.layout.call_forwarding_title, null ) );
			
			final GCFSettings settings = mProfile.callForwarding;
			if ( settings == null ) {// No forwarding is set in the profile yet.
				final View ret = View.inflate( this, R.layout.v3_create_new_profile_add_button, null ); 
				ret.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick( View v ) {
						GCFSettings cfSettings = model.getCallForwardingSettings();
						if (cfSettings != null) {
							String ser = new Gson().toJson(cfSettings);
							// The editor is seeded with the number of the first account, so the
							// settings are expected to contain at least one account.
							GCFAccount originalAccount = cfSettings.getAccounts().get(0);
							String nbr = originalAccount.number;
							
							Intent launchActivity = new Intent(CreateProfile.this, CallForward.class);
							// Only the presence of the CREATE extra is used here, so its text does
							// not matter to this code.
							launchActivity.putExtra("CREATE", "anything really");
							launchActivity.putExtra("DATA", ser);
							launchActivity.putExtra("NBR", nbr);
							
							// The edited settings come back as JSON under Intent.EXTRA_TEMPLATE.
							startActivityForResult(launchActivity, CREATE_CALL_FORWARDING_SETTING);
						}
					}
				});
				mForwardingContainer.addView(ret);
			} else {
				// One row is added for each account. Every row is tagged with the JSON of the
				// whole settings object, so tapping any row reopens the editor on the full
				// settings, seeded with that row's own number.
				for(GCFAccount setting : settings.getAccounts()) {
					final View ret = setting.getView2( this ); 
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
																					 LinearLayout.LayoutParams.WRAP_CONTENT);
					// LayoutParams margins are in pixels, so this is a 15 px gap, not a
					// density-scaled one.
					params.bottomMargin = 15;
					ret.setTag(new Gson().toJson(settings));
					ret.setOnClickListener( new OnClickListener() {
						@Override
						public void onClick( View v ) {
							String ser = (String) v.getTag();
							Intent launchActivity = new Intent(CreateProfile.this, CallForward.class);
							launchActivity.putExtra("CREATE", "anything really");
							launchActivity.putExtra("DATA", ser);
							launchActivity.putExtra("NBR", setting.number);
							
							startActivityForResult(launchActivity, CREATE_CALL_FORWARDING_SETTING);
						}
					} );
		
					ret.findViewById( R.id.Remove ).setOnClickListener( new OnClickListener() {
						@Override
						public void onClick( View v ) {
							// Remove on any account row drops the profile's entire call forwarding
							// setting, not just that one account.
							mProfile.callForwarding = null;
							refreshCallForwarding(mModel);
						}
					} );
					mForwardingContainer.addView(ret, params);
				}	
			}
			enableDisableSaveButton();
		}
	}
	
	@Override
	protected boolean onError(String action, ErrorResponse error) {
		// If the diversion model cannot be fetched, the progress dialog is closed and the screen
		// finishes with RESULT_CANCELED, so the profile cannot be edited without diversion data.
		if ("ACTION_GET_DIVERSIONS".equals(action)) {
			this.dismissActiveDialog();
			this.setResult(RESULT_CANCELED);
			this.finish();
			
			return true;
		}
		return false;
	}
	
	@Override
	protected void handleResponse(String action, Response response) throws Exception {
		if ("ACTION_GET_DIVERSIONS".equals(action)) {
			// Replaces the cached model with the server's JSON. The add and edit dialogs read
			// mDiversionModel when they are clicked, so they use this newer model.
			mDiversionModel = new Gson().fromJson(response.getMessage(), GDiversionDataModel.class);
			this.dismissActiveDialog();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		if ( item.getItemId() == android.R.id.home ) {
			// The Up arrow leaves without saving.
			finish();
		} 
		return super.onOptionsItemSelected( item );
	}
	
	/*
	 * Manages the preset and relative diversions of the profile, and keeps
	 * track of which relative diversion is currently being edited.
	 */
	private final class ProfileDiversionManager {
		private LinearLayout				mContainer;
		
		private ArrayList<GPresetDiversion>	mPresetDiversions;
		private ArrayList<GRelativeDiversion>	mRelativeDiversions;
		
		private View	mAddButton;
		private TextView mTitle;
		/**
		 * Null lists are replaced with empty ones so that the listeners and refreshDiversions can
		 * add to and iterate over them.
		 */
		public ProfileDiversionManager(View layout, ArrayList<GRelativeDiversion> relative, ArrayList<GPresetDiversion> preset, boolean clearAll) {
			mRelativeDiversions = relative;
			mPresetDiversions = preset;
			if(mRelativeDiversions == null)
				mRelativeDiversions = new ArrayList<GRelativeDiversion>();
			if(mPresetDiversions == null)
				mPresetDiversions = new ArrayList<GPresetDiversion>();
			mView = layout;
			mTitle = (TextView)mView.findViewById(R.id.CurrentDiversionsTitle);
	        mContainer = (LinearLayout)mView.findViewById(R.id.DiversionContainer);
	        mAddButton = mView.findViewById(R.id.AddButton);
	        mCheckmark = (CheckBox)layout.findViewById(R.id.ClearDiversionsCheckmark);
	        
	        // Adds 10 dp of left padding, converted to pixels and rounded. For example, at density
	        // 2.0 this is 10 × 2.0 + 0.5 = 20.5, which truncates to 20 px.
	        final float scale = getResources().getDisplayMetrics().density;
	        mCheckmark.setPadding(mCheckmark.getPaddingLeft() + (int) (10.0f * scale + 0.5f),
	                mCheckmark.getPaddingTop(),
	                mCheckmark.getPaddingRight(),
	                mCheckmark.getPaddingBottom());
	        
	        mCheckmark.setChecked(clearAll);
	        
	        // The "Add" button that brings up the dialog 
	        mAddButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					final String[] choices;
					AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
					builder.setTitle(R.string.profile_diversion_select_type);
					
					// The quick option is offered only when the model has quick diversions.
					// Otherwise the list shows just the default entry.
					if (mDiversionModel.getQuickDiversions() == null || mDiversionModel.getQuickDiversions().isEmpty()) {
						choices = new String[] {
							getResources().getString(R.string.profile_diversion_choice_items_default)
						};
					} else {
						choices = new String[] {
							getResources().getString(R.string.profile_diversion_choice_items_quick),
							getResources().getString(R.string.profile_diversion_choice_items_default)
						};
					}
					
					builder.setItems(choices, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String chosen = choices[which];
							// The chosen entry is identified by comparing label strings, not by
							// index, because the position of the default entry depends on whether
							// the quick entry is present.
							if (getResources().getString(R.string.profile_diversion_choice_items_quick).equals(chosen)) {
								showQuickDiversionDialog(null);
							} else if (getResources().getString(R.string.profile_diversion_choice_items_default).equals(chosen)) {
								String ser = new Gson().toJson(mDiversionModel);
								Intent i = new Intent(CreateProfile.this, RelativeDiversionActivity.class);
								i.putExtra("EXTRA_DIVERSION_MODEL", ser);
								// No diversion is passed in, so RelativeDiversionActivity creates
								// a new one. currentEditable stays null, so
								// setRelativeDiversionResult will add the result to the list.
								startActivityForResult(i, CREATE_EDIT_RELATIVE_DIVERSION);
							}
						}
					});
					builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Do nothing
						}
					});
					builder.setCancelable(true);
					builder.create().show();
				}
			});
	        
	        mDeleteListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each row's view tag holds its DiversionSetting. The instanceof check decides
					// which list it is removed from.
					DiversionSetting diversion = (DiversionSetting)v.getTag();
					
					if (diversion instanceof GPresetDiversion) {
						ProfileDiversionManager.this.mPresetDiversions.remove(diversion);
						refreshDiversions();
					} else {
						ProfileDiversionManager.this.mRelativeDiversions.remove(diversion);
						refreshDiversions();
					}
				}
	        };
	        
	        mEditListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DiversionSetting diversion = (DiversionSetting)v.getTag();
					
					if (diversion instanceof GPresetDiversion) {
						showQuickDiversionDialog((GPresetDiversion)diversion);
					} else {
						// Recording the edited diversion lets setRelativeDiversionResult replace
						// it in place when the editor returns.
						currentEditable = (GRelativeDiversion)diversion;
						
						Gson g = new Gson();
						String diversionModel = g.toJson(mDiversionModel);
						String diversionStr = g.toJson(currentEditable);
						
						Intent i = new Intent(CreateProfile.this, RelativeDiversionActivity.class);
						i.putExtra("EXTRA_DIVERSION_MODEL", diversionModel);
						i.putExtra("EXTRA_DIVERSION", diversionStr);
						startActivityForResult(i, CREATE_EDIT_RELATIVE_DIVERSION);
					}
				}
	        };
			
	        refreshDiversions();
		}
		
		private View.OnClickListener	mDeleteListener;
		private View.OnClickListener	mEditListener;
		private View mView;
		private CheckBox mCheckmark;
		
		public boolean getClearAllSetting() {
			// The checkbox is read live when Save is pressed, not cached.
			return mCheckmark.isChecked();
		}

		public void refreshDiversions() {
			// Rebuilds all rows, relative diversions first and then presets, and re-evaluates Save
			// because the list contents may have changed.
			mContainer.removeAllViews();
            
			if(mRelativeDiversions == null)
				mRelativeDiversions = new ArrayList<GRelativeDiversion>();
			
			if(mPresetDiversions == null)
				mPresetDiversions = new ArrayList<GPresetDiversion>();
			
			for(DiversionSetting diversion : mRelativeDiversions) {
				View listItem = diversion.toView(CreateProfile.this, mEditListener, mDeleteListener);
				mContainer.addView(listItem, DiversionViewCreator.getBottomMarginHalf());
			}
			for(DiversionSetting diversion : mPresetDiversions) {
				View listItem = diversion.toView(CreateProfile.this, mEditListener, mDeleteListener);
				mContainer.addView(listItem, DiversionViewCreator.getBottomMarginHalf());
			}
			enableDisableSaveButton();
		}
		
		/**
		 * The relative diversion being edited in RelativeDiversionActivity, or null when a new one
		 * is being added.
		 */
		public GRelativeDiversion currentEditable = null;
		
		/**
		 * Sets the result of the user editing relative diversion
		 * @param result Result passed from RelativeDiversionActivity as intent extra string.
		 */
		public void setRelativeDiversionResult( String result ) {
			GRelativeDiversion obj = new Gson().fromJson(result, GRelativeDiversion.class);
			// There are three cases. A null currentEditable appends the parsed diversion. A null
			// result removes the edited diversion. Otherwise the parsed diversion replaces the
			// edited one at its index. currentEditable is then reset in every case.
			if(currentEditable == null) {
				mRelativeDiversions.add(obj);
			} else {
				if(result == null) {
					mRelativeDiversions.remove(this.currentEditable);
				} else {
					int index = mRelativeDiversions.indexOf(this.currentEditable);
					mRelativeDiversions.set(index, obj);
				}
			}
			currentEditable = null;
			refreshDiversions();
		}
		
		private void showQuickDiversionDialog(final GPresetDiversion pd) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
			// The tapped item is read back from the list's adapter. A null pd adds it, while a
			// non-null pd replaces that preset at its index.
			builder.setAdapter(new PresetDiversionAdapter(mDiversionModel.getQuickDiversions()), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AlertDialog alert = (AlertDialog)dialog;
					GPresetDiversion obj = (GPresetDiversion)alert.getListView().getAdapter().getItem(which);
					if (obj != null) {
						if(pd != null) {
							int index = mPresetDiversions.indexOf(pd);
							mPresetDiversions.set(index, obj);
						} else {
							mPresetDiversions.add(obj);
						}
						
						refreshDiversions();
					}
				}
			});
			// Cancel simply closes the dialog and leaves the presets unchanged.
			builder.setNegativeButton(R.string.dialog_cancel, null);
			builder.setCancelable(true);
			builder.create().show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == CREATE_CALL_FORWARDING_SETTING) {
				// The call forwarding result replaces the profile's whole setting and rebuilds its
				// section.
				String gsonSer = data.getStringExtra(Intent.EXTRA_TEMPLATE);
				GCFSettings gcfSettings = new Gson().fromJson(gsonSer, GCFSettings.class);
				mProfile.callForwarding = gcfSettings;

				refreshCallForwarding(mModel);
			} else if (requestCode == CREATE_EDIT_RELATIVE_DIVERSION) {
				String result = data.getStringExtra("EXTRA_DIVERSION_RESULT");
				// Called only on RESULT_OK, so RESULT_CANCELED never reaches
				// setRelativeDiversionResult.
				mDiversionManager.setRelativeDiversionResult(result);
			}
		} else if (resultCode == RESULT_CANCELED) {
			if (requestCode == CREATE_EDIT_RELATIVE_DIVERSION) {
				// Cancelling an edit clears currentEditable, so the next result from the editor is
				// treated as a new diversion.
				mDiversionManager.currentEditable = null;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// The name is read from the field rather than from the callback arguments and copied into
		// the profile on every change, so the save rule always sees the current text.
		mProfile.name = mProfileName.getText().toString();
		enableDisableSaveButton();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
