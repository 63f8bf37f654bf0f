/*
 * Tracks the login status of one group number as a table-driven state machine. Each on... method
 * first runs the current state's handler, which calls the Listener to start a request or report a
 * result. It then moves to the state found in transition at the current state's row and the
 * input's column. An input with no handler in a state still changes state as the table says.
 */
package se.talrimex.one.v2.groupnumber;

/**
 * Logout Finite State Machine class.
 */
public class GroupnumberFSM {
  private static final String TAG = "GroupnumberFSM";

  public static final int STATE_LOGGED_IN = 0;
  public static final int STATE_LOGGED_OUT = 1;
  public static final int STATE_LOGOUT_STARTED = 2;
  public static final int STATE_LOGIN_STARTED = 3;
  public static final int STATE_LOGOUT_AS_LAST_AGENT_STARTED = 4;
  /**
   * The constants are also indexes into states and into the rows of transition, so their values
   * must stay 0 to 5 in this order.
   */
  public static final int STATE_USER_RESPONSE_WAITING = 5;

  private final int id;
  private final boolean admin;
  private final Listener listener;
  private int current;
  /**
   * The order must match the STATE_ constants, because states[current] picks the handler.
   */
  private State[] states = new State[]{
      new LoggedIn(),
      new LoggedOut(),
      new LogoutStarted(),
      new LoginStarted(),
      new LogoutAsLastAgentStarted(),
      new UserResponseWaiting(),
  };

  /**
   * The row is the current state and the column is the input number passed to next. For example,
   * LOGOUT_STARTED with input 8 (last agent) leads to USER_RESPONSE_WAITING.
   */
  private int[][] transition = {
      /* transition matrix, one row per state, one column per input:
            Request     Request      Request       Request     Already     Already      UserR.      UserR.      Last
             Logout       Login        OK            NOK       LoggedIn    LoggedOut       OK          NOK       Agent
         STATE_LOGGED_IN */
      {STATE_LOGOUT_STARTED,  STATE_LOGGED_IN,          STATE_LOGGED_IN,          STATE_LOGGED_IN,          STATE_LOGGED_IN,          STATE_LOGGED_IN,          STATE_LOGGED_IN,          STATE_LOGGED_IN,          STATE_LOGGED_IN},
      /* STATE_LOGGED_OUT */
      {STATE_LOGGED_OUT,      STATE_LOGIN_STARTED,      STATE_LOGGED_OUT,         STATE_LOGGED_OUT,         STATE_LOGGED_OUT,         STATE_LOGGED_OUT,         STATE_LOGGED_OUT,         STATE_LOGGED_OUT,         STATE_LOGGED_OUT},
      /* STATE_LOGOUT_STARTED */
      {STATE_LOGOUT_STARTED,  STATE_LOGOUT_STARTED,     STATE_LOGGED_OUT,         STATE_LOGOUT_STARTED,     STATE_LOGOUT_STARTED,     STATE_LOGGED_OUT,         STATE_LOGOUT_STARTED,     STATE_LOGOUT_STARTED,     STATE_USER_RESPONSE_WAITING},
      /* STATE_LOGIN_STARTED */
      {STATE_LOGIN_STARTED,   STATE_LOGIN_STARTED,      STATE_LOGGED_IN,          STATE_LOGIN_STARTED,      STATE_LOGGED_IN,          STATE_LOGIN_STARTED,      STATE_LOGIN_STARTED,      STATE_LOGIN_STARTED,      STATE_LOGIN_STARTED},
      /* STATE_LOGOUT_AS_LAST_AGENT_STARTED */
      {STATE_LOGOUT_AS_LAST_AGENT_STARTED,  STATE_LOGOUT_AS_LAST_AGENT_STARTED,     STATE_LOGGED_OUT,         STATE_LOGOUT_AS_LAST_AGENT_STARTED,     STATE_LOGOUT_AS_LAST_AGENT_STARTED,     STATE_LOGGED_OUT,         STATE_LOGOUT_AS_LAST_AGENT_STARTED,     STATE_LOGOUT_AS_LAST_AGENT_STARTED,     STATE_LOGOUT_AS_LAST_AGENT_STARTED},
      /* STATE_USER_RESPONSE_WAITING */
      {STATE_USER_RESPONSE_WAITING,  STATE_USER_RESPONSE_WAITING,      STATE_USER_RESPONSE_WAITING,         STATE_USER_RESPONSE_WAITING,              STATE_USER_RESPONSE_WAITING,         STATE_USER_RESPONSE_WAITING,              STATE_LOGOUT_AS_LAST_AGENT_STARTED,         STATE_LOGGED_IN,              STATE_USER_RESPONSE_WAITING},
      };

