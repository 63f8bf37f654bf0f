/*
 * A plain stand-in for the Wear OS data layer entry point, so the app runs under Robolectric.
 * API is added to a GoogleApiClient; DataApi keeps the data items in memory (see DataApi).
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {

    public static final Api API = new Api("Wearable.API");

    public static final DataApi DataApi = new DataApi();

    private Wearable() {
    }
}
