/*
 * Groups the interfaces of the group number screen. View is what the presenter drives. Presenter
 * also serves as the click Interactions given to list rows. Router opens a detail screen for a
 * number and name.
 */
package se.talrimex.one.v2.groupnumber;

import java.util.List;

import se.talrimex.one.common.BasePresenter;
import se.talrimex.one.common.BaseRouter;
import se.talrimex.one.common.BaseView;
import se.talrimex.one.common.ui.Item;
import se.talrimex.one.v2.BaseNotification;
import se.talrimex.one.v2.groupnumber.view.model.GroupnumberItem;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface GroupnumberContract {

  interface View extends BaseView<Presenter>, BaseNotification {
    void showGroupnumbers(List<Item> groupnumbers);

    void updateGroupnumber(int position, Item groupnumber);

    void showNotification(int messageId);

    void showConfirmLogoutAsLastAgentNotification(int messageId);
  }

  interface Interactions extends GroupnumberItem.ClickListener {
  }

  interface Presenter extends BasePresenter, Interactions {
    void onHomeButtonClicked();

    /**
     * messageId identifies which confirm dialog was answered; okButton is true for the positive
     * button.
     */
    void onUserResponse(int messageId, boolean okButton);
  }

  interface Router extends BaseRouter {
    void gotoGroupnumberDetailActivity(String number, String name);
  }
}
