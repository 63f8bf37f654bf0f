/*
 * Handles the onboarding screen's only event: on close it marks onboarding as completed in the
 * app-state repository and then asks the router to open the landing screen. It registers itself
 * with its view from the constructor, so the view holds it before any click. start does nothing.
 */
package se.talrimex.one.v2.connectid.onboarding;

import se.talrimex.one.common.UseCaseHandler;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.data.repository.AppStateRepository;
import se.talrimex.one.common.data.repository.TaskRepository;

public class OnboardingPresenter implements OnboardingContract.Presenter {

    private final OnboardingContract.View view;
    private final OnboardingContract.Router router;
    private final AppStateRepository appStateRepository;
    private final UseCaseHandler useCaseHandler;
    private final TaskRepository taskRepository;
    private final AuthenticationService authenticationService;

    public OnboardingPresenter(OnboardingContract.Router router,
                               OnboardingContract.View view,
                               UseCaseHandler useCaseHandler,
                               TaskRepository taskRepository,
                               AppStateRepository appStateRepository,
                               final AuthenticationService authenticationService) {
        this.router = router;
        this.view = view;
        this.useCaseHandler = useCaseHandler;
        this.appStateRepository = appStateRepository;
        this.taskRepository = taskRepository;
        this.authenticationService = authenticationService;

        // Runs before the constructor ends, and the view's setPresenter calls start; this works
        // because start is empty and needs no other state.
        this.view.setPresenter(this);
    }

    @Override
    public void onCloseButtonClicked() {
        appStateRepository.setOnboardingCompleted_1_8_0();
        router.gotoLandingActivity();
    }

    @Override
    public void start() {
    }

}
