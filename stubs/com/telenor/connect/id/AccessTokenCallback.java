/*
 * A plain stand-in for the Connect sign-in SDK's access token callback, so the app runs under
 * Robolectric. ConnectSdk.getValidAccessToken and updateTokens call exactly one of these, on the
 * main thread. The stand-in never makes network calls and keeps no refresh token to reject, so
 * it calls neither failure nor unsuccessfulResult.
 */
package com.telenor.connect.id;

import retrofit2.Call;
import retrofit2.Response;

public interface AccessTokenCallback {

    void success(String accessToken);

    void unsuccessfulResult(Response<ConnectTokensTO> response, boolean userDataRemoved);

    void failure(Call<ConnectTokensTO> call, Throwable error);

    void noSignedInUser();
}
