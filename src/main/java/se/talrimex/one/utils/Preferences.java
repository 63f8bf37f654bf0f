/*
 * Keeps the app's small persistent settings in one private SharedPreferences file. Fixed keys back
 * the named flags: a version-warning timestamp, log attaching, and two completion flags. Generic
 * write/read overloads let callers store strings, numbers and comma-joined lists under their own
 * keys. Every method opens the same file from the given Context, so any key written by one method
 * is visible to all the others and is wiped by clear.
 */
package se.talrimex.one.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class Preferences {

	/**
	 * Name of the preferences file that every method in this class opens.
	 */
	private static final String FC_PREFS = "fc_preferences";
	private static final String GLOBAL_PREFS = "global_preferences";
	
	private static final String VERSION_WARNING_TIMESTAMP = "version_warning_timestamp";
	private static final String ATTACH_LOG_STATUS = "attach_log_status";
	private static final String AGREEMENT_COMPLETED = "agreement_completed";
	private static final String DIVERSION_WARNING_COMPLETED = "diversion_warning_completed";

	/**
	 * Returns 0 when no timestamp has ever been stored.
	 */
	public static long getVersionWarningTimestamp(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		return prefs.getLong(VERSION_WARNING_TIMESTAMP, 0);
	}

	/**
	 * apply() writes to memory at once and to disk in the background, so a following get sees the
	 * new value immediately.
	 */
	public static void setVersionWarningTimestamp(Context context, long millis) {
		SharedPreferences prefs = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(VERSION_WARNING_TIMESTAMP, millis);
		editor.apply();
	}

	public static void setAttachLogStatus(Context context, boolean active) {
		SharedPreferences prefs = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(ATTACH_LOG_STATUS, active);
		editor.apply();
	}

	/**
	 * Defaults to true, so log attaching counts as on until false is stored explicitly.
	 */
	public static boolean getAttachLogStatus(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		return prefs.getBoolean(ATTACH_LOG_STATUS, true);
	}

	/**
	 * One-way flag: nothing here stores false, so only clear() removes it.
	 */
	public static void setAgreementCompleted(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(AGREEMENT_COMPLETED, true);
		editor.apply();
	}

	public static boolean agreementCompleted(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		return prefs.getBoolean(AGREEMENT_COMPLETED, false);
	}

	public static void setDiversionWarningCompleted(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(DIVERSION_WARNING_COMPLETED, true);
		editor.apply();
	}

	public static boolean diversionWarningCompleted(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		return prefs.getBoolean(DIVERSION_WARNING_COMPLETED, false);
	}

	/**
	 * Removes every key in the file, including the named flags, and commits synchronously.
	 */
	public static void clear(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	public static void clear(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * The generic write overloads use commit(), which blocks until the disk write finishes, unlike
	 * the named setters that use apply().
	 */
	public static void write(Context context, String key, String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void write(Context context, String key, long value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void write(Context context, String key, int value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Joins the values with commas, so {"a","b","c"} is stored as "a,b,c" and an empty array is
	 * stored as "". Read it back with readStringArray or readStringList.
	 */
	public static void write(Context context, String key, String[] values) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		StringBuilder value = new StringBuilder();
		boolean first = true;
		for (String str : values) {
			if (first) {
				first = false;
			} else {
				value.append(',');
			}
			value.append(str);
		}
		editor.putString(key, value.toString());
		editor.commit();
	}

	@Deprecated
	public static void write(Context context, String key, ArrayList<String> values) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		StringBuilder value = new StringBuilder();
		boolean first = true;
		for (String str : values) {
			if (first) {
				first = false;
			} else {
				value.append(',');
			}
			value.append(str);
		}
		editor.putString(key, value.toString());
		editor.commit();
	}

	public static void writeStringArray(Context context, String key, ArrayList<String> values) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		StringBuilder value = new StringBuilder();
		boolean first = true;
		for (String str : values) {
			if (first) {
				first = false;
			} else {
				value.append(',');
			}
			value.append(str);
		}
		editor.putString(key, value.toString());
		editor.commit();
	}

	/**
	 * Stores the numbers as comma-joined text, so [1, 20] becomes "1,20". A null element throws
	 * NullPointerException on unboxing. There is no matching int reader, so the values come back
	 * as strings through readStringList or readStringArray.
	 */
	public static void writeIntArray(Context context, String key, ArrayList<Integer> values) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		StringBuilder value = new StringBuilder();
		boolean first = true;
		for (int v : values) {
			if (first) {
				first = false;
			} else {
				value.append(',');
			}
			value.append(String.valueOf(v));
		}
		editor.putString(key, value.toString());
		editor.commit();
	}

	/**
	 * Gives defaultValue only when the key is absent. A key stored under another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public static String readString(Context context, String key, String defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		String value = sharedPreferences.getString(key, defaultValue);
		return value;
	}

	public static int readInt(Context context, String key, int defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		int value = sharedPreferences.getInt(key, defaultValue);
		return value;
	}

	public static long readLong(Context context, String key, long defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		long value = sharedPreferences.getLong(key, defaultValue);
		return value;
	}

	/**
	 * Returns null when the key is absent. Otherwise it splits on commas: "a,b" gives [a, b], a
	 * stored "" gives the one-element array [""], and trailing empty pieces are dropped, so "a,"
	 * gives [a].
	 */
	public static String[] readStringArray(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		String v = sharedPreferences.getString(key, null);
		if (v != null) {
			String[] value = v.split(",");
			return value;
		}
		return null;
	}

	/**
	 * Never returns null. A missing key or a stored empty string gives an empty list, and
	 * otherwise the list holds the comma-separated pieces.
	 */
	public static ArrayList<String> readStringList(Context context, String key) {
		ArrayList<String> value = new ArrayList<String>();
		SharedPreferences sharedPreferences = context.getSharedPreferences(FC_PREFS, Context.MODE_PRIVATE);
		String v = sharedPreferences.getString(key, null);
		if (v != null && !v.isEmpty()) {
			for (String str : v.split(",")) {
				value.add(str);
			}
		}
		return value;
	}

}
