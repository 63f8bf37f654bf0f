/*
 * Turns JSON bodies of group-number login and logout replies into enum states and extracts error
 * text. Any JSON failure is logged and yields UNKNOWN or an empty string instead of throwing.
 */
package se.talrimex.one.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for groupnumber messages
 */

public class GroupnumberUtils {

    public enum LoginState{
        SUCCESS, ERROR, UNKNOWN
    }

    public enum LogoutState{
        SUCCESS, LAST_AGENT, ERROR, UNKNOWN
    }

    /**
     * errorCode "0" gives SUCCESS and "-1" gives ERROR; any other code, a missing errorCode or bad
     * JSON gives UNKNOWN.
     */
    public static LoginState parseLoginResponse(final String msg) {
        LoginState returnValue = LoginState.UNKNOWN;
        try {
            JSONObject json = new JSONObject(msg);
            if (json.getString("errorCode").equals("0")) {
                returnValue = LoginState.SUCCESS;
            } else if (json.getString("errorCode").equals("-1")) {
                returnValue = LoginState.ERROR;
            }
        } catch (JSONException e) {
            Log.d("Telenor One", e.toString());
        }
        return returnValue;
    }

    public static LogoutState parseLogoutResponse(final String msg) {
        LogoutState returnValue = LogoutState.UNKNOWN;
        try {
            JSONObject json = new JSONObject(msg);
            // isNull also holds for a missing key. {"errorCode":"0"} gives SUCCESS,
            // {"isLastAgent":true,"errorCode":"0"} gives LAST_AGENT, and
            // {"isLastAgent":false,"errorCode":"-1"} matches no branch, so it stays UNKNOWN.
            if ((json.isNull("isLastAgent") || !json.getBoolean("isLastAgent")) && !json.getString("errorCode").equals("-1")) {
                returnValue = LogoutState.SUCCESS;
            } else if (json.isNull("isLastAgent") && json.getString("errorCode").equals("-1")) {
                returnValue = LogoutState.ERROR;
            } else if (!json.isNull("isLastAgent") && json.getBoolean("isLastAgent") && !json.getString("errorCode").equals("-1"))
                returnValue = LogoutState.LAST_AGENT;
        } catch (JSONException e) {
            Log.d("Telenor One", e.toString());
        }
        return returnValue;
    }

    /**
     * Returns "" when the JSON is invalid or has no errorMessage.
     */
    public static String extractErrorMessage(final String msg) {
        String returnValue = "";
        try {
            JSONObject json = new JSONObject(msg);
            returnValue = json.getString("errorMessage");
        } catch (JSONException e) {
            Log.d("Telenor One", e.toString());
        }
        return returnValue;
    }

}
