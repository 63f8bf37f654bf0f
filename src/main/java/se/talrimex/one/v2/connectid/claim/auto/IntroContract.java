/*
 * Contract for the intro screen: the view only displays a phone number, and the presenter handles
 * the screen's four actions.
 */
package se.talrimex.one.v2.connectid.claim.auto;

import se.talrimex.one.common.BasePresenter;
import se.talrimex.one.common.BaseView;
import se.talrimex.one.v3.ConnectIdBaseRouter;

public interface IntroContract {

    interface Router extends ConnectIdBaseRouter {

    }

    interface View extends BaseView<Presenter> {

        /**
         * Expects text ready for display; the view sets it as given.
         */
        void showPhoneNumber(String phoneNumber);
    }

    interface Presenter extends BasePresenter {

        void onUsePhoneNumberButtonClicked();

        void onChangePhoneNumberButtonClicked();

        void onLogoutButtonClicked();

        void onBecomeCustomerButtonClicked();
    }
}
