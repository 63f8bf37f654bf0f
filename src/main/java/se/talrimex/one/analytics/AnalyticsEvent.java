/*
 * Lists the fixed analytics events the app reports. Each one carries the category, action and
 * label strings that AnalyticsWrapper.trackEvent copies into a Google Analytics event hit. The
 * three fields can be changed through the append methods. Each constant is a single shared
 * instance, so such a change stays on that constant for every later hit that uses it.
 */
package se.talrimex.one.analytics;

public enum AnalyticsEvent {
    /**
     * Constructor arguments are category, action and label, in that order; constants are grouped
     * by their category.
     */
    CALLHANDLING_PHONEBOOK("callhandling", "call", "phonebook"),
    CALLHANDLING_CONNECT_MAIN("callhandling", "connect_call", "from_call_handling"),
    CALLHANDLING_CONFERENCE_MAIN("callhandling", "conference_call", "from_call_handling"),
    CALLHANDLING_CONNECT_OVERLAY("callhandling", "connect_call", "from_overlay"),
    CALLHANDLING_CONFERENCE_OVERLAY("callhandling", "conference_call", "from_overlay"),

    CALLHANDLING_HANGUP_CALL("callhandling", "hangup", "from_call_handling"),
    CALLHANDLING_BLIND_TRANSFER("callhandling", "blind_transfer", "from_call_handling"),
    CALLHANDLING_CONSULTATIVE_TRANSFER("callhandling", "consultative_tranfser", "from_call_handling"),
    CALLHANDLING_START_CONFERNCE_CALL("callhandling", "start_conference", "from_call_handling"),
    CALLHANDLING_END_CONFERENCE_CALL("callhandling", "end_conference", "from_call_handling"),
    CALLHANDLING_ADD_TO_CONFERENCE_CALL("callhandling", "add_call_to_conference", "from_call_handling"),
    CALLHANDLING_MUTE_CONFERENCE_PARTICIPANT("callhandling", "mute_conference_participant", "from_call_handling"),
    CALLHANDLING_UNMUTE_CONFERENCE_PARTICIPANT("callhandling", "unmute_conference_participant", "from_call_handling"),
    CALLHANDLING_HOLD_CALL("callhandling", "hold_call", "from_call_handling"),
    CALLHANDLING_ACTIVATE_CALL("callhandling", "activate_call", "from_call_handling"),
    CALLHANDLING_SWITCH_CALL("callhandling", "switch_call", "from_call_handling"),

    DIVERSION_CREATE_USER_DEFINED("diversion", "create", "user_defined_diversion"),
    DIVERSION_CREATE_PRESET("diversion", "create", "preset_diversion"),
    CALL_FORWARDING_EDIT("call_forwarding", "edit", ""),
    VOICEMAIL_CALL("voicemail", "call", "from_homescreen"),
    HOMESCREEN_VIEW("homescreen", "view", ""),
    DIVERSION_VIEW("diversion", "view", ""),
    DIVERSION_EDIT("diversion", "edit", ""),
    CALL_FORWARDING_VIEW("call_forwarding", "view", ""),
    CALL_LOG_VIEW("call_log", "view", ""),
    
    // Settings
    EXTENDED_CLI_VIEW("extended_cli", "view", ""),
    EXTENDED_CLI_SET("extended_cli", "set", ""),

    //Menu
    MENU_VIEW("menu", "view", ""),
    MENU_MANUAL("menu", "manual", ""),
    MENU_LOG_OUT("menu", "logout", ""),
    MENU_SETTINGS_CALL_WAITING_SET("menu", "call_waiting", ""),
    MENU_SETTINGS_AUTOMATIC_POPUP_SET("menu", "automatic_popup_on_call", ""),
    
    PHONEBOOK_VIEW("phonebook", "view", ""),
    STATUS_VIEW("status", "view", ""),
    PROFILES_VIEW("profile", "view", ""),
    PROFILE_SET("profile", "set", ""),
    PROFILE_CREATE("profile", "create", ""),
    PROFILE_EDIT("profile", "edit", ""),
    PROFILE_REMOVE("profile", "remove", ""),
    
    LOGIN_SUCCESS("login", "succeed", ""),
    LOGIN_FAIL("login", "failed", ""),
    LOGIN_WRONG_PW("login", "wrong username/password", ""),

    /**
     * Only the category is given here; action and label are both empty strings.
     */
    REQUEST_ERROR("request_error", "" , ""),
    ;

    /**
     * These fields are package-private so AnalyticsWrapper, in the same package, can read them
     * directly when it builds a hit.
     */
    String category;
    String action;
    String label;

    AnalyticsEvent(String category, String action, String label) {
        this.category = category;
        this.action = action;
        this.label = label;
    }

    /**
     * Replaces the action rather than adding to it, and returns this constant so the call can be
     * chained straight into trackEvent. The new action stays on the shared constant for all later
     * uses until it is set again.
     */
    public AnalyticsEvent appendAction(String action) {
        this.action = action;
        return this;
    }

    /**
     * Replaces the label on the shared constant and returns the constant for chaining.
     */
    public AnalyticsEvent appendLabel(String label) {
        this.label = label;
        return this;
    }

    /**
     * Writes the same label field as appendLabel, so whichever of the two is called last decides
     * the label.
     */
    public AnalyticsEvent appendOrigin(String label) {
        this.label = label;
        return this;
    }
}
