/*
 * Stores one GOne object as Gson JSON under the "g_one" preference key and reads it back.
 * createFromStorage returns null when nothing has been saved, and clearFromStorage removes the
 * key.
 */
package se.talrimex.one.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import se.talrimex.one.gson.GOne;

public class One {
    private static final String TAG = "One";
    private static final String G_ONE = "g_one";

    private One() {

    }

    public static GOne createFromStorage(Context applicationContext) {
        Log.d(TAG, "createFromStorage");
        GOne gOne = null;
        String json = Preferences.readString(applicationContext, G_ONE, null);
        if (json != null) {
            gOne = new Gson().fromJson(json, GOne.class);
        }
        return gOne;
    }

    public static void saveToStorage(Context applicationContext, GOne one) {
        Log.d(TAG, "saveToStorage");
        // Each save overwrites the JSON stored before.
        Preferences.write(applicationContext, G_ONE, new Gson().toJson(one));
    }

    public static void clearFromStorage(Context applicationContext) {
        Log.d(TAG, "saveToStorage");
        Preferences.clear(applicationContext, G_ONE);
    }


}
