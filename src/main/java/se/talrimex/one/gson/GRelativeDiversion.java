/*
 * Models one relative call diversion: a reason, a destination, an optional message, and either a
 * duration or an end time of day (or no end at all), filled from JSON by Gson or through the
 * setters. toParameter turns it into the JSON request body. toView builds its list row through
 * DiversionViewCreator. If mDuration is set, only the duration's id decides when the diversion
 * stops. Without a duration, the end time is used unless the indefinite flag is set. Both methods
 * dereference mReason and mDestination without a null check, so those two must always be present.
 */
package se.talrimex.one.gson;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

import se.talrimex.one.R;
import se.talrimex.one.profile.settings.DiversionSetting;
import se.talrimex.one.utils.time.ISO8601DateParser;
import se.talrimex.one.views.DiversionViewCreator;

public class GRelativeDiversion implements DiversionSetting {
    /**
     * Only the id is sent in toParameter, and only the label is shown in toView.
     */
    @Expose
    @SerializedName("reason")
    public GReason        mReason;
    /**
     * Null means the diversion stops at mEndTime or never, depending on mIsIndefinete.
     */
    @Expose
    @SerializedName("duration")
    public GDuration      mDuration;
    @Expose
    @SerializedName("destination")
    public GDestination   mDestination;
    @Expose
    @SerializedName("message")
    public String         mMessage;
    /**
     * Consulted only when mDuration is null.
     */
    @Expose
    @SerializedName("isIndefinete")
    public boolean        mIsIndefinete;
    /**
     * An ISO 8601 timestamp, but only its hour and minute are used: toParameter moves them onto
     * today or tomorrow, and toView shows them as a time of day.
     */
    @Expose
    @SerializedName("endTime")
    public String         mEndTime;

    public void setDuration(GDuration duration) {
        mDuration = duration;
    }

    public void setReason(GReason reason) {
        mReason = reason;
    }

    public void setDestination(GDestination destination) {
        mDestination = destination;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public void setIsIndefinete(boolean isIndefinete) {
        mIsIndefinete = isIndefinete;
    }

    /**
     * Returns null rather than throwing if any step fails, such as an unparsable end time or a
     * missing reason or destination, because every exception is caught and only printed.
     */
    public String toParameter() {
        String query = null;
        try {
            JSONObject message = new JSONObject();
            if (mDuration == null) {
                if ( !mIsIndefinete) {
                    // Next occurrence of the end time of day, today or tomorrow
                    Date date = ISO8601DateParser.parse(mEndTime);
                    // The calendar starts at the current moment and only its hour, minute and
                    // second are replaced. Example: end time 08:30 and now 14:00 gives today at
                    // 08:30, which is already past, so one day is added and tomorrow at 08:30 is
                    // sent.
                    GregorianCalendar cal = new GregorianCalendar();
                    cal.set(Calendar.HOUR_OF_DAY, date.getHours());
                    cal.set(Calendar.MINUTE, date.getMinutes());
                    cal.set(Calendar.SECOND, 0);
                    // An end time equal to the current second is not before now, so it stays on
                    // today.
                    if (cal.before(new GregorianCalendar())) {
                        cal.add(Calendar.DATE, 1);
                    }
                    message.put("end", ISO8601DateParser.toString(cal.getTime()));
                }
            } else {
                JSONObject d = new JSONObject();
                d.put("id", mDuration.id);
                message.put("duration", d);
            }
            JSONObject r = new JSONObject();
            // The reason is sent as an object holding its id, while the destination's id goes
            // under the key "destinationId".
            r.put("id", mReason.id);
            message.put("reason", r);

            JSONObject dest = new JSONObject();
            dest.put("destinationId", mDestination.id);
            message.put("destination", dest);
            // A null or empty message leaves the "message" key out of the body entirely.
            if (mMessage != null && mMessage.length() > 0) {
                message.put("message", mMessage);
            }
            query = message.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return query;
    }

    @Override
    public String toString() {
        return "RelativeDiversion [mReason=" + mReason + ", mDuration=" + mDuration + ", mDestination=" + mDestination
                + ", mMessage=" + mMessage + "]";
    }

    @Override
    public View toView(Context context, View.OnClickListener changeRelativeDiversion, View.OnClickListener deleteClick) {
        View v = null;
        String divertFrom = mReason.label;
        String divertTo = null;
        // Without a duration, the right-hand text is either the indefinite label or the end time
        // in the device's 12- or 24-hour time format.
        if (mDuration == null) {
            try {
                DateFormat df = android.text.format.DateFormat.getTimeFormat(context);
                Log.d("Telenor One", "End time: " + mEndTime);
                // The end time is parsed only when it is shown, so an indefinite diversion needs
                // none; a parse failure leaves divertTo null.
                if (mIsIndefinete == true) {
                    divertTo = context.getString(R.string.indefinetly_checkbox);
                } else {
                    divertTo = df.format(ISO8601DateParser.parse(mEndTime));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            divertTo = mDuration.label;
        }
        String extraReason = mDestination.label;
        v = DiversionViewCreator.createRelativeDiversionView(context, divertFrom, divertTo, extraReason);
        // Both the row and its delete button carry this object as their tag, so the shared click
        // listeners can get the diversion back through getTag.
        View deleteButton = v.findViewById(R.id.DeleteButton);
        deleteButton.setTag(this);
        deleteButton.setOnClickListener(deleteClick);
        v.setTag(this);
        v.setOnClickListener(changeRelativeDiversion);

        return v;
    }

}
