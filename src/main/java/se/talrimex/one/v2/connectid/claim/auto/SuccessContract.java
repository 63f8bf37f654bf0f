/*
 * Contract for the success screen, whose only user action is closing; its view and router add
 * nothing to their base interfaces.
 */
package se.talrimex.one.v2.connectid.claim.auto;

import se.talrimex.one.common.BasePresenter;
import se.talrimex.one.common.BaseView;
import se.talrimex.one.v3.ConnectIdBaseRouter;

public interface SuccessContract {

    interface Router extends ConnectIdBaseRouter {

    }

    interface View extends BaseView<Presenter> {

    }

    interface Presenter extends BasePresenter {

        void onCloseButtonClicked();
    }
}
