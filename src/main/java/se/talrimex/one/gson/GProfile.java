/*
 * Holds a user-saved profile of CLI, call forwarding and diversion settings, stored as Gson JSON
 * in the profile table. The copy constructor rebuilds a profile against the current GOne, so
 * sections for services that are now disabled are dropped. rowId is transient, so it never enters
 * the JSON: load sets it from the row that was read, and save passes it to insertProfile next to
 * the JSON. A rowId of -1 marks a profile that delete will not touch.
 */
package se.talrimex.one.gson;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import se.talrimex.one.R;
import se.talrimex.one.db.profiles.ProfileTable;
import se.talrimex.one.db.profiles.ProfileTables;
import se.talrimex.one.model.ServiceItem;

public class GProfile {
    public transient long rowId = -1;
    @SerializedName("name")
    public String name;

    @SerializedName("CLI")
    public GCLISettings cliSettings;
    @SerializedName("call_forwarding")
    public GCFSettings callForwarding;

    // Diversions
    @SerializedName("preset_diversions")
    public ArrayList<GPresetDiversion> mPresets;
    @SerializedName("relative_diversions")
    public ArrayList<GRelativeDiversion> mRelativeDiversions;
    @SerializedName("clear_diversions_before_set")
    public boolean clearDiversions = false;


    /**
     * The GOne argument is ignored; every field starts empty and rowId stays -1.
     */
    public GProfile(GOne s) {
        cliSettings = null;
        callForwarding = null;
        mPresets = null;
        mRelativeDiversions = null;
        clearDiversions = false;
        name = "";
    }

    /**
     * Creates profile from another profile and current values in one. This is
     * useful to make sure that previously entered information which no longer
     * is valid is not stored again when the user edits an existing profile.
     *
     * @param p the existing profile
     * @param mOneData the current data
     */
    public GProfile(GProfile p, GOne mOneData) {
        name = p.name;

        // Reset first so that it is copied only when diversions are still enabled.
        clearDiversions = false;

        if (mOneData.isServiceEnabled(ServiceItem.DIVERSIONS)) {
            // The diversion lists are shared by reference with p rather than copied.
            mPresets = p.mPresets;
            mRelativeDiversions = p.mRelativeDiversions;
            clearDiversions = p.clearDiversions;
        } else {
            mPresets = null;
            mRelativeDiversions = null;
        }

        // getCLI() must be non-null whenever EXTENDED_CLI is enabled. The settings are built from
        // the current server data, and only the profile's active choice is applied on top of them,
        // so options the line no longer offers are dropped.
        if (mOneData.isServiceEnabled(ServiceItem.EXTENDED_CLI)  && mOneData.getCLI().canChangeSettings()) {
            cliSettings = new GCLISettings(mOneData.getCLI());
            if (p.cliSettings != null) {
                cliSettings.activateSetting(p.cliSettings.getActiveSetting());
                Log.d("Telenor One", "Active profile setting: " + p.cliSettings.getActiveSetting());
            }
            Log.d("Telenor One", "Active templateSetting: " + mOneData.getCLI().getActiveSetting());
            Log.d("Telenor One", "Result: " + cliSettings.getActiveSetting());
        } else {
            cliSettings = null;
        }

        // Support multiple call forwarding numbers
        if (mOneData.isServiceEnabled(ServiceItem.CALL_FORWARD) && mOneData.getCallForwardingSettings() != null
                && p.callForwarding != null && !p.callForwarding.getAccounts().isEmpty()) {
            // Only the first saved account is used, as a template for one account per number
            // currently on the line. For example, saved accounts A and B with line numbers x, y
            // and z give three accounts copied from A for x, y and z. The ring limits come from
            // the current settings.
            GCFSettings oneCallForwarding = mOneData.getCallForwardingSettings();
            ArrayList<String> accounts = oneCallForwarding.getAccountNumberList();
            GCFAccount template = p.callForwarding.getAccounts().get(0);
            ArrayList<GCFAccount> aFinalAccounts = new ArrayList<GCFAccount>();
            for( String acc : accounts )
                aFinalAccounts.add(new GCFAccount(template, acc));

            callForwarding = new GCFSettings(oneCallForwarding.getMinRingtones(),
                    oneCallForwarding.getMaxRingtones(),
                    aFinalAccounts);
        } else {
            // Null when the service is off, the line has no forwarding data, or the profile saved
            // no accounts.
            callForwarding = null;
        }
    }

    @Override
    public String toString() {
        return "GProfile [rowId=" + rowId + ", name=" + name
                + ", cliSettings=" + cliSettings + ", callForwarding="
                + callForwarding + ", mPresets=" + mPresets
                + ", mRelativeDiversions=" + mRelativeDiversions
                + ", clearDiversions=" + clearDiversions + "]";
    }

    /**
     * Expects the row to exist. rowId is set after parsing because, being transient, Gson leaves
     * it at its default.
     */
    public static GProfile load(Context c, long rowId) {
        Gson gson = new Gson();
        Cursor dbData = ProfileTables.getProfileForRowId(c, rowId);
        dbData.moveToFirst();
        String profileString = dbData.getString(dbData.getColumnIndex(ProfileTable.ProfileCol.OBJECT.getName()));
        GProfile result = gson.fromJson(profileString, GProfile.class);
        result.rowId = rowId;
        dbData.close();
        return result;
    }

    public static void save(Context c, GProfile p) {
        Gson gson = new Gson();
        // The JSON leaves out rowId, so the row is identified only by the separate argument.
        String result = gson.toJson(p);
        ProfileTables.insertProfile(c, p.rowId, p.name, result);
    }

    public static void delete(Context c, GProfile p) {
        // A profile that was never saved has rowId -1, so nothing is deleted and no toast is
        // shown.
        if (p.rowId != -1) {
            ProfileTables.delete(c, p.rowId);
            Toast toast = Toast.makeText(c, R.string.cp_toast_deleted, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

}
