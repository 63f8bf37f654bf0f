/*
 * Holds the type and mode strings that the call-forwarding JSON uses and maps them to string
 * resource ids for the on-screen labels.
 */
package se.talrimex.one.gson;

import se.talrimex.one.R;

public class CFTools {
	public static final String TYPE_NO_ANSWER = "NO_ANSWER";
	public static final String MODE_VOICEMAIL = "EUROVOICE";
	public static final String TYPE_BUSY = "BUSY";
	public static final String MODE_INACTIVE = "INACTIVE";
	public static final String MODE_MSISDN = "MSISDN";
	public static final String TYPE_UNCONDITIONAL = "UNCONDITIONAL";

	/**
	 * Null or unknown types keep the unconditional label that the result starts with, and calling
	 * equals on the constant stops null input from throwing.
	 */
	public static int getTypeString(String type) {
		int result = R.string.cf_forward_type_unconditional;

		if (TYPE_UNCONDITIONAL.equals(type)) {
			result = R.string.cf_forward_type_unconditional;
		} else if (TYPE_BUSY.equals(type)) {
			result = R.string.cf_forward_type_busy;
		} else if (TYPE_NO_ANSWER.equals(type)) {
			result = R.string.cf_forward_typ_no_answer;
		}

		return result;
	}

	/**
	 * Null or unknown modes get the inactive label; the last branch only repeats that default.
	 */
	public static int getModeString(String mode) {
		int result = R.string.cf_forward_mode_inactive;

		if (MODE_VOICEMAIL.equals(mode)) {
			result = R.string.cf_forward_mode_eurovoice;
		} else if (MODE_MSISDN.equals(mode)) {
			result = R.string.cf_forward_mode_msisdn;
		} else if (MODE_INACTIVE.equals(mode)) {
			result = R.string.cf_forward_mode_inactive;
		}

		return result;
	}

}
