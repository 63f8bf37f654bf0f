/*
 * Builds HTML report text from string resources for a form bundle's errand. The simple variant
 * wraps only the errand between the start and end resources. The full variant also adds device
 * info, recent successful and unsuccessful traffic rows and recent crash rows. Each database
 * section opens a cursor, formats one resource row per record with alternating background colours,
 * and closes the cursor in a finally block. All sections share one static date formatter.
 */
package se.talrimex.one.analytics.gav4;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import se.talrimex.one.R;
import se.talrimex.one.constants.Constants;
import se.talrimex.one.contacttelenor.ContactTelenor;
import se.talrimex.one.db.crash.CrashDbHelper;
import se.talrimex.one.db.traffic.TrafficDbHelper;
import se.talrimex.one.utils.Utils;

public class LogGenerator {

    /**
     * Locale.US keeps the digits ASCII whatever the device locale, and HH gives a 24-hour clock.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.US);

    /**
     * Holds only static methods, so the private constructor blocks instantiation.
     */
    private LogGenerator() {
    }

    /**
     * Repeats the form_log formatting of generateFormLogHtml inline, framed by the start and end
     * resources, with no device, traffic or crash sections.
     */
    public static String generateSimpleHtml(Context context, ContactTelenor.FormBundle bundle) {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.start));
        builder.append(String.format(context.getString(R.string.form_log), bundle.getErrand()));
        builder.append(context.getString(R.string.end));
        return builder.toString();
    }

    /**
     * The report's sections appear in this append order, between the single start and end
     * resources.
     */
    public static String generateFullHtml(Context context, ContactTelenor.FormBundle bundle) {
        StringBuilder builder = new StringBuilder()
                .append(context.getString(R.string.start))
                .append(generateFormLogHtml(context, bundle))
                .append(generateDeviceInfoLogHtml(context))
                .append(generateSuccessfulTrafficLogHtml(context))
                .append(generateUnsuccessfulTrafficLogHtml(context))
                .append(generateCrashLogHtml(context))
                .append(context.getString(R.string.end));
        return builder.toString();
    }

    /**
     * Fills the form_log resource's placeholder with the errand text.
     */
    private static String generateFormLogHtml(Context context, ContactTelenor.FormBundle bundle) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format(context.getString(R.string.form_log), bundle.getErrand()));
        return builder.toString();
    }

    /**
     * The device_info placeholders must take, in order, app version, OS version and device string.
     */
    private static String generateDeviceInfoLogHtml(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format(context.getString(R.string.device_info),
                Utils.getAppVersionString(context), Utils.getOsVersionString(),
                Utils.getDeviceString()));
        return builder.toString();
    }

    private static String generateSuccessfulTrafficLogHtml(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.successful_network_calls_start));
        // Passes 30 as the count argument to the traffic helper, and the loop renders every row
        // the cursor yields.
        Cursor cursor = TrafficDbHelper.getLatestSuccessful(context, 30);
        try {
            int i = 0;
            while (cursor.moveToNext()) {
                // new Date(long) reads the column as epoch milliseconds.
                String timestamp = dateFormat.format(new Date(cursor.getLong(cursor
                        .getColumnIndex("timestamp"))));
                String uri = cursor.getString(cursor.getColumnIndex("uri"));
                // A SQL null and the literal text "null" both print as "null", and so never reach
                // substring.
                if (uri == null || uri.equals("null")) {
                    uri = "null";
                } else {
                    // strips the base URL, keeping its last character
                    uri = uri.substring((Constants.getBaseUrl().length() - 1));
                }

                String network = cursor.getString(cursor.getColumnIndex("network"));
                cursor.getString(cursor.getColumnIndex("data"));
                int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                int signalStrength = cursor.getInt(cursor
                        .getColumnIndex("signal_strength"));

                //printable strings
                String signalStrengthStr = signalStrength == 99 ? "N/A" : Integer.toString
                        (signalStrength);

                //alternate row colors depending on even index or odd index
                String textColor = i % 2 == 0 ? "#E2E4E5" : "#F5F4EA";

                // The argument order must match the resource's placeholders: colour, timestamp,
                // uri, network, duration, signal.
                String row = String.format(context.getString(R.string.successful_network_calls_item),
                        textColor, timestamp, uri, network, Integer.toString(duration),
                        signalStrengthStr);

                builder.append(row);
                i++;
            }
        } finally {
            // Runs even if formatting throws, so the cursor is released on every path.
            cursor.close();
        }
        builder.append(context.getString(R.string.successful_network_calls_end));
        return builder.toString();
    }

    /**
     * Mirrors the successful-traffic section but keeps the data column as the response, placed
     * between duration and signal in the row.
     */
    private static String generateUnsuccessfulTrafficLogHtml(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.unsuccessful_network_calls_start));
        // Passes 30 as the count argument, the same as the successful section.
        Cursor cursor = TrafficDbHelper.getLatestUnsuccessful(context, 30);
        try {
            int i = 0;
            while (cursor.moveToNext()) {
                String timestamp = dateFormat.format(new Date(cursor.getLong(cursor
                        .getColumnIndex("timestamp"))));
                String uri = cursor.getString(cursor.getColumnIndex("uri"));
                if (uri == null || uri.equals("null")) {
                    uri = "null";
                } else {
                    // strips the base URL, keeping its last character
                    uri = uri.substring((Constants.getBaseUrl().length() - 1));
                }

                String network = cursor.getString(cursor.getColumnIndex("network"));
                String response = cursor.getString(cursor.getColumnIndex("data"));
                int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                int signalStrength = cursor.getInt(cursor
                        .getColumnIndex("signal_strength"));

                //printable strings
                String signalStrengthStr = signalStrength == 99 ? "N/A" : Integer.toString
                        (signalStrength);

                //alternate row colors depending on even index or odd index
                String textColor = i % 2 == 0 ? "#E2E4E5" : "#F5F4EA";

                // Seven arguments here against six in the successful row, so the two item
                // resources are not interchangeable.
                String row = String.format(context.getString(R.string
                        .unsuccessful_network_calls_item), textColor, timestamp, uri, network,
                        Integer.toString(duration), response, signalStrengthStr);

                builder.append(row);
                i++;
            }
        } finally {
            cursor.close();
        }
        builder.append(context.getString(R.string.unsuccessful_network_calls_end));
        return builder.toString();
    }

    /**
     * Renders crash rows with no uri or signal handling, passing message and trace to the row
     * unchanged.
     */
    private static String generateCrashLogHtml(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.crash_log_start));
        // Passes 10 as the count argument to the crash helper.
        Cursor cursor = CrashDbHelper.getLatestCrashes(context, 10);
        try {
            int i = 0;
            while (cursor.moveToNext()) {
                String timestamp = dateFormat.format(new Date(cursor.getLong(cursor
                        .getColumnIndex("timestamp"))));
                String message = cursor.getString(cursor.getColumnIndex("message"));
                String stackTrace = cursor.getString(cursor.getColumnIndex("trace"));

                //alternate row colors depending on even index or odd index
                String htmlBg = i % 2 == 0 ? "#E2E4E5" : "#F5F4EA";

                // Argument order: background colour, timestamp, message, stack trace.
                String row = String.format(context.getString(R.string.crash_log_item), htmlBg,
                        timestamp, message, stackTrace);

                builder.append(row);
                i++;
            }
        } finally {
            cursor.close();
        }
        builder.append(context.getString(R.string.crash_log_end));
        return builder.toString();
    }

}