  /**
   * current must be one of the STATE_ constants; any other value makes the first event throw
   * ArrayIndexOutOfBoundsException.
   */
  public GroupnumberFSM(int current, int id, boolean admin, Listener listener) {
    this.current = current;
    this.id = id;
    this.admin = admin;
    this.listener = listener;
  }

  public int getCurrentState() {
    return current;
  }

  private abstract class State {
    public void requestLogout() {
    }

    public void requestLogin() {
    }

    public void requestOK() {
    }

    public void requestNOK() {
    }

    public void alreadyLoggedIn() {
    }

    public void alreadyLoggedOut() {
    }

    public void userOK() {
    }

    public void userNOK() {
    }

    public void lastAgent() {
    }
  }

  private void next(int input) {
    current = transition[current][input];
  }

  public void onRequestLogout() {
    // The handler runs before the state changes. For example, from LOGGED_IN this starts a logout
    // via the listener, then moves to LOGOUT_STARTED.
    states[current].requestLogout();
    next(0);
  }

  public void onRequestLogin() {
    states[current].requestLogin();
    next(1);
  }

  public void onRequestOK() {
    states[current].requestOK();
    next(2);
  }

  /**
   * No state handles requestNOK, and every row maps it back to itself, so a failed request leaves
   * the state unchanged.
   */
  public void onRequestNOK() {
    states[current].requestNOK();
    next(3);
  }

  public void onAlreadyLoggedIn() {
    states[current].alreadyLoggedIn();
    next(4);
  }

  public void onAlreadyLoggedOut() {
    states[current].alreadyLoggedOut();
    next(5);
  }

  public void onUserOK() {
    // From USER_RESPONSE_WAITING this resends the logout with ignoreConfirm true and moves to
    // LOGOUT_AS_LAST_AGENT_STARTED. requestOK or alreadyLoggedOut then leads to LOGGED_OUT.
    states[current].userOK();
    next(6);
  }

  public void onUserNOK() {
    // From USER_RESPONSE_WAITING this restores the logged-in status and moves back to LOGGED_IN.
    states[current].userNOK();
    next(7);
  }

  public void onLastAgent() {
    states[current].lastAgent();
    next(8);
  }

  /**
   * State-toggling request forwarder.
   */
  private class LoggedIn extends State {
    @Override
    public void requestLogout() {
      // The row is marked busy before the request goes out; a later setLoggedIn or setLoggedOut
      // reports the outcome.
      listener.setBusy(id);
      listener.logout(id, admin, false);
    }
  }

  private class LoggedOut extends State {
    @Override
    public void requestLogin() {
      listener.setBusy(id);
      listener.login(id, admin);
    }
  }

  private class LogoutStarted extends State {
    @Override
    public void requestOK() {
      listener.setLoggedOut(id);
    }

    @Override
    public void alreadyLoggedOut() {
      listener.setLoggedOut(id);
      listener.notifyAlreadyLoggedOut(id);
    }

    @Override
    public void lastAgent() {
      // The status stays as it is; the table moves to USER_RESPONSE_WAITING until onUserOK or
      // onUserNOK arrives.
      listener.notifyLastAgent(id);
    }
  }

  private class LoginStarted extends State {
    @Override
    public void requestOK() {
      listener.setLoggedIn(id);
    }

    @Override
    public void alreadyLoggedIn() {
      listener.setLoggedIn(id);
      listener.notifyAlreadyLoggedIn(id);
    }
  }

  private class LogoutAsLastAgentStarted extends State {
    @Override
    public void requestOK() {
      listener.setLoggedOut(id);
    }

    @Override
    public void alreadyLoggedOut() {
      listener.setLoggedOut(id);
    }
  }

  private class UserResponseWaiting extends State {
    @Override
    public void userOK() {
      // ignoreConfirm true lets the repeated logout go through after the user agreed.
      listener.logout(id, admin, true);
    }

    @Override
    public void userNOK() {
      listener.setLoggedIn(id);
    }
  }

  /**
   * State-change notifier.
   */
  public interface Listener {
    void login(int id, boolean admin);

    void logout(int id, boolean admin, boolean ignoreConfirm);

    void setLoggedIn(int id);

    void setLoggedOut(int id);

    void setBusy(int id);

    void notifyAlreadyLoggedIn(int id);

    void notifyAlreadyLoggedOut(int id);

    void notifyLastAgent(int id);
  }


}
