/*
 * Binds call-log rows from a Cursor into list items. newView inflates a row and sets its fonts
 * once, and bindView fills it on every bind. bindView resolves a contact id either from the row's
 * REMOTE_ID column or, when that is empty, from a NumberLookup on the number. It then shows or
 * hides the contact arrow, colours the title by call type, formats the timestamp, and stores
 * number, name and a private flag as view tags. When enabled at construction, tapping a row logs
 * the call, dials it and records an analytics event.
 */
package se.talrimex.one.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import se.talrimex.one.Contact;
import se.talrimex.one.R;
import se.talrimex.one.analytics.AnalyticsEvent;
import se.talrimex.one.analytics.AnalyticsWrapper;
import se.talrimex.one.db.calllog.CallLogTable;
import se.talrimex.one.utils.CallUtils;
import se.talrimex.one.utils.FontUtils;
import se.talrimex.one.utils.NumberLookup;

/**
 * This is the adapter that handles the {@link Cursor} objects of the call log.
 * Its role is to display call log entries in the call history ListView
 */
public class CallLogCursorAdapter extends CursorAdapter {

    /**
     * Character class of digits, star, plus, hash and dash that isNumber strips out. For example
     * "+46-70#" is reduced to "", which counts as a number, while "privat" stays non-empty and
     * does not.
     */
    private final static String NUMBER_VALID_CHARS = "[0-9\\*\\+\\#\\-]";

    /**
     * Chosen at construction; when true, each bound row gets a click listener that places a call
     * to its number.
     */
    private boolean mSetOnClick;

    public CallLogCursorAdapter(Context context, Cursor cursor, int flags, boolean setOnClick) {
        super(context, cursor, flags);
        mSetOnClick = setOnClick;
    }

