/*
 * Presenter for the success screen; it needs no setup when started and only routes the close tap
 * back to the landing screen.
 */
package se.talrimex.one.v2.connectid.claim.auto;

import se.talrimex.one.common.UseCaseHandler;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.data.repository.TaskRepository;

public class SuccessPresenter implements SuccessContract.Presenter {

    private final SuccessContract.Router router;
    private final SuccessContract.View view;
    private final UseCaseHandler useCaseHandler;
    private final TaskRepository taskRepository;
    private final AuthenticationService authenticationService;

    public SuccessPresenter(SuccessContract.Router router,
                            SuccessContract.View view,
                            UseCaseHandler useCaseHandler,
                            TaskRepository taskRepository,
                            AuthenticationService authenticationService) {
        this.router = router;
        this.view = view;
        this.useCaseHandler = useCaseHandler;
        this.taskRepository = taskRepository;
        this.authenticationService = authenticationService;

        // Triggers the view's setPresenter, which calls the empty start below.
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void onCloseButtonClicked() {
        // Closing routes to the landing screen through the inherited base router.
        router.gotoLandingActivity();
    }
}
