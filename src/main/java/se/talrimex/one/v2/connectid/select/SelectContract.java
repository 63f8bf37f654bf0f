/*
 * Defines the selection screen's roles. The presenter takes the candidate numbers and handles row
 * clicks through Interactions (the MsisdnItem listener), confirmation and logout. The view shows
 * items and switches the confirm button. The router adds navigation to the hub.
 */
package se.talrimex.one.v2.connectid.select;

import java.util.List;

import se.talrimex.one.common.BasePresenter;
import se.talrimex.one.common.BaseView;
import se.talrimex.one.common.ui.Item;
import se.talrimex.one.v2.ui.MsisdnItem;
import se.talrimex.one.v3.ConnectIdBaseRouter;

public interface SelectContract {

    interface Interactions extends MsisdnItem.Listener {
    }

    interface Router extends ConnectIdBaseRouter {
        void gotoHubActivity();
    }

    interface Presenter extends BasePresenter, Interactions {
        void start(List<String> possibleSelectableMsisdns);

        void onMsisdnSelected();

        void onLogoutButtonClicked();
    }

    interface View extends BaseView<Presenter> {
        void showItems(List<Item> items);

        void setSelectMsisdnButtonEnabled(boolean enabled);
    }
}
