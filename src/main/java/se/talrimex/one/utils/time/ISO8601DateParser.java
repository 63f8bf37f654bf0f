/*
 * Reads and writes the ISO-8601 date-times that the API uses, such as 2013-03-11T17:17:00+01:00.
 * parse accepts optional milliseconds after the seconds and a zone of Z, +HH:MM or +HHMM.
 */
package se.talrimex.one.utils.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ISO8601DateParser {

    /**
     * Length 19 of the fixed date and time part. It serves both as the minimum input length and as
     * the point where the fraction or zone begins.
     */
    private static final int DATE_TIME_LENGTH = "yyyy-MM-ddTHH:mm:ss".length();

    public static Date parse(String input) throws ParseException {
        if (input == null || input.length() < DATE_TIME_LENGTH) {
            throw new ParseException("Not an ISO-8601 date-time: " + input, 0);
        }

        String dateTime = input.substring(0, DATE_TIME_LENGTH);
        String rest = input.substring(DATE_TIME_LENGTH);
        String millis = "000";
        if (rest.startsWith(".")) {
            int end = 1;
            while (end < rest.length() && Character.isDigit(rest.charAt(end))) {
                end++;
            }
            // Pads or cuts the fraction to exactly three digits for SSS: .5 gives 500, .123456
            // gives 123, and a lone dot gives 000.
            millis = (rest.substring(1, end) + "000").substring(0, 3);
            rest = rest.substring(end);
        }

        String zone;
        // Every accepted zone is turned into the +HHMM form that the Z pattern reads: Z gives
        // +0000 and +01:00 gives +0100. An empty rest, meaning no zone at all, is rejected.
        if (rest.equals("Z")) {
            zone = "+0000";
        } else if (rest.matches("[+-]\\d\\d:\\d\\d")) {
            zone = rest.replace(":", "");
        } else if (rest.matches("[+-]\\d{4}")) {
            zone = rest;
        } else {
            throw new ParseException("Not an ISO-8601 zone: " + input, DATE_TIME_LENGTH);
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into
        // the next year.
        format.setLenient(false);
        return format.parse(dateTime + "." + millis + zone);
    }

    /**
     * The offset comes from the default time zone, so the same instant prints with different
     * offsets on differently configured devices.
     */
    public static String toString(Date date) {
        String formatted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(date);
        // +0100 becomes +01:00
        return formatted.substring(0, formatted.length() - 2) + ":" + formatted.substring(formatted.length() - 2);
    }
}
