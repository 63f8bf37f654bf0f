/*
 * A plain stand-in for Fabric, so the app runs under Robolectric. with() starts no kit.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
