/*
 * Drives an inline form for creating a custom diversion. Choosing a reason from a dialog creates a
 * GDiversion draft from the model, fills the destination spinner and reveals the detailed
 * settings. The From and To buttons open a date picker and then a time picker that write into the
 * draft's start or end TimeWrapper. The checkbox marks the diversion as indefinite. Save checks
 * the time span and hands the JSON to the listener. mDiversionBuilder is the shared state: it is
 * null until a reason is picked, and the spinner, From, To and Save handlers dereference it, so
 * they depend on the details staying hidden until then.
 */
package se.talrimex.one.helpers;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import se.talrimex.one.R;
import se.talrimex.one.adapters.DestinationAdapter;
import se.talrimex.one.adapters.ReasonAdapter;
import se.talrimex.one.gson.GDestination;
import se.talrimex.one.gson.GDiversion;
import se.talrimex.one.gson.GDiversionDataModel;
import se.talrimex.one.gson.GReason;
import se.talrimex.one.utils.FontUtils;
import se.talrimex.one.utils.time.TimeWrapper;

public final class ConfigDiversionsManager {
    /**
     * May be null; in that case Save only copies and clears the message, and it neither checks nor
     * commits anything.
     */
    private OnCommitCustomDiversionListener mListener;

    public interface OnCommitCustomDiversionListener {
        public void onCommitNewDiversion(String message);
    }

    private View         mView;
    /**
     * Replaced on every reason pick and cleared by hideDetailedSettings.
     */
    private GDiversion   mDiversionBuilder         = null;
    // Navigation controls
    private Button       mReasonButton;
    private EditText     mMessageEditText;

    // Detailed settings..
    private View         mHideShowContainer;
    private Spinner      mDivertToSpinner;
    private CheckBox     mIndefinetlyCheckbox;
    private Button       mFromButton;
    private Button       mToButton;
    private Button       mSaveButton;

    private GDiversionDataModel mModel ;


    /**
     * The views must be looked up before the listeners are attached to them. The whole form starts
     * hidden until show is called.
     */
    public ConfigDiversionsManager(Context context, View view, GDiversionDataModel model, OnCommitCustomDiversionListener listener) {
        mModel = model;
        mListener = listener;
        initViews(view);
        setListeners(context);
    }


    private void initViews(View view) {
        Typeface font = FontUtils.loadFont(FontUtils.Font.LIGHT, view.getContext().getAssets());
        mView = view;

        mReasonButton    = (Button)   view.findViewById(R.id.PresetReasonSpinner);
        mHideShowContainer = view.findViewById(R.id.hideshowcontainer);

        mDivertToSpinner = (Spinner)  view.findViewById(R.id.DivertToSpinner);

        mMessageEditText = (EditText) view.findViewById(R.id.ExtraReasonText);
        if ((mDiversionBuilder != null) && (mDiversionBuilder.message != null)) {
          mMessageEditText.setText(mDiversionBuilder.message);
        }
        mFromButton      = (Button)   view.findViewById(R.id.FromButton);
        mToButton        = (Button)   view.findViewById(R.id.ToButton);
        mIndefinetlyCheckbox   = (CheckBox) view.findViewById(R.id.DiversionCheckmark);
        // Extra 10dp left padding on the checkbox
        float dip = view.getContext().getResources().getDisplayMetrics().density;
        // Converts 10dp to pixels, rounding to the nearest pixel. Example: density 2.0 gives 20.5,
        // which is truncated to 20.
        int pix = (int) (dip * 10 + 0.5f); 
        mIndefinetlyCheckbox.setPadding(mIndefinetlyCheckbox.getPaddingLeft() + pix,
            mIndefinetlyCheckbox.getPaddingTop(),
            mIndefinetlyCheckbox.getPaddingRight(),
            mIndefinetlyCheckbox.getPaddingBottom());
        mSaveButton      = (Button)   view.findViewById(R.id.SaveDiversionButton);
        mSaveButton.setTypeface(font);

        mView.setVisibility(View.GONE);
        mHideShowContainer.setVisibility(View.GONE);
        mSaveButton.setVisibility(View.VISIBLE);
    }

