/*
 * A plain stand-in for Fabric, so the app runs under Robolectric. with() keeps the kits of its
 * latest call (each app start calls it once); tests read them through getKits().
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static Fabric instance;

    private final List<Kit> kits;

    private Fabric(Kit... kits) {
        this.kits = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(kits)));
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        instance = new Fabric(kits);
        return instance;
    }

    /**
     * The kits of the latest with() call; empty before any.
     */
    public static synchronized List<Kit> getKits() {
        return instance != null ? instance.kits : Collections.<Kit>emptyList();
    }
}
