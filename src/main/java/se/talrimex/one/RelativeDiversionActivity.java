/*
 * Edits one call diversion, new or existing, and hands it back to the calling screen as JSON. The
 * choice lists for reasons, durations and destinations come from a diversion data model, either
 * passed in the intent or fetched from the server when none was passed. Spinner, checkbox and
 * radio-group listeners copy the user's choices into a shared GRelativeDiversion builder. Save
 * writes the remaining fields into it and returns it as the result. Every resume calls refresh,
 * which rebuilds the adapters and, when an existing diversion was passed, preloads its values into
 * the form.
 */
package se.talrimex.one;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import se.talrimex.one.gson.GDestination;
import se.talrimex.one.gson.GDiversionDataModel;
import se.talrimex.one.gson.GDuration;
import se.talrimex.one.gson.GReason;
import se.talrimex.one.gson.GRelativeDiversion;
import se.talrimex.one.net.AsyncRequestTask;
import se.talrimex.one.net.Request;
import se.talrimex.one.net.RequestType;
import se.talrimex.one.net.Response;
import se.talrimex.one.net.json.ErrorResponse;
import se.talrimex.one.utils.FontUtils;
import se.talrimex.one.utils.time.ISO8601DateParser;

/**
 * Implements AsyncRequestTask.OnProgress so that the model request started in loadParameters
 * reports back through onFinished.
 */
public class RelativeDiversionActivity extends ActivityBase implements AsyncRequestTask.OnProgress {

	/**
	 * Identity marker only: the duration title view is tagged with this object so
	 * setDurationSpinnerEnabled can find it with findViewWithTag.
	 */
	private static final Object ORANGE_TEXT_COLOR_TAG = new Object(); 

