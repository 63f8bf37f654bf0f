/*
 * Holds a server error as a numeric code, a description and a message meant for display. It is
 * built either directly or from a JSON body whose "error" array carries the details. The two
 * parsing factories read only the first element of that array. They return null rather than
 * throwing when the input is null, the array is empty, or any expected key is missing or has the
 * wrong type, so callers must check for null.
 */
package se.talrimex.one.net.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResponse {

    private String mMessage;
    private String mDescription;
    private int mErrorCode;


    public ErrorResponse(int errorCode, String errorDescription, String guiMessage) {
        mMessage = guiMessage;
        mDescription = errorDescription;
        mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        String s = "\n*** [BEGIN ErrorResponse] ***";
        s += "\n\tCode: " + mErrorCode;
        s += "\n\tMessage: " + mMessage;
        s += "\n\tDescription: " + mDescription;
        s += "\n*** [END ErrorResponse] ***";
        return s;
    }

    public int getCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Parses the text into a JSONObject and then reads it the same way as the JSONObject overload,
     * so malformed text also yields null.
     */
    public static ErrorResponse buildErrorResponse(String errorJson) {
        ErrorResponse response = null;
        if (errorJson != null) {
            try {
                JSONObject jo = new JSONObject(errorJson);
                // getJSONArray throws if "error" is absent or is not an array; that lands in the
                // catch and leaves the result null.
                JSONArray jsonArray = jo.getJSONArray("error");
                if (jsonArray.length() > 0) {
                    JSONObject errorJO = jsonArray.getJSONObject(0);
                    if (errorJO != null) {
                        int errorCode = errorJO.getInt("errorCode");
                        String guiMessage = errorJO.getString("guiMessage");
                        String errorDescription = errorJO.getString("errorDescription");
                        response = new ErrorResponse(errorCode, errorDescription, guiMessage);
                    }
                }
            } catch (JSONException e) {
                
            }
        }
        return response;
    }

    public static ErrorResponse buildErrorResponse(JSONObject errorJson) {
        ErrorResponse response = null;
        if (errorJson != null) {
            try {
                JSONArray jsonArray = errorJson.getJSONArray("error");
                if (jsonArray.length() > 0) {
                    JSONObject errorJO = jsonArray.getJSONObject(0);
                    if (errorJO != null) {
                        int errorCode = errorJO.getInt("errorCode");
                        String guiMessage = errorJO.getString("guiMessage");
                        String errorDescription = errorJO.getString("errorDescription");
                        response = new ErrorResponse(errorCode, errorDescription, guiMessage);
                    }
                }
            } catch (JSONException e) {
                //unable to parse
            }
        }
        return response;
    }

    /**
     * The parameter order differs from the constructor: the message comes second here but third in
     * the constructor, and it is passed through to the matching slot.
     */
    public static ErrorResponse buildErrorResponse(int code, 
            String message, String errorDescription) {
        return new ErrorResponse(code, errorDescription, message);
    }
}
