/*
 * Holds the result of a group logout, with the same string fields as the login result: status,
 * error code and message, and a last-agent marker.
 */
package se.talrimex.one.common.data.model;

public class GroupnumberLogout {
    private String groupStatus;
    private String errorCode;
    private String errorMessage;
    private String isLastAgent;

    public boolean isLastAgent() {
        return isLastAgent != null && isLastAgent.equals("true");
    }

    public String getGroupStatus() {
        return groupStatus;
    }

    /**
     * Parses the stored code on every call, so null or non-numeric text throws
     * NumberFormatException.
     */
    public int getErrorCode() {
        return Integer.parseInt(errorCode);
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
