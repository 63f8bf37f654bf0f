/*
 * Holds the application context for the classes that have no context of their own.
 */
package se.talrimex.one;

import android.content.Context;

public class GlobalState {

    private static Context context;

    public static void setContext(Context context) {
        GlobalState.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
