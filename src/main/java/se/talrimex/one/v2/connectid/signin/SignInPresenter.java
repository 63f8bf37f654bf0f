/*
 * Turns sign-in screen events into router navigation or view actions and holds no state beyond its
 * router and view. Success opens the landing screen and failure shows the generic Connect ID
 * error. The login and create-account clicks both start the same sign-in flow on the view, and the
 * become-customer click opens that link.
 */
package se.talrimex.one.v2.connectid.signin;

import android.util.Log;

import se.talrimex.one.R;

public class SignInPresenter implements SignInContract.Presenter {

    private static final String TAG = SignInPresenter.class.getSimpleName();
    private final SignInContract.Router router;
    private final SignInContract.View view;

    public SignInPresenter(SignInContract.Router router, SignInContract.View view) {
        this.router = router;
        this.view = view;

        // Registering with the view here means the view's setPresenter, which then calls start,
        // runs before this constructor returns.
        this.view.setPresenter(this);
    }

    @Override
    public void onSignInSuccessful() {
        Log.d(TAG, "onSignInSuccessful");
        router.gotoLandingActivity();
    }
    
    @Override
    public void onSignInFailed() {
        Log.d(TAG, "onSignInFailed");
        router.showMessage(R.string.v2_connect_id_error_text_generic);
    }
    
    @Override
    public void onLoginButtonClicked() {
        Log.d(TAG, "onLoginButtonClicked");
        view.signIn();
    }

    @Override
    public void onCreateAccountButtonClicked() {
        Log.d(TAG, "onCreateAccountButtonClicked");
        view.signIn();
    }
    
    @Override
    public void onBecomeCustomerButtonClicked() {
        Log.d(TAG, "onBecomeCustomerButtonClicked");
        router.gotoBecomeCustomerLink();
    }

    @Override
    public void start() {
        Log.d(TAG, "start");
        
    }
}
