/*
 * A plain stand-in for the Crashlytics crash-reporting kit, so the app runs under Robolectric.
 * It reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
