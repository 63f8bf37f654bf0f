/*
 * Read-only error payload holding a numeric error code, a description and a timestamp stored as a
 * long.
 */
package se.talrimex.one.common.data.model;

public class ConnectIdErrorResponse {
    private int errorCode;
    private String description;
    private long timestamp;

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
