/*
 * Maps numeric API error codes to local display messages, built once from two parallel resource
 * arrays. A single shared instance holds the map. A lookup falls back to the server's own message
 * when a code is not in the arrays.
 */
package se.talrimex.one.v2.util;

import android.content.Context;
import android.util.SparseArray;

import se.talrimex.one.R;
import se.talrimex.one.common.data.rest.error.APIError;

public class APIErrorUtils {
    private static APIErrorUtils instance;

    private SparseArray<String> errorMessages;

    /**
     * Only the first caller's context is used to load the arrays; later contexts are ignored.
     */
    public static APIErrorUtils getInstance(Context context) {
        if(instance == null) {
            instance = new APIErrorUtils(context);
        }
        return instance;
    }

    private APIErrorUtils(Context context) {
        errorMessages = new SparseArray<>();
        int[] errorCodes = context.getResources().getIntArray(R.array.error_codes);
        String[] errorStrings = context.getResources().getStringArray(R.array.errorstrings);

        // The arrays are paired by index, so the i-th code gets the i-th string; a length mismatch
        // would shift the pairs, so it fails at once.
        if(errorCodes.length != errorStrings.length) {
            throw new AssertionError("Hey, the error messages array is not the same length as the error codes");
        }

        for(int i = 0; i < errorCodes.length; i++) {
            errorMessages.put(errorCodes[i], errorStrings[i]);
        }
    }

    public String toDisplayFriendlyText(APIError e) {
        // SparseArray.get returns the second argument when the key is absent, so unknown codes
        // show the message sent with the error.
        return errorMessages.get(e.getErrorResponse().getError().getErrorCode(), e.getErrorResponse().getError().getGuiMessage());
    }
}
