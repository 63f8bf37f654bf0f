/*
 * Models one forwarding rule (type, mode, target number, ring count) as read by Gson, and builds
 * an editor view for it on demand. toView inflates the view once and wires a number field and two
 * spinners so that edits write straight back into the public fields, and refresh matches what is
 * visible to those values. toParam turns the current values, or the typed text when a view exists,
 * into the request object, and compareTo gives the order the account sorts by. Only an
 * unconditional setting keeps a listener, which it calls when its mode changes.
 */
package se.talrimex.one.gson;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import se.talrimex.one.R;
import se.talrimex.one.helpers.ForwardMode;
import se.talrimex.one.utils.FontUtils;
import se.talrimex.one.v2.Injection;

public class GCFAccountSetting implements Comparable<GCFAccountSetting> {
	@SerializedName("forwardMode")
	public String forwardMode = null;
	@SerializedName("otherMsisdn")
	public String otherMSISDN = null;
	@SerializedName("numberOfRingTones")
	public String numberOfRingTones = null;
	@SerializedName("type")
	public String type = null;
	/**
	 * Set only by toView; once set, getPhoneNumber and toParam read the typed text from it.
	 */
	private transient EditText mPhoneNumberField;
	/**
	 * Built once by toView and reused; toParam and refresh treat a non-null view as a sign that
	 * the editor exists.
	 */
	private transient View mView = null;
	/**
	 * Ring count range for the spinner; toView replaces these defaults with the values passed to
	 * it.
	 */
	private transient int mMinSignals = 3;
	private transient int mMaxSignals = 8;
	private transient OnUnconditionalEnabledListener mListener = null;
	private transient boolean mEnabled = true;
	
	/**
	 * Takes the target number from the other setting's field when that setting has a view, so text
	 * that was typed but not sent carries over. The view, field and listener are not copied, so
	 * the copy builds its own editor.
	 */
	public GCFAccountSetting(GCFAccountSetting other) {
		this.forwardMode = other.forwardMode;
		this.otherMSISDN = other.getPhoneNumber();
		this.numberOfRingTones = other.numberOfRingTones;
		this.type = other.type;
		this.mEnabled = true;
	}
	
	/**
	 * Only an unconditional setting keeps the listener, and other types drop it; type must be
	 * non-null.
	 */
	public void setOnUnconditionalEnabledListener(OnUnconditionalEnabledListener listener) {
		if (this.type.equals(CFTools.TYPE_UNCONDITIONAL)) {
			this.mListener = listener;
		}
	}
	
	String getPhoneNumber() {
		if (mPhoneNumberField == null) {
			return this.otherMSISDN;
		}
		return this.mPhoneNumberField.getText().toString();
	}
	

	/**
	 * Busy and no-answer settings store the flag, and refresh then shows or hides their view.
	 */
	void setEnabled(boolean enable) {
		if (!this.type.equals(CFTools.TYPE_UNCONDITIONAL)) {
			this.mEnabled = enable;
			refresh();
		} else {
			// Unconditional always enabled
			this.mEnabled = true;
		}
		
	}
	
