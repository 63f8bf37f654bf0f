/*
 * Contract for the code entry screen. start takes the phone number and birthdate from the previous
 * step, the view shows the number and toggles the validate button, and the presenter handles code
 * edits, validation, resending and logout.
 */
package se.talrimex.one.v2.connectid.claim.manual;

import se.talrimex.one.common.BasePresenter;
import se.talrimex.one.common.BaseView;
import se.talrimex.one.v3.ConnectIdBaseRouter;

public interface OtpContract {

    interface View extends BaseView<Presenter> {

        void showMsisdn(String phoneNumber);

        void setValidateOtpButtonEnabled(boolean enabled);
    }

    interface Presenter extends BasePresenter {

        void start(String currentPhoneNumber, String currentBirthdate);

        void onOtpChanged(String otp);

        void onValidateOtpButtonClicked();

        void onSendNewVerificationCodeButtonClicked();

        void onLogoutButtonClicked();
    }

    interface Router extends ConnectIdBaseRouter {
    }
}
