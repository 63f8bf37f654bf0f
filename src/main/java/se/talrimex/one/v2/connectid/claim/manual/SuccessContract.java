/*
 * Declares the success screen's view, presenter and router; the presenter adds only a close-button
 * handler, and the router adds nothing to the base navigation.
 */
package se.talrimex.one.v2.connectid.claim.manual;

import se.talrimex.one.common.BasePresenter;
import se.talrimex.one.common.BaseView;
import se.talrimex.one.v3.ConnectIdBaseRouter;

public interface SuccessContract {

    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter {
        void onCloseButtonClicked();
    }

    interface Router extends ConnectIdBaseRouter {
    }
}