    private void setListeners(final Context context) {
        mReasonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setAdapter(new ReasonAdapter(mModel.getReasons()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped position is resolved through the dialog's own list adapter to
                        // get the chosen GReason.
                        Adapter adapter = ((AlertDialog) dialog).getListView().getAdapter();
                        GReason r = (GReason) adapter.getItem(which);
                        // Any earlier draft, with its times and destination, is thrown away and
                        // rebuilt from the model's defaults for this reason.
                        mDiversionBuilder = GDiversion.createFromReason(mModel, r);
                        refreshDateButtons(context);
                        refreshReasonButton(context);
                        // The spinner is reloaded and set to the draft's default destination, so
                        // what it shows matches the new draft.
                        int counter = mModel.indexOfDestination(mDiversionBuilder.destination);

                        ArrayList<GDestination> d = mModel.getDestinations();
                        mDivertToSpinner.setAdapter(new DestinationAdapter(d));
                        mDivertToSpinner.setSelection(counter);

                        mHideShowContainer.setVisibility(View.VISIBLE);
                    }
                });
                builder.setCancelable(true);
                builder.create().show();
            }
        });

        mDivertToSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the draft's destination in step with the spinner.
                mDiversionBuilder.destination = (GDestination) parent.getAdapter().getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The pickers change the draft's wrapper object directly, so no copy needs to be
                // written back.
                showDatePickerDialog(context, mDiversionBuilder.getStartTimeWrapper());
            }
        });
        mToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDatePickerDialog(context, mDiversionBuilder.getEndTimeWrapper());
            }
        });
        mIndefinetlyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means indefinite, so the To button is disabled and blanked. On uncheck
                // with no end date, the end defaults to now, which Save will reject until a later
                // end is picked.
                mToButton.setEnabled(!isChecked);
                if (isChecked == true) {
                    mToButton.setText("");
                } else {
                    if (!mDiversionBuilder.hasEndDate()) {
                        mDiversionBuilder.setEndTimeUTC(System.currentTimeMillis());
                    }
                    mToButton.setText(mDiversionBuilder.getEndTimeWrapper().getFormattedString(buttonView.getContext()));
                }
            }
        });
        mSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The message is copied into the draft and the field cleared before the time check
                // runs.
                mDiversionBuilder.message = mMessageEditText.getText().toString();
                mMessageEditText.setText("");


                if (mListener != null) {
                  // Unless the diversion is indefinite, start must be strictly before end.
                  // Example: start 10:00 and end 10:00 shows the invalid-time dialog and commits
                  // nothing.
                  if (( !mIndefinetlyCheckbox.isChecked()) && (mDiversionBuilder.getStartTimeWrapper().getTimeUTC() >= mDiversionBuilder.getEndTimeWrapper().getTimeUTC())) {
                      AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                      builder.setTitle(R.string.diversion_time_not_valid_title);
                      builder.setMessage(R.string.diversion_time_not_valid_message);
                      builder.setPositiveButton(R.string.dialog_ok, null);
                      builder.show();
                  } else {
                      // The checkbox state is passed along so the JSON can reflect an indefinite
                      // diversion whatever the end wrapper holds.
                      String json = GDiversion.toJson(mDiversionBuilder, mIndefinetlyCheckbox.isChecked());
                      mListener.onCommitNewDiversion(json);
                  }
                }
            }
        });
    }

    private void refreshReasonButton(Context ctx) {
        if (mDiversionBuilder == null) {
            mReasonButton.setText(Html.fromHtml(ctx.getString(R.string.d_custom_diversion_reason_text)));
        } else {
            // Inserts the chosen reason's label into the HTML string resource.
            mReasonButton.setText(Html.fromHtml(String.format(ctx.getString(R.string.d_custom_diversion_reason_text_with_value), mDiversionBuilder.reason.label)));
        }
    }


    /**
     * Swaps in a new model but leaves the current draft and its details untouched.
     */
    public void show(Context ctx, GDiversionDataModel model) {
        mModel = model;

        refreshReasonButton(ctx);

        mView.setVisibility(View.VISIBLE);
    }

    public void hideDetailedSettings(Context context) {
        mDiversionBuilder = null;
        refreshReasonButton(context);
        mHideShowContainer.setVisibility(View.GONE);

    }

    /**
     * Does nothing without a draft. An invalid end wrapper is treated as indefinite: the box is
     * ticked and the end is set to now so the picker has a starting point. Changing the checkbox
     * state here also runs its change listener.
     */
    public void refreshDateButtons(Context ctx) {
        if (mDiversionBuilder != null) {
            TimeWrapper from = mDiversionBuilder.getStartTimeWrapper();
            TimeWrapper to = mDiversionBuilder.getEndTimeWrapper();
            if (to.isValid()) {
                mToButton.setEnabled(true);
                mToButton.setText(to.getFormattedString(ctx));
                mIndefinetlyCheckbox.setChecked(false);
            } else {
                mToButton.setEnabled(false);
                mToButton.setText("");
                mIndefinetlyCheckbox.setChecked(true);
                to.setTimeUTC(System.currentTimeMillis());
            }
            mFromButton.setText(from.getFormattedString(ctx));
        }
    }


    public void showDatePickerDialog(final Context ctx, final TimeWrapper wrapper) {
        Date d = new Date(wrapper.getTimeUTC());
        // Date.getYear counts from 1900, so 1900 is added back. The month stays zero-based, which
        // is what DatePickerDialog expects.
        GregorianCalendar g = new GregorianCalendar(d.getYear() + 1900, d.getMonth(), d.getDate());
        DatePickerDialog dpd = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
            // Guards against the callback being delivered more than once
            boolean fired = false;
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                if (fired == false) {
                    fired = true;
                    Log.d("Telenor One", year + " " + month + " " + day);
                    // The date is only staged here. commit is called only after a time is chosen,
                    // so cancelling the time picker leaves it uncommitted.
                    wrapper.putDateOfYear(year, month, day);
                    showTimePickerDialog(ctx, wrapper);
                }
            }
        }, g.get(Calendar.YEAR), g.get(Calendar.MONTH), g.get(Calendar.DAY_OF_MONTH));
        // Cancelling the date picker changes nothing, because the wrapper is written only in
        // onDateSet.
        dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });
        dpd.show();
    }
    public void showTimePickerDialog(final Context ctx, final TimeWrapper wrapper) {
        Date d = new Date(wrapper.getTimeUTC());
        // The year is not corrected by 1900 here, which has no effect because only the hour and
        // minute are read from this calendar.
        GregorianCalendar g = new GregorianCalendar(d.getYear(), d.getMonth(), d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds());
        TimePickerDialog tpd = new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
            // Guards against the callback being delivered more than once
            boolean fired = false;
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (fired == false) {
                    fired = true;
                    Log.d("Telenor One", hourOfDay + " " + minute);
                    wrapper.putTimeOfDay(hourOfDay, minute);
                    wrapper.commit();
                    // Redraws both buttons from the committed wrappers, which also re-syncs the
                    // indefinite checkbox.
                    refreshDateButtons(ctx);
                }
            }
        }, g.get(Calendar.HOUR_OF_DAY), g.get(Calendar.MINUTE), true);
        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });
        tpd.show();
    }
}
