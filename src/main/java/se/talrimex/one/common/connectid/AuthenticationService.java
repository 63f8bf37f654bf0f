/*
 * Contract for signing in through the ConnectID-service. A caller sets a ConnectListener, calls
 * connect, and after onSignedIn reads tokens and identity from getSignedInData; logout reports
 * completion through a LogoutListener. SignedInData can't be created or changed from outside its
 * own nesting, because its constructor is private and its fields are set only through the nested
 * Builder.
 */
package se.talrimex.one.common.connectid;

public interface AuthenticationService {

  /**
   * Initiates a connect with the ConnectID-service.
   */
  void connect();

  /**
   * Disconnects from the ConnectID-service.
   */
  void disconnect();

  /**
   * Starts signing out the user
   *
   * @param logoutListener to get callback when the logout is completed
   */
  void logout(LogoutListener logoutListener);

  /**
   * Callback for connect and signed in state changes
   *
   * @param connectListener to be used for connect callback
   */
  void setConnectListener(ConnectListener connectListener);

  /**
   * Returns received information after a successful signed in state
   *
   * @return The received sign in data
   */
  SignedInData getSignedInData();

  /**
   * Class to use for transfer data upon sign in success
   */
  final class SignedInData {

    private String accessToken;
    private String jwt;
    private String phoneNumber;
    private String email;
    private String subject;

    /**
     * Private so that instances come only from Builder.
     */
    private SignedInData() { }

    public String getAccessToken() {
      return accessToken;
    }

    public String getJwt() {
      return jwt;
    }

    public String getPhoneNumber() {
      return phoneNumber;
    }

    public String getSubject() {
      return subject;
    }

    /**
     * Lists all five fields, including email, which has no getter.
     */
    @Override
    public String toString() {
      return "SignedInData{" +
          "accessToken='" + accessToken + '\'' +
          ", jwt='" + jwt + '\'' +
          ", phoneNumber='" + phoneNumber + '\'' +
          ", email='" + email + '\'' +
          ", subject='" + subject + '\'' +
          '}';
    }

    /**
     * Each setter writes straight into the single SignedInData made in the constructor, and build
     * returns that same instance, so setter calls after build change the object already returned.
     */
    public static final class Builder {

      private SignedInData signedInData;

      public Builder() {
        signedInData = new SignedInData();
      }

      public Builder accessToken(String accessToken) {
        signedInData.accessToken = accessToken;
        return this;
      }

      public Builder jwt(String jwtToken) {
        signedInData.jwt = jwtToken;
        return this;
      }

      public Builder phoneNumber(String phoneNumber) {
        signedInData.phoneNumber = phoneNumber;
        return this;
      }

      public Builder email(String email) {
        signedInData.email = email;
        return this;
      }

      public Builder subject(String subject) {
        signedInData.subject = subject;
        return this;
      }

      public SignedInData build() {
        return signedInData;
      }
    }
  }

  /**
   * Callbacks for the connect and sign in state
   */
  interface ConnectListener {

    void onSignedIn(SignedInData signedInData);

    void onUserNotSignedIn();

    /**
     * Errors arrive as an untyped Object, so a listener must check the type itself.
     */
    void onError(Object errorObject);
  }


  /**
   * Listener for log out callbacks
   */
  interface LogoutListener {
    void onSignedOut();
  }
}
