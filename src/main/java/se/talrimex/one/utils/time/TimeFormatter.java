/*
 * Turns epoch-millisecond timestamps into user-facing text, using the device's date and time
 * formats and the app's string resources. getFormattedString fills a resource template with a date
 * part and a time part. formatTime builds a begins or returns phrase and picks one of four forms:
 * today, tomorrow, a weekday and date, or a weekday and date with year. toStartTime and toEndTime
 * differ only in which prefix they pass. The two sentinel values -1 and 253370761200000L yield the
 * d_diversion_end_time_indefinete string instead of a time.
 */
package se.talrimex.one.utils.time;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import se.talrimex.one.R;

public class TimeFormatter {

   public static Spanned getFormattedString(Context context, long time) {
      Date date = new Date(time);
      DateFormat dateFormat = android.text.format.DateFormat
                                    .getDateFormat(context);
      DateFormat timeFormat = android.text.format.DateFormat
                                    .getTimeFormat(context);
      // The formatted date and time are passed to String.format in that order, and the result is
      // parsed as HTML, so markup in the d_time_string resource becomes styled spans.
      return Html.fromHtml(String.format(
                                context.getString(R.string.d_time_string),
                                dateFormat.format(date),
                                timeFormat.format(date)));
   }
   public static String toStartTime(Context context, long time) {
      return formatTime(context, time, false);
   }
   public static String toEndTime(Context context, long time) {
      return formatTime(context, time, true);
   }
   /**
    * aIsEnd only selects the returns or begins prefix; the rest of the phrase is built the same
    * way for both.
    */
   public static String formatTime(Context context, long time,
                                    boolean aIsEnd) {
      StringBuilder timeString = new StringBuilder();

      // -1 and 253370761200000L both mean "no end time"
      if (time != -1 && time != 253370761200000L) {
         long currentTime     = System.currentTimeMillis();
         Date currentDateTime = new Date(time);
         Date today           = new Date(currentTime);
         // The two calendars keep only year, month and day, so the time of day is dropped. Both
         // are built from the same deprecated Date getters (getYear is the year minus 1900), so
         // they share one offset and still compare day against day.
         GregorianCalendar currentDate = new GregorianCalendar(currentDateTime.getYear(),
               currentDateTime.getMonth(), currentDateTime.getDate());
         GregorianCalendar today_cal = new GregorianCalendar(today
               .getYear(), today.getMonth(), today.getDate());
         GregorianCalendar tomorrow = new GregorianCalendar(
               today_cal.get(Calendar.YEAR),
               today_cal.get(Calendar.MONTH),
               today_cal.get(Calendar.DATE));
         // tomorrow and in_a_year are copies of today_cal moved forward by one day and one year,
         // and are used only for comparison.
         tomorrow.add(Calendar.DATE, 1);

         GregorianCalendar in_a_year = new GregorianCalendar(
               today_cal.get(Calendar.YEAR),
               today_cal.get(Calendar.MONTH),
               today_cal.get(Calendar.DATE));
         in_a_year.add(Calendar.YEAR, 1);

         DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

         if (aIsEnd) {
            timeString.append(context.getString(R.string.d_diversion_end_time_returns));
         } else {
            timeString.append(context.getString(R.string.d_diversion_end_time_begins));
         }
         // Equal millisecond values mean the same calendar day, since every calendar here is set
         // to midnight.
         if (currentDate.getTimeInMillis() == today_cal.getTimeInMillis()) {
            timeString.append(" ");
            timeString.append(context.getString(R.string.d_oclock));
            timeString.append(" ");
            timeString.append(timeFormat.format(time));
         } else if (currentDate.getTimeInMillis() == tomorrow.getTimeInMillis()) {
            timeString.append(" ");
            timeString.append(context.getString(R.string.d_tomorrow));
            timeString.append(" ");
            timeString.append(timeFormat.format(time));
         } else if (currentDate.get(Calendar.YEAR) >= in_a_year.get(Calendar.YEAR)) {
            // SimpleDateFormat uses the default locale, so weekday and month names follow the
            // device language.
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE d MMM yyyy");
            timeString.append(" ");
            timeString.append(dayFormat.format(time));
            timeString.append(" ");
            timeString.append(context.getString(R.string.d_oclock));
            timeString.append(" ");
            timeString.append(timeFormat.format(time));
         } else {
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE d MMM");
            timeString.append(" ");
            timeString.append(dayFormat.format(time));
            timeString.append(" ");
            timeString.append(context.getString(R.string.d_oclock));
            timeString.append(" ");
            timeString.append(timeFormat.format(time));
         }
      } else {
         // Reached for either sentinel value.
         timeString.append(context.getString(R.string.d_diversion_end_time_indefinete));
      }
      return timeString.toString();
   }

   public static String millisToISO8601FormattedString(long millis) {
      // The Z pattern writes the default time zone's offset as digits, for example +0100, with no
      // colon.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
      return format.format(new Date(millis));
   }

}
