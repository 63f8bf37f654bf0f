/*
 * Caches response strings in an app-private SharedPreferences file and reads them back by keys
 * built from endpoint templates. An Endpoint singleton supplies a format pattern, get fills it
 * with the caller's arguments to form the key, and set stores a value under a key the caller has
 * already formed.
 */
package se.talrimex.one.v2.data.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import se.talrimex.one.R;
import se.talrimex.one.common.data.ResponseRepository;
import se.talrimex.one.constants.Constants;

public class ResponseRepositoryImpl implements ResponseRepository {

    private static final String TAG = ResponseRepositoryImpl.class.getSimpleName();

    private final Context context;

    public ResponseRepositoryImpl(Context context) {
        // Keeping the application context means the repository holds no reference to a short-lived
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static class Get_Groupnumbers_Lite extends ResponseRepository.Endpoint {
        /**
         * Lazily created on the first getInstance call and reused after that.
         */
        private static Get_Groupnumbers_Lite instance = null;

        @Override
        public String getKey() {
            return key;
        }

        private final String key;

        private Get_Groupnumbers_Lite() {
            // The base URL is read once, when the instance is built. With arguments "a" and "b",
            // the key becomes "GET_" + baseUrl + "users/a/b/groupnumbers/lite".
            key = "GET_" + Constants.getBaseUrl() + "users/%s/%s/groupnumbers/lite";
        }

        public static Get_Groupnumbers_Lite getInstance() {
            if (instance == null) {
                instance = new Get_Groupnumbers_Lite();
            }
            return instance;
        }
    }

    @Override
    public String get(Endpoint endPoint, Object... args) {
        String key = null;
        if (endPoint instanceof Get_Groupnumbers_Lite) {
            // Needs at least two String arguments: a non-String argument throws
            // ClassCastException, and fewer than two throws ArrayIndexOutOfBoundsException.
            key = String.format(endPoint.getKey(), (String) args[0], (String) args[1]);
        }
        // For any other endpoint type, key stays null when it is looked up.
        return get(key);
    }

    private String get(String key) {
        String value = getSharedPreferences().getString(key, null);
        Log.d(TAG, "get key:" + key + " value:" + value);
        return value;
    }

    @Override
    public void set(String key, String value) {
        Log.d(TAG, "set key:" + key + " value:" + value);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        // commit writes the change to storage synchronously before returning.
        editor.commit();
    }

    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(context.getString(R.string.v2_response_repository_file_key), Context.MODE_PRIVATE);
    }
}
