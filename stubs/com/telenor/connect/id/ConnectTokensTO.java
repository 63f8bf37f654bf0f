/*
 * A plain stand-in for the Connect sign-in SDK's token transfer object, so the app runs under
 * Robolectric. The app only names the type (in AccessTokenCallback's retrofit2 Call and Response),
 * so it carries nothing.
 */
package com.telenor.connect.id;

public class ConnectTokensTO {
}
