/*
 * Contract between the birthdate screen and its presenter. The view only toggles two widgets, the
 * presenter receives user events, and the router adds nothing beyond the shared
 * ConnectIdBaseRouter navigation.
 */
package se.talrimex.one.v2.connectid.claim.manual;

import java.util.Date;

import se.talrimex.one.common.BasePresenter;
import se.talrimex.one.common.BaseView;
import se.talrimex.one.v3.ConnectIdBaseRouter;

public interface BirthdateContract {

    interface View extends BaseView<Presenter> {

        void setContinueButtonEnabled(boolean enabled);

        void setBirthdateViewEnabled(boolean enabled);
    }

    interface Presenter extends BasePresenter {

        void onBirthdateChanged(Date birthdate);

        void onContinueButtonClicked();

        void onLogoutButtonClicked();

        void onEighteenOrAboveSet();

        void onUnderEighteenSet();
    }

    interface Router extends ConnectIdBaseRouter {
    }
}
