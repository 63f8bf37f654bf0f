/*
 * A plain stand-in for the Google Play services API client, so the app runs under Robolectric.
 * blockingConnect() succeeds when at least one API (such as Wearable.API) was added; the Wearable
 * DataApi stand-in refuses calls on a client that is not connected.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final List<Api> apis;
    private boolean connected;

    private GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    public ConnectionResult blockingConnect() {
        if (apis.isEmpty()) {
            return new ConnectionResult(ConnectionResult.API_UNAVAILABLE);
        }
        connected = true;
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {

        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new ArrayList<>(apis));
        }
    }
}
