/*
 * Connects the view, presenter and router of the error screen: the view shows a message and a
 * button label, the presenter handles its three buttons, and the router takes all its navigation
 * from ConnectIdBaseRouter.
 */
package se.talrimex.one.v2.connectid.wrong;

import se.talrimex.one.common.BasePresenter;
import se.talrimex.one.common.BaseView;
import se.talrimex.one.v3.ConnectIdBaseRouter;

public interface WrongContract {

    interface View extends BaseView<Presenter> {
        void updateText(String message);
        void updateButtonText(String message);
    }


    interface Presenter extends BasePresenter {
        void onAppButtonClicked();
        void onAddNumberButtonClicked();
        void onLogoutButtonClicked();
    }


    interface Router extends ConnectIdBaseRouter {
    }
}
