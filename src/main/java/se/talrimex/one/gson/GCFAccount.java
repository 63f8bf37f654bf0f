/*
 * Models one phone number and its forwarding settings as read by Gson, and turns them into a
 * request body, summary views and a status line. getSettings sorts the list on first use into
 * unconditional, busy, no-answer order and registers this account as the listener, so an active
 * unconditional setting hides the others in the editor. toParam and getStatusLine depend on that
 * order, so getSettings should run before them; toParam reads the list directly and does not sort
 * it.
 */
package se.talrimex.one.gson;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.talrimex.one.R;

public class GCFAccount implements GCFAccountSetting.OnUnconditionalEnabledListener {
	@SerializedName("number")
	public String number = null;
	@SerializedName("settings")
	private ArrayList<GCFAccountSetting> mSettings = null;
	
	/**
	 * Transient, so Gson neither reads nor writes it; it is set once getSettings has sorted and
	 * wired the list.
	 */
	private transient boolean initialized = false;
	
	/**
	 * Copies every setting into a new list under a different number; the copies start unwired, so
	 * the first getSettings sorts them and registers this account again. other must have a
	 * non-null settings list.
	 */
	public GCFAccount(GCFAccount other, String number) {
		this.number = number;
		mSettings = new ArrayList<GCFAccountSetting>();
		for (GCFAccountSetting s : other.mSettings) {
			GCFAccountSetting ns = new GCFAccountSetting(s);
			mSettings.add(ns);
		}
	}
	
	public ArrayList<GCFAccountSetting> getSettings() {
		if (!initialized) {
			Log.w("Telenor One", "Refreshing CF for number " + this.number);
			Collections.sort(this.mSettings);
			for (GCFAccountSetting setting : this.mSettings) {
				setting.setOnUnconditionalEnabledListener(this);
			}
			// Shows every busy and no-answer editor at first; the unconditional setting ignores
			// the flag and stays enabled.
			for (GCFAccountSetting setting : this.mSettings) {
				setting.setEnabled(true);
			}
			initialized = true;
		}
		return this.mSettings;
	}

	@Override
	public void onUnconditionalEnabled(boolean enable) {
		for (GCFAccountSetting setting : this.mSettings) {
			setting.setEnabled(!enable);
		}

	}

	@Override
	public String toString() {
		return "GCFInfo [number=" + number + ", settings=" + mSettings + "]";
	}

