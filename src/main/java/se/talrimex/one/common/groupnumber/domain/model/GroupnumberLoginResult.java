/*
 * Holds the outcome of logging into a group number: its id plus a LoginState that is either given
 * directly or derived from the error code in a GroupnumberLogin reply. LoginGroupnumberTask uses
 * the direct constructor for the ALREADY_LOGGED_IN case it detects from an API error, and the
 * other constructor for a successful REST reply.
 */
package se.talrimex.one.common.groupnumber.domain.model;

import se.talrimex.one.common.data.model.GroupnumberLogin;

public class GroupnumberLoginResult {

    public enum LoginState {
        SUCCESS,
        ALREADY_LOGGED_IN,
        ERROR
    }

    private final String id;
    private final LoginState loginState;

    public GroupnumberLoginResult(final String id, final LoginState loginState) {
        this.id = id;
        this.loginState = loginState;
    }

    public GroupnumberLoginResult(final String id, final GroupnumberLogin groupnumberLogin) {
        this.id = id;
        // Only error code 0 maps to SUCCESS; -1 and every other value, e.g. 3, fall to ERROR, so
        // this constructor never yields ALREADY_LOGGED_IN.
        switch (groupnumberLogin.getErrorCode()) {
            //TODO: Implement ALREADY_LOGGED_IN
            case -1:
                loginState = LoginState.ERROR;
                break;
            case 0:
                loginState = LoginState.SUCCESS;
                break;
            //TODO: Find out what the http codes are for success, already logged in and rest of errors??
            default:
                loginState = LoginState.ERROR;
                break;
        }
    }

    public String getId() {
        return id;
    }

    public LoginState getLoginState() {
        return loginState;
    }
}
