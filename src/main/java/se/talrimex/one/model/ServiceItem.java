/*
 * Enumerates the service menu entries, each binding a drawable resource id for its icon and a
 * string resource id for its title, plus a flag read through hasPeek. The enum's ordinal order
 * follows the order of the constants. Only VOICEMAIL sets the flag; every other entry uses the
 * two-argument constructor, which passes false.
 */
package se.talrimex.one.model;

import se.talrimex.one.R;

public enum ServiceItem {
    GROUP_NUMBER_SERVICES(R.drawable.ic_hub_2_menu_groupnumber, R.string.service_group_number),
    IN_CALL_SERVICES(R.drawable.ic_hub_2_menu_callhandling, R.string.service_call_handling),
    PHONEBOOK(R.drawable.ic_hub_2_menu_phonebook, R.string.service_phone_book),
    DIVERSIONS(R.drawable.ic_hub_2_menu_diversion, R.string.service_divert),
    CALL_FORWARD(R.drawable.ic_hub_2_menu_callforwarding, R.string.service_call_forwarding),
    VOICEMAIL(R.drawable.ic_hub_2_menu_voicemail, R.string.service_voice_mail, true),
    EXTENDED_CLI(R.drawable.ic_hub_2_menu_cli, R.string.service_caller_id);

    private int mIcon;
    private int mTitle;
    private boolean mHasPeek;

    ServiceItem(int icon, int title) {
        this(icon, title, false);
    }

    ServiceItem(int icon, int title, boolean hasPeek) {
        mIcon = icon;
        mTitle = title;
        mHasPeek = hasPeek;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getTitle() {
        return mTitle;
    }

    public boolean hasPeek() {
        return mHasPeek;
    }
}
