/*
 * Turns a JSON call-log response into database rows and announces the update. Each entry of the
 * "callLogs" array becomes one ContentValues row holding name, A-number, remote id, type and time.
 * The whole list is handed to CallLogTable in one call, then a local broadcast tells listeners
 * that the table changed.
 */
package se.talrimex.one.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.talrimex.one.db.calllog.CallLogTable;
import se.talrimex.one.utils.time.ISO8601DateParser;

public class CallLogResponseParser {

    /**
     * Action string of the local broadcast; receivers must register for this exact value to hear
     * about updates.
     */
    public static final String CALL_LOG_UPDATED_EVENT = "custom-event-name";

    public static void parseResponse(Context context, String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            JSONArray callLogs = responseJson.getJSONArray("callLogs");

            ArrayList<ContentValues> callLogList = new ArrayList<>();
            for (int i = 0; i < callLogs.length(); i++) {
                JSONObject callLog = callLogs.getJSONObject(i);

                String type = callLog.getString("type");

                // Fallback stored when the timestamp cannot be parsed, so the row is still saved
                // with "-1" as its time.
                String time = "-1";
                try {
                    // Stored as epoch milliseconds in string form, e.g. a parsed instant of 1000
                    // ms after the epoch is stored as "1000".
                    time = String.valueOf(ISO8601DateParser.parse(callLog.getString("time")).getTime());
                } catch (ParseException pe) {
                    //Skip
                }

                // getString throws if a key is absent, which aborts the whole batch: no rows are
                // written and no broadcast is sent.
                String aNr = callLog.getString("aNr");
                String id = callLog.getString("id");
                String name = callLog.getString("name");

                ContentValues cv = new ContentValues();
                cv.put(CallLogTable.CallLogCol.NAME.getName(), name);
                cv.put(CallLogTable.CallLogCol.ANR.getName(), aNr);
                cv.put(CallLogTable.CallLogCol.REMOTE_ID.getName(), id);
                cv.put(CallLogTable.CallLogCol.TYPE.getName(), type);
                cv.put(CallLogTable.CallLogCol.TIME.getName(), time);

                callLogList.add(cv);
            }
            // The broadcast goes out only after the table update returns, so receivers reading the
            // table see the new rows.
            CallLogTable.updateCallLog(context, callLogList);
            notifyOnChanges(context);

        } catch (JSONException e) {
            // Any JSON error skips both the table update and the broadcast; the exception is only
            // printed.
            e.printStackTrace();
        }
    }

    private static void notifyOnChanges(Context context) {
        Log.d("sender", "Broadcasting call log table message");
        Intent intent = new Intent(CALL_LOG_UPDATED_EVENT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