	/**
	 * A null newMSISDN keeps this account's number. Settings that come after an active
	 * unconditional one are sent in reset form: sorted unconditional MSISDN, busy MSISDN,
	 * no-answer MSISDN gives busy INACTIVE and no-answer EUROVOICE with 4 ring tones. Settings
	 * before it in the list are sent as they are, and on a JSONException the partly filled object
	 * is returned.
	 */
	public JSONObject toParam(String newMSISDN) {
		JSONObject result = new JSONObject();
		try {
			boolean unconditionalEnabled = false;
			
			if (newMSISDN == null) {
				result.put("number", this.number);
			} else {
				result.put("number", newMSISDN);
			}
			JSONArray array = new JSONArray();
			for (GCFAccountSetting setting : mSettings) {
				if (setting.type.equals(CFTools.TYPE_UNCONDITIONAL) && !setting.forwardMode
						.equals(CFTools.MODE_INACTIVE)) {
					unconditionalEnabled = true;
					array.put(setting.toParam(false));
				} else {
					array.put(setting.toParam(unconditionalEnabled));
				}
			}

			result.put("settings", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Each known setting picks its line and format string, and the mode label is put into the
	 * format and parsed as HTML. An inactive setting hides its own line, and an active
	 * unconditional setting also hides the busy and not-reachable lines; no later step shows a
	 * line again, so hiding does not depend on order.
	 */
	public View getView(Context context) {
		View v = View.inflate(context, R.layout.call_forwarding_summary, null);

		TextView numberText = (TextView) v.findViewById(R.id.PhoneNbrText);
		TextView uncondText = (TextView) v.findViewById(R.id.UnconditionalText);
		TextView notReachableText = (TextView) v.findViewById(R.id.NotReachableText);
		TextView busyText = (TextView) v.findViewById(R.id.BusyText);

		numberText.setText(this.number);
		uncondText.setVisibility(View.VISIBLE);
		notReachableText.setVisibility(View.VISIBLE);
		busyText.setVisibility(View.VISIBLE);
		for (GCFAccountSetting setting : getSettings()) {
			TextView textView = null;
			int textRes = -1;

			if (setting.type.equals(CFTools.TYPE_BUSY)) {
				textView = busyText;
				textRes = R.string.cp_cf_busy;
			}
			if (setting.type.equals(CFTools.TYPE_NO_ANSWER)) {
				textView = notReachableText;
				textRes = R.string.cp_cf_unreachable;
			}
			if (setting.type.equals(CFTools.TYPE_UNCONDITIONAL)) {
				textView = uncondText;
				textRes = R.string.cp_cf_always;
				if (!setting.forwardMode.equals(CFTools.MODE_INACTIVE)) {
					notReachableText.setVisibility(View.GONE);
					busyText.setVisibility(View.GONE);
				}
			}

			if (textView != null && setting.forwardMode.equals(CFTools.MODE_INACTIVE)) {
				textView.setVisibility(View.GONE);
			}

			if (textView != null) {
				textView.setText(Html.fromHtml(String.format(context.getString(textRes),
						context.getString(CFTools.getModeString(setting.forwardMode)))));
			}
		}

		return v;
	}
	
	/**
	 * Runs the same steps as getView on the call_forwarding_summary_2 layout, which must hold the
	 * same four view ids.
	 */
	public View getView2(Context context) {
		View v = View.inflate(context, R.layout.call_forwarding_summary_2, null);

		TextView numberText = (TextView) v.findViewById(R.id.PhoneNbrText);
		TextView uncondText = (TextView) v.findViewById(R.id.UnconditionalText);
		TextView notReachableText = (TextView) v.findViewById(R.id.NotReachableText);
		TextView busyText = (TextView) v.findViewById(R.id.BusyText);

		numberText.setText(this.number);
		uncondText.setVisibility(View.VISIBLE);
		notReachableText.setVisibility(View.VISIBLE);
		busyText.setVisibility(View.VISIBLE);
		for (GCFAccountSetting setting : getSettings()) {
			TextView textView = null;
			int textRes = -1;

			if (setting.type.equals(CFTools.TYPE_BUSY)) {
				textView = busyText;
				textRes = R.string.cp_cf_busy;
			}
			if (setting.type.equals(CFTools.TYPE_NO_ANSWER)) {
				textView = notReachableText;
				textRes = R.string.cp_cf_unreachable;
			}
			if (setting.type.equals(CFTools.TYPE_UNCONDITIONAL)) {
				textView = uncondText;
				textRes = R.string.cp_cf_always;
				if (!setting.forwardMode.equals(CFTools.MODE_INACTIVE)) {
					notReachableText.setVisibility(View.GONE);
					busyText.setVisibility(View.GONE);
				}
			}

			if (textView != null && setting.forwardMode.equals(CFTools.MODE_INACTIVE)) {
				textView.setVisibility(View.GONE);
			}

			if (textView != null) {
				textView.setText(Html.fromHtml(String.format(context.getString(textRes),
						context.getString(CFTools.getModeString(setting.forwardMode)))));
			}
		}

		return v;
	}

	/**
	 * Text is produced only when the first setting after sorting is an active unconditional one:
	 * the voicemail label, or the target number after a plus sign. Example: number 46701234567
	 * forwarding to 4681234567 gives +4681234567 (M). In any other case null is returned, and an
	 * empty settings list throws at get(0).
	 */
	public String getStatusLine(Context context) {
		ArrayList settings = getSettings();
		GCFAccountSetting unconditonalSetting = (GCFAccountSetting) settings.get(0);

		String text = null;
		if (unconditonalSetting.type.equals(CFTools.TYPE_UNCONDITIONAL) && !unconditonalSetting.forwardMode
				.equals(CFTools.MODE_INACTIVE)) {
			if (unconditonalSetting.forwardMode.equals(CFTools.MODE_VOICEMAIL)) {
				text = context.getString(CFTools.getModeString(unconditonalSetting.forwardMode));
			} else if (unconditonalSetting.forwardMode.equals(CFTools.MODE_MSISDN)) {
				text = "+" + unconditonalSetting.otherMSISDN;
			}
		}

		if (text != null) {
			if (this.number.startsWith("467") || this.number.startsWith("07")) {
				text += " (M)";
			} else {
				text += " (F)";
			}
		}
		return text;
	}
}
