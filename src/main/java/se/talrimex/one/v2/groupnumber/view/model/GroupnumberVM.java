/*
 * Mutable display model for one group number row. Setters fill in the name, number, open and login
 * flags and a ViewState, and GroupnumberItem reads all of these during bind.
 */
package se.talrimex.one.v2.groupnumber.view.model;

public class GroupnumberVM {

    /**
     * GroupnumberItem maps each state to a set of visibilities. ERROR has no case of its own and
     * is drawn like LITE.
     */
    public enum ViewState {
        LITE, LOADING, ADMIN, AGENT, AGENT_LOGIN_ALLOWED, ADMIN_AGENT, ADMIN_AGENT_LOGIN_ALLOWED, ERROR
    }

    private String name;
    private String number;
    private boolean open;
    /**
     * This stays null until setViewState is called, and binding with null fails in the switch.
     */
    private ViewState viewState;
    private boolean loggedIn;
    private boolean admin;

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setViewState(ViewState viewState) {
        this.viewState = viewState;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public ViewState getViewState() {
        return viewState;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isAdmin() {
        return admin;
    }
}
