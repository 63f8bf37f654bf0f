/*
 * A plain stand-in for the Connect sign-in SDK's redirect callback, so the app runs under
 * Robolectric. ConnectSdk.handleRedirectUriCallIfPresent calls one of the two methods, on the main
 * thread: onSuccess with the new access token, onError with a Map<String, String> holding "error"
 * and "error_description".
 */
package com.telenor.connect;

public interface ConnectCallback {

    void onSuccess(Object successData);

    void onError(Object errorData);
}
