/*
 * A plain stand-in for the Google Play services call status, so the app runs under Robolectric.
 * Status code 0 is success.
 */
package com.google.android.gms.common.api;

public class Status {

    public static final int SUCCESS = 0;
    /** The call was made on a client that is not connected. */
    public static final int NOT_CONNECTED = 4;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}