	private GDiversionDataModel mModel = null;
	/**
	 * The diversion being edited, decoded from the intent. It stays null for a new diversion, and
	 * that null decides whether reason defaults apply and whether Delete is shown.
	 */
	private GRelativeDiversion mParam = null;
	/**
	 * Collects the user's selections as listeners fire and is serialised as the result on Save.
	 */
	private GRelativeDiversion mBuilder;
	/**
	 * Holds either the loading progress dialog or an error dialog, so each can be dismissed before
	 * the next one is shown.
	 */
	private android.app.AlertDialog mDialog;
	private RadioGroup mModeSelectGroup;
	private Spinner mReasonSpinner;
	private Spinner mDurationSpinner;
	private Spinner mDestinationSpinner;
	private EditText mMessageField;
	private CheckBox mIndefinetlyCheckbox;
	private Button mSaveButton;
	private Button mTimeButton;
	private Button mDeleteButton;
	private java.text.DateFormat timeFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relative_diversions);
		setupActionBar(R.drawable.ic_actionbar_arrow, R.string.v2_actionbar_title_relative_diversion);
		mBuilder = new GRelativeDiversion();
		timeFormat = android.text.format.DateFormat.getTimeFormat(this);
		
		Intent intent = getIntent();
		// Both extras are optional. A missing model makes onResume fetch one, and a missing
		// diversion means a new one is being created.
		String modelJson = intent.getStringExtra("EXTRA_DIVERSION_MODEL");
		String diversionsJson = intent.getStringExtra("EXTRA_DIVERSION");
		Gson gson = new Gson();

		if (modelJson != null) {
			mModel = gson.fromJson(modelJson, GDiversionDataModel.class);
		}

		if (diversionsJson != null) {
			mParam = gson.fromJson(diversionsJson, GRelativeDiversion.class);
		}

		mReasonSpinner = (Spinner) findViewById(R.id.ReasonSpinner);
		// The listeners read the item from the selected view's tag, so every adapter's getView
		// must set that tag.
		mReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				GReason reason = (GReason) view.getTag();
				mBuilder.setReason(reason);
				Log.d("Telenor One", "Thread: spinner" + Thread.currentThread().getId());
				// Reason defaults are applied only to new diversions, so selecting the stored
				// reason in refresh does not overwrite an existing diversion's end time. A reason
				// without defaultEnd means indefinite; an unparsable defaultEnd falls back to the
				// current time.
				if (mParam == null) {
					if (reason.defaultEnd == null) {
						mIndefinetlyCheckbox.setChecked(true);
					} else {
						mIndefinetlyCheckbox.setChecked(false);
						try {
							Date date = ISO8601DateParser.parse(reason.defaultEnd);
							RelativeDiversionActivity.this.refreshTimeButton(date);
						} catch (ParseException e) {
							RelativeDiversionActivity.this.refreshTimeButton(new Date());
							e.printStackTrace();
						}
					}
				}
			}

			@Override public void onNothingSelected(AdapterView<?> parent) {}
		});

		mDurationSpinner = (Spinner) findViewById(R.id.DurationSpinner);
		mDurationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mBuilder.setDuration((GDuration) view.getTag());
			}

			@Override public void onNothingSelected(AdapterView<?> parent) {}
		});

		mDestinationSpinner = (Spinner) findViewById(R.id.DestinationSpinner);
		mDestinationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mBuilder.setDestination((GDestination) view.getTag());
			}

			@Override public void onNothingSelected(AdapterView<?> parent) {}
		});

		mMessageField = (EditText) findViewById(R.id.MessageField);
		Typeface font = FontUtils.loadFont(FontUtils.Font.LIGHT, getAssets());

		mSaveButton = (Button) findViewById(R.id.SaveButton);
		mSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View view) {
				mBuilder.setMessage(mMessageField.getText().toString());
				// In relative mode only the selected duration is kept. Otherwise the duration is
				// cleared and the end time (seconds zeroed, ISO 8601) and the indefinite flag are
				// taken from the time button's Date tag and the checkbox.
				if (mModeSelectGroup.getCheckedRadioButtonId() != R.id.TimeModeRelative) {
					mBuilder.setDuration(null);

				Date date = (Date)mTimeButton.getTag();
				date.setSeconds(0);
				mBuilder.setEndTime(ISO8601DateParser.toString(date));
				mBuilder.setIsIndefinete(mIndefinetlyCheckbox.isChecked());
				}
				Toast.makeText(RelativeDiversionActivity.this, R.string.ed_diversion_updated_toast, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("EXTRA_DIVERSION_RESULT", new GsonBuilder().create().toJson(mBuilder));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		mDeleteButton = (Button) findViewById(R.id.DeleteButton);
		// There is nothing to delete for a new diversion, so the button is hidden but still takes
		// up its layout space.
		mDeleteButton.setVisibility(mParam == null ? View.INVISIBLE : View.VISIBLE);
		mDeleteButton.setOnClickListener(new View.OnClickListener() {

			// Delete reports RESULT_OK with no EXTRA_DIVERSION_RESULT, which is how the caller can
			// tell it apart from Save.
			@Override public void onClick(View view) {
				Toast.makeText(RelativeDiversionActivity.this, R.string.ed_diversion_deleted_toast, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		mTimeButton = (Button) findViewById(R.id.AbsoluteTimeButton);
		mTimeButton.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View view) {
				RelativeDiversionActivity.this.showTimePickerDialog(RelativeDiversionActivity.this, (Date)view.getTag());
			}
		});

		mIndefinetlyCheckbox = (CheckBox) findViewById(R.id.IndefinetlyCheckbox);
		float scale = getResources().getDisplayMetrics().density;
		// Converts 10dp to pixels, rounded to nearest. At density 1.5 this gives 10*1.5+0.5 =
		// 15.5, truncated to 15; at density 2.0 it gives 20.
		int dpAsPixels = (int) (10 * scale + 0.5f);
		mIndefinetlyCheckbox.setPadding(mIndefinetlyCheckbox.getPaddingLeft() + dpAsPixels, mIndefinetlyCheckbox.getPaddingTop(), mIndefinetlyCheckbox.getPaddingRight(),
				mIndefinetlyCheckbox.getPaddingBottom());
		mIndefinetlyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override public void onCheckedChanged(CompoundButton view, boolean checked) {
				if (checked) {
					mTimeButton.setEnabled(false);
				} else {
					mTimeButton.setEnabled(true);
				}
			}
		});

		mModeSelectGroup = (RadioGroup) findViewById(R.id.TimeModeGroup);
		// Absolute mode uses the time button and the indefinite checkbox; relative mode uses only
		// the duration spinner.
		mModeSelectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override public void onCheckedChanged(RadioGroup group, int checkId) {
				switch (checkId) {
					case R.id.TimeModeAbsolute:
						setDurationSpinnerEnabled(false);
						mTimeButton.setEnabled(!mIndefinetlyCheckbox.isChecked());
						mIndefinetlyCheckbox.setEnabled(true);
						break;
					case R.id.TimeModeRelative:
						setDurationSpinnerEnabled(true);
						mTimeButton.setEnabled(false);
						mIndefinetlyCheckbox.setEnabled(false);
						break;

					default:
						break;
				}
			}
		});
		mSaveButton.setTypeface(font);
		mDeleteButton.setTypeface(font);
		// The default result, so leaving by Back or the home arrow reports a cancel unless Save or
		// Delete replaces it.
		setResult(RESULT_CANCELED);
	}

	/**
	 * DurationAdapter.getView picks the title colour from the enabled state at the time the view
	 * is bound, so the view already shown is recoloured here directly before the spinner itself is
	 * toggled.
	 */
	private void setDurationSpinnerEnabled(boolean enabled) {
		ViewGroup viewGroup = (ViewGroup)mDurationSpinner.getSelectedView();
		if (viewGroup != null) {
			TextView durationTitle = (TextView)viewGroup.findViewWithTag(ORANGE_TEXT_COLOR_TAG);
			if (durationTitle != null) {
				durationTitle.setTextColor(enabled ? getResources().getColor(R.color.telenor_orange) : getResources().getColor(R.color.light_grey));
			}
		}
		mDurationSpinner.setEnabled(enabled);
	}

	@Override protected void onResume() {
		super.onResume();
		// A model passed in the intent is used directly; otherwise it is fetched and refresh runs
		// later from onFinished. Either way the form is rebuilt on each resume.
		if (mModel == null) {
			loadParameters();
		} else {
			refresh(mModel);
		}
	}

	/**
	 * Without stored credentials the activity closes at once. Otherwise it shows a non-cancelable
	 * progress dialog and issues a GET whose response arrives in onFinished.
	 */
	private void loadParameters() {
		if (mDialog != null) {
			mDialog.dismiss();
		}

		OneApplication app = (OneApplication) getApplication();

		String password = app.getPassword();
		String username = app.getUsername();
		String msisdn = app.getMSISDN();

		if ((password == null) || (username == null) || (msisdn == null)) {
			finish();
		} else {
			ProgressDialog progress = new ProgressDialog(RelativeDiversionActivity.this);
			progress.setTitle(R.string.dialog_diversion_title);
			progress.setMessage(getString(R.string.dialog_diversion_message));
			progress.setCancelable(false);
			mDialog = progress;
			mDialog.show();
			Request.Builder builder = new Request.Builder();

			StringBuilder sb = new StringBuilder();
			// The path is users/<username>/<msisdn>/diversion, with both parts trimmed and
			// URL-encoded. For example, msisdn " +46123" becomes %2B46123.
			sb.append("users/").append(URLEncoder.encode(username.trim())).append("/").append(URLEncoder.encode(msisdn.trim())).append("/diversion");
			builder.setPath(sb.toString());
			builder.setUsername(username);
			builder.setPassword(app.getPassword());
			builder.setRequestType(RequestType.GET);
			builder.setResponseTypeJson();
			Request req = builder.build();

			new AsyncRequestTask(getApplicationContext(), RelativeDiversionActivity.this).execute(req);
		}
	}

	@Override protected void handleResponse(String id, Response res) throws Exception {
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Supplies destination rows. The collapsed row carries the GDestination as its tag for the
	 * destination listener.
	 */
	private final class DestinationAdapter extends BaseAdapter {

		private ArrayList<GDestination> mDestinations;

		public DestinationAdapter(ArrayList<GDestination> destinations) {
			mDestinations = destinations;
		}

		@Override public int getCount() {
			return mDestinations.size();
		}

		@Override public Object getItem(int position) {
			return mDestinations.get(position);
		}

		@Override public long getItemId(int position) {
			// Rows have no stable id here, so every item reports -1.
			return -1;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.diversion_list_item, null);
				TextView title = (TextView) convertView.findViewById(R.id.Title);
				TextView label = (TextView) convertView.findViewById(R.id.DiversionLabel);
			}

			GDestination destination = mDestinations.get(position);

			TextView text = (TextView) convertView.findViewById(R.id.Title);
			text.setText(destination.label);
			convertView.setTag(destination);
			return convertView;
		}

		@Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.diversion_dropdown_list_item, null);
			}

			TextView text = (TextView) convertView.findViewById(R.id.Title);
			text.setText(mDestinations.get(position).label);
			return convertView;
		}
	}

	/**
	 * Supplies duration rows whose title colour tracks whether the spinner is enabled.
	 */
	private final class DurationAdapter extends BaseAdapter {

		private ArrayList<GDuration> mDurations;

		public DurationAdapter(ArrayList<GDuration> durations) {
			mDurations = durations;
		}

		@Override public int getCount() {
			return mDurations.size();
		}

		@Override public Object getItem(int position) {
			return mDurations.get(position);
		}

		@Override public long getItemId(int position) {
			return -1;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			Context ctx = parent.getContext();
			if (convertView == null) {
				convertView = View.inflate(ctx, R.layout.diversion_list_item, null);
				TextView title = (TextView) convertView.findViewById(R.id.Title);
				// Tagged so setDurationSpinnerEnabled can recolour the title
				title.setTag(ORANGE_TEXT_COLOR_TAG);
				TextView label = (TextView) convertView.findViewById(R.id.DiversionLabel);
				label.setText("");
			}

			GDuration duration = mDurations.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.Title);
			text.setText(duration.label);
			// The parent is the spinner, so a disabled spinner binds new rows in light grey and an
			// enabled one in orange.
			if (parent.isEnabled()) {
				text.setTextColor(ctx.getResources().getColor(R.color.telenor_orange));
			} else {
				text.setTextColor(ctx.getResources().getColor(R.color.light_grey));
			}
			convertView.setTag(duration);
			return convertView;
		}

		@Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.diversion_dropdown_list_item, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.Title);
			GDuration d = mDurations.get(position);
			text.setText(d.label);
			convertView.setTag(d);
			return convertView;
		}
	}

	/**
	 * Unlike the other adapters, it uses the reason's own id as the row id.
	 */
	private final class ReasonAdapter extends BaseAdapter {

		private ArrayList<GReason> mReasons;

		public ReasonAdapter(ArrayList<GReason> reasons) {
			mReasons = reasons;
		}

		@Override public int getCount() {
			return mReasons.size();
		}

		@Override public Object getItem(int position) {
			return mReasons.get(position);
		}

		@Override public long getItemId(int position) {
			return mReasons.get(position).id;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.diversion_list_item, null);
				TextView title = (TextView) convertView.findViewById(R.id.Title);
				TextView label = (TextView) convertView.findViewById(R.id.DiversionLabel);
				// Set only when the row is first inflated; recycled rows keep this label and only
				// the title changes.
				label.setText(R.string.d_reason);
			}
			GReason reason = mReasons.get(position);

			TextView text = (TextView) convertView.findViewById(R.id.Title);
			text.setText(reason.label);
			convertView.setTag(reason);
			return convertView;
		}

		@Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.diversion_dropdown_list_item, null);
			}

			TextView text = (TextView) convertView.findViewById(R.id.Title);
			GReason reason = mReasons.get(position);
			text.setText(reason.label);
			convertView.setTag(reason);
			return convertView;
		}
	}

	/**
	 * Runs after the request from loadParameters. It always dismisses the progress dialog first,
	 * then either refreshes the form or shows an error dialog whose OK button cancels and closes
	 * the activity.
	 */
	@Override public void onFinished(Response res) {
		if (mDialog != null) {
			mDialog.dismiss();
		}

		// A null response, or one that never got an answer (-1/-2), is treated as a network
		// failure, as distinct from a server error status.
		if (res == null || res.getHttpStatusCode() == Request.CLIENT_PROTOCOL_EXCEPTION || res.getHttpStatusCode() == Request.IO_EXCEPTION) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.io_error_title);
			builder.setMessage(R.string.io_error_message);
			builder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

				@Override public void onClick(DialogInterface dialog, int which) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			builder.setCancelable(true);
			mDialog = builder.create();
			mDialog.show();
		} else if (res.isStatusOk()) {
			Gson gson = new Gson();
			refresh(gson.fromJson(res.getMessage(), GDiversionDataModel.class));
		} else {
			ErrorResponse err = ErrorResponse.buildErrorResponse(res.getMessage());

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The error code is looked up in sErrorMessages, with the server's own message passed
			// as the fallback.
			String msg = sErrorMessages.get(err.getCode(), err.getMessage());
			builder.setTitle(err.getDescription());
			builder.setMessage(msg);
			builder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

				@Override public void onClick(DialogInterface dialog, int which) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			builder.setCancelable(true);
			mDialog = builder.create();
			mDialog.show();
		}
	}

	/**
	 * Replaces all three adapters and resets the form to relative mode with the current time
	 * before applying mParam. Without an mParam, the first duration is preselected.
	 */
	public void refresh(GDiversionDataModel model) {
		this.mModel = model;
		mReasonSpinner.setAdapter(new ReasonAdapter(mModel.getReasons()));
		mDurationSpinner.setAdapter(new DurationAdapter(mModel.getDurations()));
		mDestinationSpinner.setAdapter(new DestinationAdapter(mModel.getDestinations()));
		refreshTimeButton(new Date());
		mModeSelectGroup.check(R.id.TimeModeRelative);
		setDurationSpinnerEnabled(true);
		mTimeButton.setEnabled(false);
		mIndefinetlyCheckbox.setEnabled(false);

		if (mParam != null) {
			Log.d("Telenor One", "Thread: " + Thread.currentThread().getId());
			// These selections go through indexOfReason and indexOfDestination, which look up the
			// stored values in the newly installed model lists.
			mReasonSpinner.setSelection(this.mModel.indexOfReason(mParam.mReason));
			mDestinationSpinner.setSelection(this.mModel.indexOfDestination(mParam.mDestination));
			mMessageField.setText((mParam.mMessage == null) ? "" : mParam.mMessage);

			// A stored diversion without a duration is shown in absolute mode. An indefinite one
			// shows the current time with the time button disabled; otherwise its end time is
			// parsed, falling back to the current time if it cannot be parsed.
			if (mParam.mDuration == null) {
				mModeSelectGroup.check(R.id.TimeModeAbsolute);
				mIndefinetlyCheckbox.setEnabled(true);
				mIndefinetlyCheckbox.setChecked(mParam.mIsIndefinete);
				mTimeButton.setEnabled(!mParam.mIsIndefinete);
				Date date;
				if (mParam.mIsIndefinete) {
					date = new Date();
					mTimeButton.setEnabled(false);
				} else {
					try {
						date = ISO8601DateParser.parse(mParam.mEndTime);
					} catch (ParseException e) {
						date = new Date();
						e.printStackTrace();
					}
				}
				refreshTimeButton(date);
			} else {
				mModeSelectGroup.check(R.id.TimeModeRelative);
				mDurationSpinner.setSelection(this.mModel.indexOfDuration(mParam.mDuration));
				this.setDurationSpinnerEnabled(true);
				mTimeButton.setEnabled(false);
				mIndefinetlyCheckbox.setEnabled(false);
			}
		} else {
			mDurationSpinner.setSelection(0);
		}

		// Clears mDialog so a later loadParameters or error path does not dismiss a dialog that is
		// already gone.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	/**
	 * The Date kept in the tag is what Save sends and what the picker opens with; the text is only
	 * its locale time format.
	 */
	private void refreshTimeButton(Date date) {
		mTimeButton.setText(timeFormat.format(date));
		mTimeButton.setTag(date);
	}

	public void showTimePickerDialog(Context context, final Date date) {
		// Opens in 24-hour mode at the hour and minute of the given date. The chosen time is
		// written into the given date, keeping its calendar day.
		TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
			boolean fired = false;
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				if(!fired) {
					date.setHours(hour);
					date.setMinutes(minute);
					RelativeDiversionActivity.this.refreshTimeButton(date);
				}
			}
		  }, date.getHours(), date.getMinutes(), true);
        // Cancelling leaves the time button and its tag unchanged.
        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
        });
        
        timePickerDialog.show();
	}
}
