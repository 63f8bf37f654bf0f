/*
 * Static helpers that build display strings for the app version, OS version and device, and that
 * normalize phone numbers to an international prefix.
 */
package se.talrimex.one.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class Utils {
    private Utils() {
    }

    /**
     * Produces "name (code)", for example "2.1 (42)". When the package lookup fails, it falls back
     * to " (0)".
     */
    public static String getAppVersionString(final Context context) {
        String versionName = "";
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Fall back to an empty version name and code 0
        }

        return versionName + " (" + versionCode + ")";
    }

    public static String getOsVersionString() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * The prefix check is case-sensitive. Manufacturer "Acme" with model "Acme X1" gives "ACME
     * X1", while model "X1" gives "ACME X1" through the concatenation branch.
     */
    public static String getDeviceString() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return (manufacturer + " " + model).toUpperCase();
        }
    }

	/**
	 * Trims the number and prefixes "+" unless it is empty or already starts with '+' or '0'. For
	 * example, " 4670 " becomes "+4670", "0701" is returned unchanged and "   " becomes "".
	 */
	public static String appendPlus(final String number) {
		final String trimmedNumber = number.trim();
		if (trimmedNumber.length() == 0) {
			return trimmedNumber;
		}
		final char firstChar = trimmedNumber.charAt(0);

		if (firstChar == '+' || firstChar == '0') {
			return trimmedNumber;
		}

		return "+" + trimmedNumber;
	}
}
