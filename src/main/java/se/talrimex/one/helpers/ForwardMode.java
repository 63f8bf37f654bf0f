/*
 * Lists the three call-forwarding modes, each pairing a display string resource with the setting
 * name used for it. Of the three, only MSISDN asks the user to enter a number.
 */
package se.talrimex.one.helpers;

import se.talrimex.one.R;

public enum ForwardMode {
    EUROVOICE(R.string.cf_forward_mode_eurovoice, "EUROVOICE"),
    MSISDN(R.string.cf_forward_mode_msisdn, "MSISDN"),
    INACTIVE(R.string.cf_forward_mode_inactive, "INACTIVE");

    private int mStringRes;
    private String mSettingName;

    private ForwardMode(int stringRes, String settingName) {
        mStringRes = stringRes;
        mSettingName = settingName;
    }

    public int getStringResource() {
        return mStringRes;
    }

    public String getSettingName() {
        return mSettingName;
    }

    /**
     * For enum constants, equals is identity, so this is true only for MSISDN.
     */
    public boolean showNumberEntry() {
        return this.equals(MSISDN);
    }
}
