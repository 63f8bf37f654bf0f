/*
 * Lets the user edit or delete one call diversion, held as a GDiversion together with its
 * GDiversionDataModel. The data comes either as JSON extras parsed in onCreate or, when only an id
 * is given, from an ACTION_GET_DIVERSIONS request to OneService whose reply handleResponse parses.
 * Both paths meet in onDataLoaded, which binds views and listeners and shows the current values.
 * Listeners write edits straight into mDiversion. Save and delete send intents to OneService, and
 * their replies set RESULT_OK with the returned model JSON and close the activity. Each request
 * sets mDialogTitle and mDialogMessage before showing dialog 0, so onPrepareDialog gives the
 * shared progress dialog matching text.
 */
package se.talrimex.one;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.Date;
import java.util.GregorianCalendar;

import se.talrimex.one.adapters.DestinationAdapter;
import se.talrimex.one.adapters.ReasonAdapter;
import se.talrimex.one.analytics.AnalyticsEvent;
import se.talrimex.one.analytics.AnalyticsWrapper;
import se.talrimex.one.gson.GDestination;
import se.talrimex.one.gson.GDiversion;
import se.talrimex.one.gson.GDiversionDataModel;
import se.talrimex.one.gson.GOne;
import se.talrimex.one.gson.GReason;
import se.talrimex.one.net.Response;
import se.talrimex.one.service.OneService;
import se.talrimex.one.utils.FontUtils;
import se.talrimex.one.utils.time.TimeWrapper;

/**
 * Edit diversion activity.
 */
public class EditDiversion extends ActivityBase {
	private Button mReasonButton;
	private Button mFromButton;
	private Button mToButton;
	private CheckBox mIndefinetlyCheckbox;
	private Spinner mDivertToSpinner;
	private EditText mMessageEditText;
	private Button mDeleteButton;
	private Button mSaveChangesButton;

	/**
	 * The diversion being edited. Listeners change it in place and save serializes it. It stays
	 * null until data is loaded, so no view method may run before onDataLoaded.
	 */
	private GDiversion mDiversion;
	/**
	 * Source of the reason list, the destination list and the destination index used to fill the
	 * dialogs and the spinner.
	 */
	private GDiversionDataModel mModel;
	/**
	 * Set only when the activity is started with an id; its presence picks the server-loading path
	 * in onCreate and the lookup key in handleResponse.
	 */
	private String mDiversionId;

