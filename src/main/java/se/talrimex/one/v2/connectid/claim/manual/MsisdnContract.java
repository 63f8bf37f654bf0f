/*
 * Contract for the phone number screen. The presenter's extra start takes the birthdate passed in
 * from the previous step, and the view only toggles the send button.
 */
package se.talrimex.one.v2.connectid.claim.manual;

import se.talrimex.one.common.BasePresenter;
import se.talrimex.one.common.BaseView;
import se.talrimex.one.v3.ConnectIdBaseRouter;

public interface MsisdnContract {

    interface View extends BaseView<Presenter> {

        void setSendVerificationCodeButtonEnabled(boolean enabled);
    }

    interface Presenter extends BasePresenter {

        void start(String birthdate);

        void onPhoneNumberChanged(String phoneNumber);

        void onSendVerificationCodeButtonClicked();

        void onLogoutButtonClicked();
    }

    interface Router extends ConnectIdBaseRouter {
    }
}
