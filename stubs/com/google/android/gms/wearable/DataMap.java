/*
 * A plain stand-in for the Wear OS data map, so the app runs under Robolectric. String values by
 * key.
 */
package com.google.android.gms.wearable;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataMap {

    private final Map<String, String> values = new LinkedHashMap<>();

    public DataMap() {
    }

    DataMap(DataMap other) {
        values.putAll(other.values);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