	/**
	 * String resource ids read by onPrepareDialog; every request method sets both of these before
	 * calling showDialog(0).
	 */
	private int mDialogTitle;
	private int mDialogMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_diversion);
		setupActionBar(R.drawable.ic_actionbar_arrow, R.string.v2_actionbar_title_diversion_edit);
		
		// Default result, so leaving by back, home or a failed load reports cancel; only a
		// successful delete or update replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);

		final Intent intent = getIntent();
		mDiversionId = intent.getStringExtra("EXTRA_DIVERSION_ID");
		final String diversionJson = intent.getStringExtra("EXTRA_DIVERSION");
		final String modelJson = intent.getStringExtra("EXTRA_DIVERSION_MODEL");
		// sanity check
		if(mDiversionId != null) {
			// load diversion model from server
			registerForApiActions("ACTION_DELETE_DIVERSION",
					"ACTION_UPDATE_CUSTOM_DIVERSION",
					"ACTION_GET_DIVERSIONS");
			// Views are not set up here; onDataLoaded runs later from handleResponse once the
			// reply arrives.
			getDiversions();
		} else {
			// Without an id, both JSON extras are required, and a missing one closes the activity
			// before any view is touched.
			if(diversionJson == null || modelJson == null) {
				finish();
				return;
			}
			// parse json data
			final Gson gson = new Gson();
			// Both objects are parsed before onDataLoaded, because it reads mModel and mDiversion
			// right away.
			mModel = gson.fromJson(modelJson, GDiversionDataModel.class);
			mDiversion = gson.fromJson(diversionJson, GDiversion.class);
			// setup UI etc
			onDataLoaded();
			// register for api actions
			registerForApiActions("ACTION_DELETE_DIVERSION",
					"ACTION_UPDATE_CUSTOM_DIVERSION");
		}
	}

	/**
	 * Sends the stored password, username and account from OneApplication to OneService; the reply
	 * reaches handleResponse under the action registered in onCreate.
	 */
	private void getDiversions() {
		// Must be set before showDialog(0), because onPrepareDialog reads these fields to fill in
		// the dialog.
		mDialogTitle = R.string.dialog_diversion_title;
		mDialogMessage = R.string.dialog_diversion_message;
		showDialog(0);

		OneApplication app = (OneApplication) getApplication();
		Intent i = new Intent(this, OneService.class);
		i.setAction("ACTION_GET_DIVERSIONS");
		i.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
		i.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
		i.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
		startService(i);
	}

	private void initViews() {
		final Typeface light = FontUtils.loadFont(FontUtils.Font.LIGHT, this.getAssets());
		FontUtils.loadFont(FontUtils.Font.REGULAR, this.getAssets());
		mReasonButton = (Button) findViewById(R.id.PresetReasonSpinner);
		mDivertToSpinner = (Spinner) findViewById(R.id.DivertToSpinner);
		mMessageEditText = (EditText) findViewById(R.id.ExtraReasonText);
		mFromButton = (Button) findViewById(R.id.FromButton);
		mToButton = (Button) findViewById(R.id.ToButton);
		mIndefinetlyCheckbox = (CheckBox) findViewById(R.id.DiversionCheckmark);

		// add 10dp of extra left padding, converted to pixels
		final float scale = getResources().getDisplayMetrics().density;
		// Converts 10dp to pixels with rounding by adding 0.5 before the int cast: density 2.0
		// gives 20.5 and so 20px, and density 1.5 gives 15.5 and so 15px. The new amount is added
		// to the existing left padding.
		mIndefinetlyCheckbox.setPadding(mIndefinetlyCheckbox.getPaddingLeft() + (int)(10.0f * scale + 0.5f),
				mIndefinetlyCheckbox.getPaddingTop(),
				mIndefinetlyCheckbox.getPaddingRight(),
				mIndefinetlyCheckbox.getPaddingBottom());

		mSaveChangesButton = (Button) findViewById(R.id.SaveChangesButton);
		mDeleteButton = (Button) findViewById(R.id.DeleteButton);
		mDeleteButton.setTypeface(light);
		mSaveChangesButton.setTypeface(light);
	}

	/**
	 * Must run after initViews, since it uses the view fields, and after mModel and mDiversion
	 * exist, since the handlers read them.
	 */
	private void setListeners() {
		mReasonButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder ab = new AlertDialog.Builder(EditDiversion.this);
				ab.setAdapter(new ReasonAdapter(mModel.getReasons()), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen item comes from the dialog's own list adapter, the
						// ReasonAdapter built from mModel.getReasons(), at the tapped position.
						final GReason item = (GReason)((AlertDialog)dialog).getListView().getAdapter().getItem(which);
						mDiversion.reason = item;

						// Both buttons are redrawn from mDiversion after its reason is replaced.
						refreshDateButtons(EditDiversion.this);
						refreshReasonButton(EditDiversion.this);
					}
				});
				ab.setCancelable(true);
				final AlertDialog dialog = ab.create();
				dialog.show();
			}
		});

		mDivertToSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected destination object is stored into mDiversion, so the spinner and
				// the data stay in step without a separate save step.
				final GDestination item = (GDestination)parent.getAdapter().getItem(position);
				mDiversion.destination = item;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// do nothing
			}
		});

		mFromButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the date-then-time dialog chain on the start wrapper, which is changed in
				// place.
				showDatePickerDialog(EditDiversion.this, mDiversion.getStartTimeWrapper());
			}
		});

		mToButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePickerDialog(EditDiversion.this, mDiversion.getEndTimeWrapper());
			}
		});

		mDeleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// only diversions with an id can be deleted
				if(mDiversion.id != -1) {
					deleteDiversion(mDiversion.id);
				}
			}
		});

		mSaveChangesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The typed message is copied before validation, so it stays in mDiversion even if
				// validation stops the save.
				mDiversion.message = mMessageEditText.getText().toString();

				// check if start time is before end time
				if(!mIndefinetlyCheckbox.isChecked()) {
					// Times are compared only when the indefinite box is unchecked, and equal
					// times are rejected too: a start and end both at 10:00 shows the alert and
					// sends nothing.
					final long fromTime = mDiversion.getStartTimeWrapper().getTimeUTC();
					final long toTime = mDiversion.getEndTimeWrapper().getTimeUTC();
					if(fromTime >= toTime) {
						AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
						builder.setTitle(R.string.diversion_time_not_valid_title);
						builder.setMessage(R.string.diversion_time_not_valid_message);
						builder.setPositiveButton(R.string.dialog_ok, null);
						builder.show();		
						return;
					}
				}

				// toJson also gets the checkbox state. A null result sends no request and leaves
				// the activity open with no message.
				final String data = GDiversion.toJson(mDiversion, mIndefinetlyCheckbox.isChecked());
				if(data != null) {
					updateCustomDiversion(data, String.valueOf(mDiversion.id));
				}
			}
		});

		mIndefinetlyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// While indefinite is checked, the end time cannot be edited and its button shows
				// no text.
				mToButton.setEnabled(!isChecked);
				if(isChecked)
					// clear the text of the disabled button
					mToButton.setText("");
				else {
					// When the box is unchecked and there is no end date, the end is set to now so
					// the button has a real value to show and edit.
					if(!mDiversion.getEndTimeWrapper().isValid())
						mDiversion.setEndTimeUTC(System.currentTimeMillis());
					mToButton.setText(mDiversion.getEndTimeWrapper().getFormattedString(buttonView.getContext()));
				}
			}
		});
	}

	/**
	 * With no diversion it shows the plain label; otherwise it puts the reason's label into the
	 * formatted resource, and Html.fromHtml renders any markup in it.
	 */
	private void refreshReasonButton(Context context) {
		if(mDiversion == null)
			mReasonButton.setText(Html.fromHtml(context.getString(R.string.d_custom_diversion_reason_text)));
		else
			mReasonButton.setText(Html.fromHtml(String.format(context.getString(R.string.d_custom_diversion_reason_text_with_value), mDiversion.reason.label)));
	}

	/**
	 * Refresh "From" and "Until" buttons from mDiversion.
	 * @param context which will reformat date using current locale and given context.
	 */
	public void refreshDateButtons(Context context) {
		if (mDiversion == null)
			return;
		final TimeWrapper startTime = mDiversion.getStartTimeWrapper();
		final TimeWrapper endTime = mDiversion.getEndTimeWrapper();
		// An invalid end time means the diversion has no end: the To button is disabled and
		// cleared, and the box is checked. The wrapper is then set to now, so a later uncheck or
		// date pick starts from the current time. Once setListeners has run, setChecked also fires
		// the checked-change listener whenever the state flips.
		if (!endTime.isValid()) {
			mToButton.setEnabled(false);
			mToButton.setText("");
			mIndefinetlyCheckbox.setChecked(true);
			endTime.setTimeUTC(System.currentTimeMillis());
		} else {
			mToButton.setEnabled(true);
			mToButton.setText(endTime.getFormattedString(context));
			mIndefinetlyCheckbox.setChecked(false);
		}
		mFromButton.setText(startTime.getFormattedString(context));
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if(id == 0) {
			// Dialog 0 is treated as a ProgressDialog. Its text is whatever the last request
			// method stored in the two fields.
			final ProgressDialog pd = (ProgressDialog)dialog;
			pd.setTitle(mDialogTitle);
			pd.setMessage(getString(mDialogMessage));
		}
	}

	private void deleteDiversion(int id) {
		mDialogTitle = R.string.dialog_delete_diversion_title;
		mDialogMessage = R.string.dialog_delete_diversion_message;
		showDialog(0);

		OneApplication app = (OneApplication) getApplication();
		Intent i = new Intent(this, OneService.class);
		i.setAction("ACTION_DELETE_DIVERSION");
		i.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
		i.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
		i.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
		// The int id is sent as a string extra; the reply is handled in the
		// ACTION_DELETE_DIVERSION branch of handleResponse.
		i.putExtra("INTENT_EXTRA_ID", String.valueOf(id));
		startService(i);
	}

	/**
	 * data is the diversion JSON, sent as the POST body for the given id. The analytics event is
	 * recorded when the request is sent, not when it succeeds.
	 */
	void updateCustomDiversion(final String data, final String id) {
		mDialogTitle = R.string.dialog_update_diversion_title;
		mDialogMessage = R.string.dialog_update_diversion_message;
		showDialog(0);

		OneApplication app = (OneApplication) getApplication();
		Intent i = new Intent(this, OneService.class);
		i.setAction("ACTION_UPDATE_CUSTOM_DIVERSION");
		i.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
		i.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
		i.putExtra("INTENT_EXTRA_ID", id);
		i.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
		i.putExtra("INTENT_EXTRA_POST_DATA", data);
		startService(i);

		// send analytics
		AnalyticsWrapper.trackEvent(this, AnalyticsEvent.DIVERSION_EDIT.appendOrigin(getActivityOrigin().getValue()), null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		// The home arrow closes the activity with whatever result is already set, which is
		// RESULT_CANCELED unless a request has succeeded.
		if (itemId == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void handleResponse(String action, Response response) throws Exception {
		if("ACTION_GET_DIVERSIONS".equals(action)) {
			// parse response as model
			final Gson gson = new Gson();
			// The whole model is replaced from the reply, and then the diversion is looked up in
			// it by the string id from the launch intent.
			mModel = gson.fromJson(response.getMessage(), GDiversionDataModel.class);
			mDiversion = mModel.findDiversion(mDiversionId);

			// A null result means the id is not in the returned model, so a toast is shown and the
			// activity closes without ever setting up its views.
			if(mDiversion == null) {
				Toast.makeText(this, R.string.failed_to_load_diversion_model_toast, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				onDataLoaded();
			}

			// The progress dialog is dismissed on both the found and the not-found paths.
			dismissActiveDialog();
		} else if("ACTION_DELETE_DIVERSION".equals(action)) {
			// GOne.invalidate is called with the action name before the new model is returned to
			// the caller.
			GOne.invalidate("ACTION_DELETE_DIVERSION");
			Toast.makeText(this, R.string.ed_diversion_deleted_toast, Toast.LENGTH_SHORT).show();				
			Intent i = new Intent();
			// The server's reply goes back under the same extra key that this activity reads on
			// launch, so the caller can reuse it directly.
			i.putExtra("EXTRA_DIVERSION_MODEL", response.getMessage());
			setResult(RESULT_OK, i);
			finish();
		} else if("ACTION_UPDATE_CUSTOM_DIVERSION".equals(action)) {
			GOne.invalidate("ACTION_UPDATE_CUSTOM_DIVERSION");
			Toast.makeText(this, R.string.ed_diversion_updated_toast, Toast.LENGTH_SHORT).show();
			Intent i = new Intent();
			i.putExtra("EXTRA_DIVERSION_MODEL", response.getMessage());
			setResult(RESULT_OK, i);
			finish();
		}
	}

	/**
	 * Called when data is ready to be populated into the activity UI.
	 * Either in onCreate if data was passed as raw json, or otherwise after
	 * ACTION_GET_DIVERSIONS has successfully returned data.
	 */
	private void onDataLoaded() {
		// Views first, then listeners, then values. Because the listeners exist before
		// refreshDateButtons calls setChecked, the checkbox handler also runs during this first
		// fill.
		initViews();
		setListeners();

		// populate ui
		refreshDateButtons(this);
		refreshReasonButton(this);
		mMessageEditText.setText(mDiversion.message);
		// The destination index is found before the adapter is set, and then used to preselect the
		// spinner.
		final int position = mModel.indexOfDestination(mDiversion.destination);
		mDivertToSpinner.setAdapter(new DestinationAdapter(mModel.getDestinations()));
		mDivertToSpinner.setSelection(position);
	}

	@SuppressWarnings("deprecation")
	public void showDatePickerDialog(Context context, final TimeWrapper wrapper) {
		// Only the year, month and day of the stored time seed the picker. Date getters return
		// local-time fields, and getYear counts from 1900, which is why 1900 is added.
		Date date = new Date(wrapper.getTimeUTC());
		final GregorianCalendar calendar = new GregorianCalendar(1900+date.getYear(), date.getMonth(), date.getDate());
		Log.d("Telenor One", "Time/ date: " + calendar.toString());

		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			// Per-dialog flag that makes onDateSet act at most once, so the time picker is opened
			// only once for each date choice.
			boolean fired = false;

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if(!fired) {
					fired = true;
					Log.d("Telenor One", "onDateSet " + year + " " + monthOfYear + " " + dayOfMonth);

					// The chosen date is written into the wrapper, and then the time picker
					// continues with the same wrapper so the hour and minute are added to it.
					wrapper.putDateOfYear(year, monthOfYear, dayOfMonth);
					showTimePickerDialog(context, wrapper);
				}
			}
		}, calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH),
				calendar.get(java.util.Calendar.DATE));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog.show();
	}

	@SuppressWarnings("deprecation")
	public void showTimePickerDialog(Context context, final TimeWrapper wrapper) {
		Date date = new Date(wrapper.getTimeUTC());
		// Seeds the picker's hour and minute from the wrapper's current local time; the picker is
		// shown in 24-hour mode.
		final GregorianCalendar calendar = new GregorianCalendar(date.getYear(), date.getMonth(),
				date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds());

		TimePickerDialog timePickerDialog = new TimePickerDialog(context,
				new TimePickerDialog.OnTimeSetListener() {
					boolean fired = false;

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						if(!fired) {
							// The hour and minute are set, and then commit is called before the
							// redraw, so refreshDateButtons reads the updated time.
							wrapper.putTimeOfDay(hourOfDay, minute);
							wrapper.commit();
							// redraw
							refreshDateButtons(context);
						}
					}
				}, calendar.get(GregorianCalendar.HOUR_OF_DAY),
				calendar.get(GregorianCalendar.MINUTE), true);
		timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		timePickerDialog.show();
	}
}