	/**
	 * The range is stored on every call, but the ring count list is built only on the first call,
	 * when the view is inflated; later calls only refresh and return the cached view.
	 */
	public View toView(Context parent, int minNumberOfRingTones, int maxNumberOfRingTones) {
		this.mMinSignals = minNumberOfRingTones;
		this.mMaxSignals = maxNumberOfRingTones;
		if (mView == null) {
			mView = View.inflate(parent, R.layout.forward_setting, null);

			TextView settingTitle = (TextView) mView.findViewById(R.id.SettingTitle);
			settingTitle.setText(CFTools.getTypeString(this.type));

			mPhoneNumberField = (EditText) mView.findViewById(R.id.MSISDNField);
			if (otherMSISDN == null || otherMSISDN.isEmpty()) {
				//This is empty so lets put in if we have the latest one...
				if (Injection.provideAppStateRepository().existLatestCallForwardNumberInput()) {
					mPhoneNumberField
							.setText(Injection.provideAppStateRepository().getLatestCallForwardNumberInput());
				} else {
					mPhoneNumberField.setText(otherMSISDN);
				}
			} else {
				mPhoneNumberField.setText(otherMSISDN);
			}


			mPhoneNumberField.setSelection(mPhoneNumberField.getText().length());

			mPhoneNumberField.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Keeps otherMSISDN equal to the typed text, so refresh, which writes
					// otherMSISDN back into the field, does not wipe what the user entered.
					otherMSISDN = s.toString();
				}
			});

			final Spinner destinationSpinner = (Spinner) mView.findViewById(R.id.DestinationSpinner);
			final Spinner numberSignalSpinner = (Spinner) mView.findViewById(R.id.NumberSignalsSpinner);

			ArrayList<String> list = new ArrayList<String>();
			// Builds one string per count from min to max inclusive; 3 and 8 give six entries, 3
			// to 8, and a min above max gives an empty list.
			for (int i = mMinSignals; i <= mMaxSignals; ++i) {
				list.add(String.valueOf(i));
			}
			numberSignalSpinner.setAdapter(new NumberOfSignalsAdapter(list));
			// Selects the saved ring count: in the list 3 to 8, a count of 5 is index 2, and a
			// null or unlisted count selects the first entry.
			int pos = ((NumberOfSignalsAdapter) numberSignalSpinner.getAdapter())
					.getSelectedItemIndex(this.numberOfRingTones);
			numberSignalSpinner.setSelection(pos);
			numberSignalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// Stores the chosen count as a string, which toParam sends unchanged.
					numberOfRingTones = (String) parent.getSelectedItem();
					refresh();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});

			// The adapter limits a no-answer setting to voicemail or a number, so it cannot be set
			// inactive here; an unknown saved mode selects index 0.
			destinationSpinner.setAdapter(new DestinationAdapter(this.type));
			pos = ((DestinationAdapter) destinationSpinner.getAdapter()).indexOfDestination(this.forwardMode);
			destinationSpinner.setSelection(pos);
			destinationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
					ForwardMode fm = (ForwardMode) parent.getSelectedItem();
					forwardMode = fm.getSettingName();
					
					refresh();
					// After refresh, an unconditional setting tells its account whether it is now
					// active, so the account hides or shows the other settings.
					if (type.equals(CFTools.TYPE_UNCONDITIONAL) && mListener != null) {
						mListener.onUnconditionalEnabled(!forwardMode.equals(CFTools.MODE_INACTIVE));
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
		}
		// Runs on every call, so a cached view shows the current enabled flag and mode.
		refresh();
		return mView;
	}

	/**
	 * Spinner adapter over the ring count strings; each row shows the count followed by a label,
	 * and drop-down rows use the regular font.
	 */
	private final class NumberOfSignalsAdapter extends BaseAdapter {
		ArrayList<String> mSignalEntries = new ArrayList<String>();

		public NumberOfSignalsAdapter(ArrayList<String> list) {
			mSignalEntries = list;
		}

		@Override
		public int getCount() {
			return mSignalEntries.size();
		}

		@Override
		public Object getItem(int position) {
			return mSignalEntries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Returns 0, the lowest count, for a null or unlisted value.
		 */
		public int getSelectedItemIndex(String currentNumberOfRingTones) {
			if (currentNumberOfRingTones != null) {
				int pos = mSignalEntries.indexOf(currentNumberOfRingTones);
				if (pos != -1) {
					return pos;
				}
			}
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = View.inflate(parent.getContext(), R.layout.number_list_item, null);
			}

			TextView titleView = (TextView) v.findViewById(R.id.Title);
			TextView textView = (TextView) v.findViewById(R.id.Text);
			textView.setText(mSignalEntries.get(position) + " " + parent.getContext().getString(
					R.string.cf_number_signals_setting));

			return v;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = View.inflate(parent.getContext(),
						R.layout.number_dropdown_item, null);
			}

			Typeface font = FontUtils.loadFont(FontUtils.Font.REGULAR, parent.getContext().getAssets());

			// Set typeface
			TextView textView = (TextView) v.findViewById(R.id.Text);
			textView.setTypeface(font);
			textView.setText(mSignalEntries.get(position) + " " + parent.getContext().getString(
					R.string.cf_number_signals_setting));

			return v;
		}
	}

	/**
	 * Spinner adapter over ForwardMode values; the setting name of the chosen value is what gets
	 * stored in forwardMode.
	 */
	private final class DestinationAdapter extends BaseAdapter {
		ForwardMode[] mModes = null;
		private final String mType;

		public DestinationAdapter(String type) {
			mType = type;
			if (CFTools.TYPE_NO_ANSWER.equals(type)) {
				mModes = new ForwardMode[] { ForwardMode.EUROVOICE, ForwardMode.MSISDN };
			} else {
				mModes = ForwardMode.values();
			}
		}

		@Override
		public int getCount() {
			return mModes.length;
		}

		@Override
		public Object getItem(int position) {
			return mModes[position];
		}

		@Override
		public long getItemId(int position) {
			// Ids follow the enum ordinal, so a mode keeps its id even in the shorter no-answer
			// list.
			return mModes[position].ordinal();
		}

		/**
		 * Matches by setting name; no match, including a null name, gives 0.
		 */
		public int indexOfDestination(String settingName) {
			for (int i = 0; i < mModes.length; ++i) {
				if (mModes[i].getSettingName().equals(settingName)) {
					return i;
				}
			}
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = View.inflate(parent.getContext(), R.layout.setting_list_item, null);
			}

			TextView titleView = (TextView) v.findViewById(R.id.Title);
			TextView textView = (TextView) v.findViewById(R.id.Text);
			textView.setText(mModes[position].getStringResource());
			if (CFTools.TYPE_UNCONDITIONAL.equals(this.mType)) {
				titleView.setVisibility(View.GONE);
			}

			return v;

		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = View.inflate(parent.getContext(), R.layout.setting_drop_down_item, null);
			}

			Typeface font = FontUtils.loadFont(FontUtils.Font.REGULAR, parent.getContext().getAssets());

			// Set typeface
			TextView textView = (TextView) v.findViewById(R.id.Text);
			textView.setTypeface(font);
			textView.setText(mModes[position].getStringResource());

			return v;
		}
	}

	/**
	 * With uncondEnabled the setting is sent in reset form, without a target number: no-answer
	 * goes to voicemail with 4 ring tones as a number, and other types go to INACTIVE. Otherwise
	 * the current mode is sent, and forwardMode must be non-null.
	 */
	JSONObject toParam(boolean uncondEnabled) {
		JSONObject result = new JSONObject();
		try {
			if (uncondEnabled) {
				// Unconditional forwarding is enabled, so the other settings are reset
				if (CFTools.TYPE_NO_ANSWER.equals(this.type)) {
					result.put("forwardMode", "EUROVOICE");
					// Set the default number of ringtones
					result.put("numberOfRingTones", 4);
				} else {
					result.put("forwardMode", "INACTIVE");
				}
				result.put("type", this.type);
			} else {
				result.put("forwardMode", forwardMode);
				if (forwardMode.equals(CFTools.MODE_MSISDN)) {
					if (mView == null) {
						// not modified
						result.put("otherMsisdn", otherMSISDN);
					} else {
						// Sends the typed text and saves it as the latest number input, which
						// toView uses to prefill an empty field.
						result.put("otherMsisdn", mPhoneNumberField.getText().toString());
						
						Injection.provideAppStateRepository().setLatestCallForwardNumberInput(mPhoneNumberField.getText().toString());
					}
				}

				// Only no-answer settings carry a ring count, and both branches send the stored
				// string.
				if (CFTools.TYPE_NO_ANSWER.equals(this.type)) {
					if (mView != null) {
						result.put("numberOfRingTones", numberOfRingTones);
					} else {
						// not modified
						result.put("numberOfRingTones", numberOfRingTones);

					}
				}

				result.put("type", this.type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	private void refresh() {
		if (mView != null) {
			final Spinner destinationSpinner = (Spinner) mView.findViewById(R.id.DestinationSpinner);
			final Spinner numberSignalSpinner = (Spinner) mView.findViewById(R.id.NumberSignalsSpinner);
			final EditText phoneNumberField = (EditText) mView.findViewById(R.id.MSISDNField);
			
			// Shows the number field only in MSISDN mode, and refills it unless the stored number
			// is null or the text null.
			if (showNumberEntry(this.forwardMode)) {
				phoneNumberField.setVisibility(View.VISIBLE);
				if (this.otherMSISDN != null && !this.otherMSISDN.equals("null")) {
					phoneNumberField.setText(this.otherMSISDN);
				}
			} else {
				phoneNumberField.setVisibility(View.GONE);
			}
			
			// The ring count spinner is shown only for a no-answer setting whose chosen
			// destination is not INACTIVE.
			if (showNumberSignals(type) && !destinationSpinner.getSelectedItem().
					equals(ForwardMode.INACTIVE)) {
				numberSignalSpinner.setVisibility(View.VISIBLE);
			} else {
				numberSignalSpinner.setVisibility(View.GONE);
			}
			
			// A disabled setting hides its whole editor, which is how an active unconditional
			// setting removes the others from the screen.
			mView.setVisibility(mEnabled ? View.VISIBLE :
					View.GONE);
		}
	}
	@Override
	public String toString() {
		return "GCFSetting [forwardMode=" + forwardMode + ", otherMSISDN=" + otherMSISDN + ", numberOfRingTones="
				+ numberOfRingTones + ", type=" + type + "]";
	}

	private static boolean showNumberSignals(String type) {
		return CFTools.TYPE_NO_ANSWER.equals(type);
	}

	/**
	 * Throws on a null mode, since equals is called on it.
	 */
	public static boolean showNumberEntry(String forwardMode) {
		return forwardMode.equals(CFTools.MODE_MSISDN);
	}

	/**
	 * Puts unconditional first, busy second and no-answer last; equal types give 0, and
	 * Collections.sort keeps such settings in their order. Example: no-answer compared with busy
	 * gives 1, so busy comes first.
	 */
	@Override
	public int compareTo(GCFAccountSetting other) {
		int result = 0;

		if (!other.type.equals(this.type)) {
			if (this.type.equals(CFTools.TYPE_UNCONDITIONAL)) {
				result = -1;
			} else if (this.type.equals(CFTools.TYPE_NO_ANSWER)) {
				result = 1;
			} else if (this.type.equals(CFTools.TYPE_BUSY)) {
				if (other.type.equals(CFTools.TYPE_NO_ANSWER)) {
					result = -1;
				} else if (other.type.equals(CFTools.TYPE_UNCONDITIONAL)) {
					result = 1;
				}
			}
		}

		return result;
	}

	/**
	 * Implemented by GCFAccount and called by an unconditional setting's destination spinner, with
	 * true when the new mode is not INACTIVE.
	 */
	interface OnUnconditionalEnabledListener {
		void onUnconditionalEnabled(boolean enabled);
	}
}