    /**
     * Treats both null and the empty string as "no remote contact id".
     */
    private boolean userIdPresent(String remoteId) {
        boolean result = !(remoteId == null || remoteId.length() == 0);

        return result;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        TextView titleView = ((TextView) view.findViewById(R.id.callHistoryTitleTextView));
        TextView timestampView = ((TextView) view.findViewById(R.id.callHistoryTimestampTextView));
        View outgoingIndicatorView = view.findViewById(R.id.callHistoryOutgoingImageView);
        View rightArrowButton = view.findViewById(R.id.callHistoryRightArrowImageButton);

        final String name = cursor.getString(cursor.getColumnIndex(CallLogTable.CallLogCol.NAME
                .getName()));
        final String number = cursor.getString(cursor.getColumnIndex(CallLogTable.CallLogCol.ANR
                .getName()));

        String type = cursor.getString(cursor.getColumnIndex(CallLogTable.CallLogCol.TYPE
                .getName()));
        String time = cursor.getString(cursor.getColumnIndex(CallLogTable.CallLogCol.TIME
                .getName()));
        String remoteId = cursor.getString(cursor.getColumnIndex(CallLogTable.CallLogCol.REMOTE_ID
                .getName()));

        // Stays null whenever a remote id exists, because the lookup is skipped then; the title
        // code below uses the name column in that same case, so ni is only read when the lookup
        // ran.
        NumberLookup.NLItem ni = null;

        if (userIdPresent(remoteId)) {
            rightArrowButton.setVisibility(View.VISIBLE);
            // The tag carries the contact id that the click listener reads later, from REMOTE_ID
            // here or from the lookup result below.
            rightArrowButton.setTag(remoteId);

        } else {
            ni = NumberLookup.lookup(context, number);

            if (ni instanceof NumberLookup.Found) {
                rightArrowButton.setVisibility(View.VISIBLE);
                rightArrowButton.setTag(((NumberLookup.Found) ni).getId());

            } else {
                // INVISIBLE rather than GONE keeps the arrow's space, so titles line up across
                // rows.
                rightArrowButton.setVisibility(View.INVISIBLE);
            }
        }

        // The listener is set or cleared on every bind because rows are recycled; without the else
        // branch, a row reused for an unknown number would keep the previous row's contact
        // listener.
        if (userIdPresent(remoteId) || ni instanceof NumberLookup.Found) {
            rightArrowButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The id is read from the tag at click time, so it always matches the row's
                    // current binding rather than the one it had when the listener was created.
                    String uid = (String) v.getTag();
                    Intent intent = new Intent(v.getContext(), Contact.class);
                    intent.setAction(Intent.ACTION_PICK);
                    intent.putExtra(Intent.EXTRA_UID, uid);
                    // The contact screen is only started when the view's context is an Activity,
                    // and its result returns there under request code 1377.
                    if (v.getContext() instanceof Activity) {
                        ((Activity) v.getContext()).startActivityForResult(intent, 1377);
                    }
                }
            });

        } else {
            rightArrowButton.setOnClickListener(null);
        }

        if (mSetOnClick) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Only strings made entirely of the valid dial characters are called;
                        // "private" or an empty number does nothing. A missing dialer activity is
                        // caught and logged instead of crashing.
                        if (isNumber(number) && number != null && number.length() > 0) {
                            CallUtils.logCall(v.getContext(), name, number);
                            CallUtils.call(v.getContext(), number);
                            AnalyticsWrapper.trackEvent(context,
                                    AnalyticsEvent.CALLHANDLING_PHONEBOOK, null);
                        }
                    } catch (ActivityNotFoundException e) {
                        Log.e("Telenor One", "Failed to start phone activity", e);
                    }
                }
            });
        }

        // Only "MISSED" and "OUTGOING" are matched; any other type value is styled as an answered
        // incoming call.
        if (type.equals("MISSED")) {
            // call is both missed and incoming
            titleView.setTextColor(context.getResources().getColor(R.color.telenor_orange));
            // there is no reason to show the outgoing icon here
            outgoingIndicatorView.setVisibility(View.INVISIBLE);

        } else if (type.equals("OUTGOING")) {
            // this was an outgoing call
            titleView.setTextColor(context.getResources().getColor(R.color.telenor_dark_gray));
            outgoingIndicatorView.setVisibility(View.VISIBLE);

        } else {
            // This was an incoming answered call so we're good
            titleView.setTextColor(context.getResources().getColor(R.color.telenor_dark_gray));
            outgoingIndicatorView.setVisibility(View.INVISIBLE);
        }

        if (userIdPresent(remoteId)) {
            titleView.setText(name);

        } else {
            titleView.setText(ni.getDisplayName());
        }

        // The time column holds epoch milliseconds as text, and -1 marks an unknown time that is
        // shown as "-".
        long longTime = Long.valueOf(time);

        if (longTime == -1) {
            timestampView.setText("-");

        } else {
            timestampView.setText(getString(longTime));
        }

        // These tags let code holding only the row view, such as a context menu, recover the
        // number and name.
        view.setTag(R.id.id_number, number);
        view.setTag(R.id.id_name, name);

        // A number stored as "privat" or "private" marks a withheld caller, and each row's flag is
        // rewritten on every bind so recycled rows never keep a stale value.
        if (number.equals("privat") || number.equals("private")) {
            view.setTag(R.id.id_private, Boolean.valueOf(true));

        } else {
            view.setTag(R.id.id_private, Boolean.valueOf(false));
        }
    }

    /**
     * Creates and inflates the layout for one row in the calllist
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Get layout inflater
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with the parent but attachToRoot false applies the list's layout params
        // without adding the row, since the list attaches it itself.
        View v = inflater.inflate(R.layout.hub_2_call_history_item, parent, false);
        // Find the text views that we are to handle
        TextView titleView = ((TextView) v.findViewById(R.id.callHistoryTitleTextView));
        TextView timestampView = ((TextView) v.findViewById(R.id.callHistoryTimestampTextView));
        // Set font types for both the title- and time stamp views
        titleView.setTypeface(FontUtils.loadFont(FontUtils.Font.LIGHT, titleView.getContext()
                .getAssets()));
        // Typefaces are set here and not in bindView, because recycled rows keep them across
        // binds.
        timestampView.setTypeface(FontUtils.loadFont(FontUtils.Font.LIGHT, timestampView
                .getContext().getAssets()));

        return v;
    }

    /**
     * Formats epoch milliseconds with the device's default time zone, for example as "2015-03-07 |
     * 14:05"; -1 yields "-".
     */
    private String getString(long time) {
        String result = "-";

        if (time == -1) {
            result = "-";

        } else {
            Date date = new Date(time);
            // A new formatter is made on each call rather than shared across calls.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd | HH:mm");
            result = formatter.format(date);
        }

        return result;
    }

    private boolean isNumber(String in) {
        boolean isNr = false;

        if (in != null) {
            String test = in.replaceAll(NUMBER_VALID_CHARS, "");

            if (test.length() == 0) {
                isNr = true;
            }
        }

        return isNr;
    }
}
