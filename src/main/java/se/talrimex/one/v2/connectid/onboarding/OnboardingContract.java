/*
 * Ties together the onboarding view, presenter and router. The presenter adds only the close
 * event, and the router adds nothing to the shared base routing.
 */
package se.talrimex.one.v2.connectid.onboarding;

import se.talrimex.one.common.BasePresenter;
import se.talrimex.one.common.BaseView;
import se.talrimex.one.v3.ConnectIdBaseRouter;

public interface OnboardingContract {

    interface View extends BaseView<Presenter> {}

    interface Presenter extends BasePresenter {
        void onCloseButtonClicked();
    }

    interface Router extends ConnectIdBaseRouter {}
}
