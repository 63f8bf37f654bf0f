/*
 * A plain stand-in for a Google Play services API token (such as Wearable.API), so the app runs
 * under Robolectric. Only its name is kept.
 */
package com.google.android.gms.common.api;

public class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
