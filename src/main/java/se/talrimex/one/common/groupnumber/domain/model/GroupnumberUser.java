/*
 * Wraps a Groupnumber, deriving a Role from its admin and agent flags and choosing which
 * LogoutGroupnumberTask.Type to request. The logged-in flag is copied from the Groupnumber once,
 * at construction, so later changes to that Groupnumber do not show in isLoggedIn.
 */
package se.talrimex.one.common.groupnumber.domain.model;

import se.talrimex.one.common.data.model.Groupnumber;
import se.talrimex.one.common.groupnumber.domain.usecase.LogoutGroupnumberTask;

public class GroupnumberUser {

    public enum Role {
        AGENT,
        ADMIN,
        ADMIN_AGENT,
        NA
    }

    private final Groupnumber groupnumber;
    private boolean loggedIn;

    public GroupnumberUser(Groupnumber groupnumber) {
        this.groupnumber = groupnumber;
        this.loggedIn = groupnumber.isLoggedIn();
    }

    public Groupnumber getGroupnumber() {
        return groupnumber;
    }

    /**
     * The combined check runs first, so a group number with both flags gets ADMIN_AGENT rather
     * than ADMIN; with neither flag set the result is NA.
     */
    public Role getRole() {
        if (groupnumber.isAdmin() && groupnumber.isAgent()) {
            return Role.ADMIN_AGENT;
        } else if (groupnumber.isAdmin()) {
            return Role.ADMIN;
        } else if (groupnumber.isAgent()) {
            return Role.AGENT;
        } else {
            return Role.NA;
        }
    }

    /**
     * Only the admin flag picks the family, so an ADMIN_AGENT user gets an AS_ADMIN type; force
     * picks the FORCE variant, e.g. an agent with force true gets AS_AGENT_FORCE.
     */
    public LogoutGroupnumberTask.Type getLogoutGroupnumberTaskType(boolean force) {
        if (getGroupnumber().isAdmin()) {
            return force ? LogoutGroupnumberTask.Type.AS_ADMIN_FORCE : LogoutGroupnumberTask.Type.AS_ADMIN;
        } else {
            return force ? LogoutGroupnumberTask.Type.AS_AGENT_FORCE: LogoutGroupnumberTask.Type.AS_AGENT;
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isLoginAllowed() {
        return groupnumber.isLoginAllowed();
    }

    public void setLoggedIn(boolean loggedIn) {
    }
}
