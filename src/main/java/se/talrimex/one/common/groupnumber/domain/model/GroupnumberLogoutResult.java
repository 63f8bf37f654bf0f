/*
 * Holds the outcome of logging out of a group number: its id and a LogoutState that is either
 * passed in or derived from a GroupnumberLogout reply. LogoutGroupnumberTask passes
 * ALREADY_LOGGED_OUT in directly and uses the reply constructor for every successful REST
 * response.
 */
package se.talrimex.one.common.groupnumber.domain.model;

import se.talrimex.one.common.data.model.GroupnumberLogout;

public class GroupnumberLogoutResult {

    public enum LogoutState {
        SUCCESS,
        ALREADY_LOGGED_OUT,
        LAST_AGENT,
        ERROR
    }

    private final String id;
    private final LogoutState logoutState;

    public GroupnumberLogoutResult(final String id, final LogoutState logoutState) {
        this.id = id;
        this.logoutState = logoutState;
    }

    public GroupnumberLogoutResult(final String id, final GroupnumberLogout groupnumberLogout) {
        this.id = id;
        // Error code 0 is split by the last-agent flag into LAST_AGENT or SUCCESS; any nonzero
        // code, e.g. -1, gives ERROR and the flag is not read.
        if (groupnumberLogout.getErrorCode() == 0) {
            if (groupnumberLogout.isLastAgent()) {
                logoutState = LogoutState.LAST_AGENT;
            } else {
                logoutState = LogoutState.SUCCESS;
            }
        } else {
            logoutState = LogoutState.ERROR;
        }
    }

    public String getId() {
        return id;
    }

    public LogoutState getLogoutState() {
        return logoutState;
    }
}
