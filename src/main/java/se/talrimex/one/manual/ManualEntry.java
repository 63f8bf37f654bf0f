/*
 * Fixed catalogue of help topics, each tying an icon drawable, a title string, an HTML description
 * string and a YouTube video id. Declaration order is the row order in ManualActivity's list, and
 * ManualDetailActivity receives the title, description and video id through its Intent.
 */
package se.talrimex.one.manual;

import se.talrimex.one.R;

public enum ManualEntry {
    /**
     * Arguments run icon, title, description, video id. An empty video id, as for STARTPAGE,
     * PROFILES and TIMEZONE, makes the detail screen hide its player.
     */
    STARTPAGE(R.drawable.ic_manual_telenor, R.string.manual_startpage_title, R.string.manual_startpage_description, ""),
    GROUPNUMBER(R.drawable.ic_manual_groupnumber, R.string.manual_groupnumber_title, R.string.manual_groupnumber_description, "cH_r9so-wto"),
    CALLHANDLING(R.drawable.ic_manual_callhandling, R.string.manual_callhandling_title, R.string.manual_callhandling_description, "hZZxSHqlEfY"),
    PHONEBOOK(R.drawable.ic_manual_phonebook, R.string.manual_phonebook_title, R.string.manual_phonebook_description, "z7nM3gl0-0Y"),
    DIVERSION(R.drawable.ic_manual_diversion, R.string.manual_diversion_title, R.string.manual_diversion_description, "1HSUGmZ4R3c"),
    CALLFORWARDING(R.drawable.ic_manual_callforwarding, R.string.manual_callforwarding_title, R.string.manual_callforwarding_description, "r_PW_tXyqqA"),
    CLI(R.drawable.ic_manual_cli, R.string.manual_cli_title, R.string.manual_cli_description, "JrBS01CYGeQ"),
    PROFILES(R.drawable.ic_manual_profiles, R.string.manual_profiles_title, R.string.manual_profiles_description, ""),
    TIMEZONE(R.drawable.ic_manual_timezone, R.string.manual_timezone_title, R.string.manual_timezone_description, "");

    // instance variables
    private int mTitle, mDescription, mIcon;

    /**
     * Never null for the declared constants; empty means the entry has no video.
     */
    private String mVideoId;

    /**
     * Instantiates a new manual entry.
     * 
     * @param icon
     *            the icon
     * @param title
     *            the title
     * @param description
     *            the description
     */
    private ManualEntry(int icon, int title, int description, String videoId) {
        // Parameters arrive icon first but are stored by name, so each getter returns the resource
        // passed in that position; swapping arguments in a constant would swap its resources
        // without any error.
        this.mTitle = title;
        this.mDescription = description;
        this.mIcon = icon;
        this.mVideoId = videoId;
    }

    /**
     * Gets the description.
     * 
     * @return the description
     */
    public int getDescription() {
        return mDescription;
    }

    /**
     * Gets the title.
     * 
     * @return the title
     */
    public int getTitle() {
        return mTitle;
    }

    /**
     * Gets the icon.
     * 
     * @return the icon
     */
    public int getIcon() {
        return mIcon;
    }

    /**
     * Gets the video ID.
     *
     * @return the video id
     */
    public String getVideoId() {
        return mVideoId;
    }
}
