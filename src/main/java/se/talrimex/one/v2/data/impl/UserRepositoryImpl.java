/*
 * Supplies the identity values that requests need: the selected MSISDN comes from the app state
 * repository, while the access token and the signed ID token come from the Connect SDK's static
 * accessors. Nothing is cached, so each call reads the current values.
 */
package se.talrimex.one.v2.data.impl;

import com.telenor.connect.ConnectSdk;

import se.talrimex.one.common.data.UserRepository;
import se.talrimex.one.common.data.repository.AppStateRepository;
import se.talrimex.one.v2.Injection;

public class UserRepositoryImpl implements UserRepository {


    private static final String TAG = UserRepositoryImpl.class.getSimpleName();
    /**
     * Resolved once in the constructor through Injection.
     */
    private final AppStateRepository appStateRepository;

    public UserRepositoryImpl() {
        this.appStateRepository = Injection.provideAppStateRepository();
    }

    @Override
    public String getMsisdn() {
        // Returns whichever MSISDN is selected in app state when the call is made.
        return appStateRepository.getSelectedMsisdn();
    }

    @Override
    public String getAccessToken() {
        return ConnectSdk.getAccessToken();
    }

    @Override
    public String getJwt() {
        // Reads the SDK's current ID token on each call and returns it in serialized signed-JWT
        // form.
        return ConnectSdk.getIdToken().getSerializedSignedJwt();
    }


    @Override
    public String getAuthorization() {
        return null;
    }

    @Override
    public String getUsername() {
        return null;
    }

    private String getPassword() {
        return null;
    }
}
