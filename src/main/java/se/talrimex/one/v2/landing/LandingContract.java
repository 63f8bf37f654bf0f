package se.talrimex.one.v2.landing;

import se.talrimex.one.common.BasePresenter;
import se.talrimex.one.common.BaseView;
import se.talrimex.one.v3.ConnectIdBaseRouter;

/**
 * Ties the landing screen's view, presenter and router together; the router adds only hub
 * navigation to the shared base router.
 */
public interface LandingContract {
    interface View extends BaseView<Presenter> {}
    interface Presenter extends BasePresenter {}
    interface Router extends ConnectIdBaseRouter {
        void gotoHubActivity();
    }
}
