/*
 * Declares the sign-in screen's roles: the view runs the login flow and the progress dialog, the
 * presenter receives button clicks and sign-in outcomes, and the router adds nothing beyond the
 * base router.
 */
package se.talrimex.one.v2.connectid.signin;

import se.talrimex.one.common.BasePresenter;
import se.talrimex.one.common.BaseView;
import se.talrimex.one.v3.ConnectIdBaseRouter;

public interface SignInContract {

    interface View extends BaseView<Presenter> {
        void signIn();
        
        void showProgressDialog();

        void dismissProgressDialog();

    }

    interface Presenter extends BasePresenter {
        void onSignInSuccessful();

        void onSignInFailed();

        void onLoginButtonClicked();

        void onCreateAccountButtonClicked();
        
        void onBecomeCustomerButtonClicked();
    }

    interface Router extends ConnectIdBaseRouter {

    }
}
