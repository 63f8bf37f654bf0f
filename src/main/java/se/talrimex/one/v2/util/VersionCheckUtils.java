/*
 * Supplies the values a version check needs: the app version with extra dots removed, the platform
 * name and an intent filter for the two version broadcasts. It also rate-limits the
 * optional-upgrade warning to once per UTC day, comparing the current time with the timestamp
 * saved in preferences.
 */
package se.talrimex.one.v2.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import se.talrimex.one.R;
import se.talrimex.one.utils.Preferences;

/**
 * Utility functions related to version checking; public methods for getting the common app
 * constants required for version check requests.
 */
public class VersionCheckUtils {

    private VersionCheckUtils() {

    }

    /**
     * Returns this application's version name, as put into android:versionName in the
     * AndroidManifest.xml file, with all dots after the first one removed.
     *
     * @param context Call from an activity.
     * @return the version name, or an empty string if the package is not found.
     */
    public static String getVersionCheckAppVersion(Context context) {
        String appVersion = "";
        try {
            // If the lookup fails, appVersion keeps its initial value, and stripDots returns that
            // value unchanged.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String replacedString = stripDots(appVersion);
        return replacedString;
    }

    /**
     * Removes any extra dots in the string. Only one dot is allowed (the first one is kept).
     *
     * @return String with only one dot included if there was some in it
     * <p>
     * If there are no dots in the string it is returned without changes
     * <p>
     * If the first dot is the last character, the string is returned without changes
     */
    public static String stripDots(String toStrip) {
        String retVal = toStrip;
        if (toStrip.length() == 0 || !toStrip.contains(".")) {
            return retVal;
        }

        // Everything after the first dot loses its dots. For example, "1.2.3" gives before "1" and
        // after "2.3", which becomes "1.23".
        int index = toStrip.indexOf('.');
        if (index == toStrip.length() - 1) {
            return retVal;
        }

        String beforeStr = toStrip.substring(0, index);
        String afterStr = toStrip.substring(index + 1);
        String aStr2 = afterStr.replaceAll("\\.", "");
        retVal = beforeStr + "." + aStr2;

        return retVal;
    }

    public static boolean shouldShowVersionWarningDialog(Context context) {
        long lastWarningTimestamp = Preferences.getVersionWarningTimestamp(context);
        long now = System.currentTimeMillis();
        // The milliseconds are divided by 86,400,000 to get whole days since the epoch, in UTC. A
        // warning at 23:59 UTC and a check at 00:01 UTC the next day therefore count as different
        // days, so the dialog may be shown again minutes later.
        int lastWarningDay = (int) (lastWarningTimestamp / (1000 * 60 * 60 * 24));
        int nowDay = (int) (now / (1000 * 60 * 60 * 24));
        // This returns false for the rest of the UTC day once
        // showVersionWarningDialog has stored the current time.
        return (lastWarningDay != nowDay);
    }
    /**
     * Creates an intent filter with the version check inactive and warning actions.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("se.talrimex.one.common.INTENT_ACTION_APP_VERSION_INACTIVE");
        intentFilter.addAction("se.talrimex.one.common.INTENT_ACTION_APP_VERSION_WARNING");
        return intentFilter;
    }

    /**
     * The platform identifier of the app to be version checked.
     *
     * @return the platform identifier.
     */
    public static String getVersionCheckPlatform() {
        return "android";
    }

    public static void showVersionInactiveDialog(final Activity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(R.string.versioncheck_mandatory_upgrade_title);
        alertDialogBuilder.setMessage(R.string.versioncheck_mandatory_upgrade_text);
        alertDialogBuilder.setPositiveButton(R.string.versioncheck_positive_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The only button opens the upgrade page in a browser; a missing handler is
                // ignored.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mobileoperator.example/app-android"));
                try {
                    activity.startActivity(i);
                } catch (ActivityNotFoundException e) {
                }
                // The activity always finishes, whether or not the page opened, and the dialog
                // cannot be cancelled, so this screen cannot be used without upgrading.
                activity.finish();
            }
        });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    public static void showVersionWarningDialog(final Activity activity) {
        // The timestamp is saved before the dialog appears, so the once-per-day limit applies even
        // if the user leaves without tapping a button.
        Preferences.setVersionWarningTimestamp(activity, System.currentTimeMillis());
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(R.string.versioncheck_optional_upgrade_title);
        alertDialogBuilder.setMessage(R.string.versioncheck_optional_upgrade_text);
        alertDialogBuilder.setPositiveButton(R.string.versioncheck_positive_button_text, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mobileoperator.example/app-android"));
                try {
                    activity.startActivity(i);
                } catch (ActivityNotFoundException e) {
                }
                activity.finish();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.versioncheck_negative_button_text, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining only closes the dialog, and the user stays on the current screen.
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }
}
