/*
 * Defines the permission screen's roles: the view can ask for a list of permissions, the presenter
 * gets a granted or denied outcome, and the router adds nothing beyond the shared ConnectID
 * navigation.
 */
package se.talrimex.one.v2.connectid.permission;

import java.util.List;

import se.talrimex.one.common.BasePresenter;
import se.talrimex.one.common.BaseView;
import se.talrimex.one.v3.ConnectIdBaseRouter;

public interface PermissionsContract {
    interface Router extends ConnectIdBaseRouter {}

    interface Presenter extends BasePresenter {
        void onPermissionsGranted();

        void onPermissionsDenied();
    }

    interface View extends BaseView<Presenter> {
        void askPermissions(List<String> permissions);
    }
}
