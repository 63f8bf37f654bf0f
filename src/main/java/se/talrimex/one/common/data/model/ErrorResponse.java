/*
 * Wraps a list of errors, of which only the first element is exposed.
 */
package se.talrimex.one.common.data.model;

import java.util.List;

public class ErrorResponse {
    private List<Error> error;

    public Error getError() {
        // Returns null when the list is absent; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        return error != null ? error.get(0) : null;
    }

    public static class Error {
        private String errorCode;
        private String errorDescription;
        private String guiMessage;

        public int getErrorCode() {
            // The code is stored as text and parsed on every call, so a null or non-numeric value
            // throws NumberFormatException.
            return Integer.parseInt(errorCode);
        }

        public String getErrorDescription() {
            return errorDescription;
        }

        public String getGuiMessage() {
            return guiMessage;
        }
    }
}
