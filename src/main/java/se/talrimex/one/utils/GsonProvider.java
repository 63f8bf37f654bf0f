package se.talrimex.one.utils;

import com.google.gson.Gson;

/**
 * Convenience class that handles the memory management of Gson instances.
 * Usage:      Gson gson = GsonProvider.getInstance().getGson();
 */
public class GsonProvider {

    private static GsonProvider mInstance;

    private final Gson mGson;

    private GsonProvider() {
        mGson = new Gson();
    }

    public static GsonProvider getInstance() {
        if (mInstance == null) {
            mInstance = new GsonProvider();
        }
        return mInstance;
    }

    public Gson getGson() {
        return mGson;
    }
}
