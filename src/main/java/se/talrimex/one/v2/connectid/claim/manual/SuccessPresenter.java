/*
 * Handles the success screen: creating it binds it to the view, start does nothing, and the close
 * button sends the user to the landing screen. The constructor stores the router, view and
 * injected services for that handler.
 */
package se.talrimex.one.v2.connectid.claim.manual;

import se.talrimex.one.common.UseCaseHandler;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.data.repository.TaskRepository;

public class SuccessPresenter implements SuccessContract.Presenter {

    private final SuccessContract.Router router;
    private final TaskRepository taskRepository;
    private final AuthenticationService authenticationService;
    private final UseCaseHandler useCaseHandler;
    private final SuccessContract.View view;

    /**
     * Creates an instance of this presenter,
     * will assign itself to the coupled view.
     *
     * @param router the router
     * @param view the view
     * @param taskRepository
     * @param authenticationService
     */
    public SuccessPresenter(
            SuccessContract.Router router,
            SuccessContract.View view,
            UseCaseHandler useCaseHandler,
            TaskRepository taskRepository,
            AuthenticationService authenticationService) {
        this.router = router;
        this.view = view;
        this.useCaseHandler = useCaseHandler;
        this.taskRepository = taskRepository;
        this.authenticationService = authenticationService;
        // Called last, after all fields are set, because SuccessActivity.setPresenter calls start
        // right away.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // Nothing to be done
    }

    @Override
    public void onCloseButtonClicked() {
        // Closing leaves the claim flow entirely and returns to the landing screen.
        router.gotoLandingActivity();
    }

}
