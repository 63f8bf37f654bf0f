/*
 * A plain stand-in for the Google Play services pending result, so the app runs under
 * Robolectric. The stand-in's calls finish at once, so await() hands back the result made by the
 * call.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
