/*
 * Persists small items of app state in one private SharedPreferences file named by a string
 * resource: an onboarding flag, the selected and claimed numbers, two timestamps and the last
 * call-forward input. Each public accessor maps its item to a fixed key and calls a typed private
 * helper. The helpers open the file, write with commit and log every access. Separately, the class
 * checks a fixed list of runtime permissions against the application context.
 */
package se.talrimex.one.v2.data.impl;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.talrimex.one.R;
import se.talrimex.one.common.data.repository.AppStateRepository;
import se.talrimex.one.utils.One;

public class AppStateRepositoryImpl implements AppStateRepository {


    private static final String TAG = "AppStateRepository";
    /**
     * The phone and contacts permissions are checked as a group, and both permission methods walk
     * this list in order.
     */
    private static final List<String> permissions;


    static {
        permissions = new ArrayList<String>(Arrays.asList(
              Manifest.permission.CALL_PHONE,
              Manifest.permission.READ_PHONE_STATE,
              Manifest.permission.READ_CONTACTS,
              Manifest.permission.WRITE_CONTACTS
        ));
    }


    /**
     * These strings are the stored keys, so renaming one orphans any value already saved under the
     * old key. The call-forward constant's name differs from the string it stores.
     */
    private static final String ONBOARDING_COMPLETED_1_8_0_KEY = "ONBOARDING_COMPLETED_1_8_0_KEY";
    private static final String SELECTED_MSISDN_KEY            = "SELECTED_MSISDN_KEY";
    private static final String CLAIMED_MSISDN_KEY             = "CLAIMED_MSISDN_KEY";
    private static final String SYNC_TIMESTAMP                 = "SYNC_TIMESTAMP";
    private static final String CHECK_ONE_X_TIMESTAMP          = "CHECK_ONE_X_TIMESTAMP";
    private static final String LATEST_CALL_FORWARD_NUMBER_INPUT = "LATEST_CALL_FORWARD_INPUT";


    private final Context context;


    public AppStateRepositoryImpl(Context context) {
        // Keeps the application context so that a long-lived repository does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }


    public void setOnboardingCompleted_1_8_0() {
        setBoolean(ONBOARDING_COMPLETED_1_8_0_KEY, true);
    }


    public boolean isOnboardingCompleted_1_8_0() {
        return getBoolean(ONBOARDING_COMPLETED_1_8_0_KEY);
    }


    public void setSelectedMsisdn(String msisdn) {
        setString(SELECTED_MSISDN_KEY, msisdn);
    }


    public String getSelectedMsisdn() {
        return getString(SELECTED_MSISDN_KEY);
    }


    /**
     * True whenever a value is stored, so an empty string still counts as existing.
     */
    public boolean existSelectedMsisdn() {
        return getString(SELECTED_MSISDN_KEY) != null;
    }


    public void clearSelectedMsisdn() {
        remove(SELECTED_MSISDN_KEY);
    }


    public void setClaimedMsisdn(String msisdn) {
        setString(CLAIMED_MSISDN_KEY, msisdn);
    }


    public String getClaimedMsisdn() {
        return getString(CLAIMED_MSISDN_KEY);
    }


    public boolean existClaimedMsisdn() {
        return getString(CLAIMED_MSISDN_KEY) != null;
    }


    public void clearClaimedMsisdn() {
        remove(CLAIMED_MSISDN_KEY);
    }


    public void clearOneData() {
        One.clearFromStorage(context);
    }


    /**
     * Reads back as 0 if never set, so 0 also means that no sync was recorded.
     */
    public void setSyncTimestamp(long timeStamp) {
        setLong(SYNC_TIMESTAMP, timeStamp);
    }


    public long getSyncTimestamp() {
        return getLong(SYNC_TIMESTAMP);
    }


    public void clearSyncTimestamp() {
        remove(SYNC_TIMESTAMP);
    }


    public void setCheckOneXTimestamp(long timeStamp) {
        setLong(CHECK_ONE_X_TIMESTAMP, timeStamp);
    }


    public long getCheckOneXTimestamp() {
        return getLong(CHECK_ONE_X_TIMESTAMP);
    }


    public void clearCheckOneXTimestamp() {
        remove(CHECK_ONE_X_TIMESTAMP);
    }


    /**
     * Stops at the first missing permission. The result is true only when all four are granted,
     * which matches an empty list from getUngrantedPermissions.
     */
    public boolean isPermissionsGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    @Override
    public List<String> getUngrantedPermissions() {
        // Returns a new list in declaration order. If only the contacts permissions are missing,
        // the list is READ_CONTACTS then WRITE_CONTACTS.
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        return notGranted;
    }


    public void setLatestCallForwardNumberInput(String input) {
        setString(LATEST_CALL_FORWARD_NUMBER_INPUT, input);
    }


    public String getLatestCallForwardNumberInput() {
        return getString(LATEST_CALL_FORWARD_NUMBER_INPUT);
    }


    public void clearLatestCallForwardNumberInput() {
        remove(LATEST_CALL_FORWARD_NUMBER_INPUT);
    }


    public boolean existLatestCallForwardNumberInput() {
        return getString(LATEST_CALL_FORWARD_NUMBER_INPUT) != null;
    }


    private String getString(String key) {
        SharedPreferences sharedPref = getSharedPreferences();
        // A missing key yields null, and the exist methods rely on that.
        String value = sharedPref.getString(key, null);
        log("get key:" + key + " value:" + value);
        return value;
    }


    private void setString(String key, String value) {
        log("set key:" + key + " value:" + value);
        SharedPreferences sharedPref = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        // SharedPreferences.Editor treats putting null as a removal, so setSelectedMsisdn(null)
        // has the same effect as clearSelectedMsisdn.
        editor.putString(key, value);
        // commit writes synchronously before it returns. Its success result is ignored.
        editor.commit();
    }


    private void remove(String key) {
        log("remove key:" + key);
        SharedPreferences sharedPref = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(key);
        editor.commit();
    }



    private boolean getBoolean(String key) {
        SharedPreferences sharedPref = getSharedPreferences();
        // Defaults to false, so onboarding reads as not completed until
        // setOnboardingCompleted_1_8_0 has run.
        boolean value = sharedPref.getBoolean(key, false);
        log("get key:" + key + " value:" + value);
        return value;
    }


    private void setBoolean(String key, boolean value) {
        log("set key:" + key + " value:" + value);
        SharedPreferences sharedPref = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }


    private void setLong(String key, long value) {
        log("set key:" + key + " value:" + value);
        SharedPreferences sharedPref = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key, value);
        editor.commit();
    }


    private long getLong(String key) {
        SharedPreferences sharedPref = getSharedPreferences();
        long value = sharedPref.getLong(key, 0);
        log("get key:" + key + " value:" + value);
        return value;
    }


    /**
     * The file is looked up on every access with the same name and MODE_PRIVATE. The framework
     * returns one instance per name, so writes are visible to later reads.
     */
    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(
              context.getString(R.string.v2_app_state_repository_file_key),
              Context.MODE_PRIVATE
        );
    }


    private void log(String message) {
        Log.d(TAG, message);
    }
}
