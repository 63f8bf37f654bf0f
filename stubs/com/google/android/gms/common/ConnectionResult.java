/*
 * A plain stand-in for the Google Play services connection result, so the app runs under
 * Robolectric. GoogleApiClient.blockingConnect gives one.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    /** No API was added to the client before connecting. */
    public static final int API_UNAVAILABLE = 16;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }
}
