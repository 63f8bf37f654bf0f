/*
 * Holds one epoch-millisecond timestamp and lets a caller stage a date and a time of day
 * separately, then commit them into a new timestamp and notify an optional listener. putDateOfYear
 * and putTimeOfDay must be called before commit; any part not set stays 0. All formatting is
 * handed to TimeFormatter.
 */
package se.talrimex.one.utils.time;

import android.content.Context;
import android.text.Spanned;

import java.util.Date;

public class TimeWrapper {
   private long mTime;
   /**
    * Staged date and time parts, read only by commit; the timestamp does not change until commit
    * runs.
    */
   private int mYear;
   private int mMonth;
   private int mDayOfMonth;
   private int mHours;
   private int mMinute;

   /**
    * Optional; commit skips the notification when this is null.
    */
   private OnCommitListener mOnCommitListener;

   public TimeWrapper(long time) {
      mTime = time;
   }

   public void setTimeUTC(long time) {
      mTime = time;
   }

   public long getTimeUTC() {
      return mTime;
   }

   public void setOnCommitListener(OnCommitListener listener) {
      mOnCommitListener = listener;
   }

   public void putDateOfYear(int year, int month, int dayOfMonth) {
      mYear = year;
      mMonth = month;
      mDayOfMonth = dayOfMonth;
   }

   public void putTimeOfDay(int hour, int minute) {
      mHours = hour;
      mMinute = minute;
   }

   public void commit() {
      // The deprecated Date constructor takes the year minus 1900 and reads the fields in local
      // time, with month passed through unchanged. For example, putDateOfYear(2024, 0, 15) and
      // putTimeOfDay(9, 30) give 15 January 2024 09:30 local time.
      Date date = new Date(mYear-1900, mMonth, mDayOfMonth, mHours, mMinute);
      mTime = date.getTime();
      if (mOnCommitListener != null) {
         mOnCommitListener.onCommit(date);
      }
   }

   /**
    * Matches the sentinel pair that TimeFormatter.formatTime treats as having no time.
    */
   public boolean isValid() {
      // -1 and 253370761200000L both mean "no time set"
      return mTime != -1 && mTime != 253370761200000L;
   }

   /**
    * Unlike the start and end variants, this does not check isValid, so a sentinel value is
    * formatted as a real date.
    */
   public Spanned getFormattedString(Context context) {
      return TimeFormatter.getFormattedString(context, mTime);
   }

   public String getAsEndTime(Context context) {
      // Both sentinels become -1, which formatTime turns into the d_diversion_end_time_indefinete
      // text.
      long timeToUse = (isValid() ? mTime : -1);
      return TimeFormatter.toEndTime(context, timeToUse);
   }

   public String getAsStartTime(Context context) {
      long timeToUse = (isValid() ? mTime : -1);
      return TimeFormatter.toStartTime(context, timeToUse);
   }

   public String getISO8601FormattedString(){
      return TimeFormatter.millisToISO8601FormattedString(mTime);
   }

   public interface OnCommitListener {
      public void onCommit(Date date);
   }
}
