/*
 * Decides whether the permission screen has anything to ask and where to go next. It reads the
 * grant state and the list of missing permissions from AppStateRepository, asks the view for
 * those, and sends the user to the landing screen whatever the answer.
 */
package se.talrimex.one.v2.connectid.permission;

import se.talrimex.one.common.UseCaseHandler;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.data.repository.AppStateRepository;
import se.talrimex.one.common.data.repository.TaskRepository;

public class PermissionsPresenter implements PermissionsContract.Presenter {
    private final PermissionsContract.Router router;
    private final PermissionsContract.View view;
    private final UseCaseHandler useCaseHandler;
    private final AppStateRepository appStateRepository;
    private final TaskRepository taskRepository;
    private final AuthenticationService authenticationService;

    public PermissionsPresenter(PermissionsContract.Router router,
                                PermissionsContract.View view,
                                UseCaseHandler useCaseHandler,
                                TaskRepository taskRepository,
                                AppStateRepository appStateRepository,
                                AuthenticationService authenticationService) {

        this.router = router;
        this.view = view;
        this.useCaseHandler = useCaseHandler;
        this.appStateRepository = appStateRepository;
        this.taskRepository = taskRepository;
        this.authenticationService = authenticationService;
        // Registering with the view runs start through the activity's setPresenter, so every field
        // above must be assigned before this call.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // When every permission is already granted, no system dialog is shown and the screen is
        // left at once.
        if (appStateRepository.isPermissionsGranted()) {
            router.gotoLandingActivity();
        } else {
            view.askPermissions(appStateRepository.getUngrantedPermissions());
        }
    }

    @Override
    public void onPermissionsGranted() {
        router.gotoLandingActivity();
    }

    /**
     * A denial leads to the same landing screen as a grant, and this presenter doesn't record
     * which outcome it was.
     */
    @Override
    public void onPermissionsDenied() {
        router.gotoLandingActivity();
    }
}
