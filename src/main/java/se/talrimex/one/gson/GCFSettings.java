/*
 * Holds the top-level call-forwarding result read by Gson, made up of the allowed ring count range
 * as strings and the list of accounts, with getters that parse the range and collect the account
 * numbers.
 */
package se.talrimex.one.gson;

import android.content.Context;
import android.view.View;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import se.talrimex.one.R;

public class GCFSettings {

	@SerializedName("maxNumberOfRingTones")
	String maxNumberOfRingTones = "8";
	@SerializedName("minNumberOfRingTones")
	String minNumberOfRingTones = "3";
	@SerializedName("callforwardinfos")
	ArrayList<GCFAccount> cfInfos = null;

	/**
	 * Stores the bounds as decimal strings, the same form Gson reads them in.
	 */
	public GCFSettings(int minNumberOfRingtones, int maxNumberOfRingtones, ArrayList<GCFAccount> infos) {
		minNumberOfRingTones = String.valueOf(minNumberOfRingtones).toString();
		maxNumberOfRingTones = String.valueOf(maxNumberOfRingtones).toString();
		cfInfos = infos;
	}

	/**
	 * A null bound gives 3; a string that is not an integer throws NumberFormatException.
	 */
	public int getMinRingtones() {
		int min = 3;
		if (minNumberOfRingTones != null) {
			min = Integer.valueOf(minNumberOfRingTones);
		}
		return min;
	}

	/**
	 * A null bound gives 8, with the same parsing rule as the minimum.
	 */
	public int getMaxRingtones() {
		int max = 8;
		if (maxNumberOfRingTones != null) {
			max = Integer.valueOf(maxNumberOfRingTones);
		}
		return max;
	}

	/**
	 * A null account list gives an empty list, while getAccounts returns that null unchanged.
	 */
	public ArrayList<String> getAccountNumberList() {
		ArrayList<String> numbers = new ArrayList<String>();
		if (cfInfos != null) {
			for (GCFAccount info : cfInfos) {
				numbers.add(info.number);
			}
		}
		return numbers;
	}

	public ArrayList<GCFAccount> getAccounts() {
		return cfInfos;
	}

	@Override
	public String toString() {
		return "GCFResult [maxNumberOfRingTones=" + maxNumberOfRingTones + ", minNumberOfRingTones="
				+ minNumberOfRingTones + ", cfInfos=" + cfInfos + "]";
	}
	
	public View getTitleView(Context context) {
		return View.inflate(context, R.layout.call_forwarding_title, null);
	}
}
