/*
 * Wraps a Groupnumber, turns its separate admin and agent flags into one Role value, and passes
 * its login-allowed check through unchanged.
 */
package se.talrimex.one.v2.groupnumber.domain.model;

import se.talrimex.one.common.data.model.Groupnumber;

public class GroupnumberDM {

    public enum Role {
        AGENT,
        ADMIN,
        ADMIN_AGENT,
        NA
    }

    private final Groupnumber groupnumber;

    public GroupnumberDM(Groupnumber groupnumber) {
        this.groupnumber = groupnumber;
    }

    public Groupnumber getGroupnumber() {
        return groupnumber;
    }


    /**
     * The combined case is tested first; otherwise a group number that is both admin and agent
     * would come back as ADMIN. NA means neither flag is set.
     */
    public Role getRole() {
        if (groupnumber.isAdmin() && groupnumber.isAgent()) {
            return Role.ADMIN_AGENT;
        } else if (groupnumber.isAdmin()) {
            return Role.ADMIN;
        } else if (groupnumber.isAgent()) {
            return Role.AGENT;
        }
        return Role.NA;
    }

    public boolean isLoginAllowed() {
        return groupnumber.isLoginAllowed();
    }

    public void setLoggedIn(boolean loggedIn) {
    }
}
