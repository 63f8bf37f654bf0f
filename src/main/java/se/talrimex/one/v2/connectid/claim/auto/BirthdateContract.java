/*
 * Contract binding the birthdate screen's view, presenter and router; the router adds nothing to
 * the shared ConnectId router.
 */
package se.talrimex.one.v2.connectid.claim.auto;

import java.util.Date;

import se.talrimex.one.common.BasePresenter;
import se.talrimex.one.common.BaseView;
import se.talrimex.one.v3.ConnectIdBaseRouter;

public interface BirthdateContract {

    interface Router extends ConnectIdBaseRouter {

    }

    interface View extends BaseView<Presenter> {

        /**
         * Chooses which of two claim buttons is shown, not whether a single button is clickable.
         */
        void setClaimButtonEnabled(boolean enabled);

        void setBirthdateViewEnabled(boolean enabled);
    }

    interface Presenter extends BasePresenter {

        void onBirthdateChanged(Date birthdate);

        void onClaimButtonClicked();

        void onLogoutButtonClicked();

        void onEighteenOrAboveSet();

        void onUnderEighteenSet();
    }
}
