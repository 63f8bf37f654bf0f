/*
 * Presenter for the intro screen. It connects as soon as it starts, shows the signed-in phone
 * number and routes the screen's actions. It acts as its own connect listener: a successful
 * sign-in fills the view, while an error or missing sign-in, like logout, ends on the landing
 * screen.
 */
package se.talrimex.one.v2.connectid.claim.auto;

import se.talrimex.one.common.UseCaseHandler;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.data.repository.TaskRepository;
import se.talrimex.one.v2.connectid.util.Utils;

public class IntroPresenter implements
        IntroContract.Presenter,
        AuthenticationService.ConnectListener {

    private final IntroContract.Router router;
    private final IntroContract.View view;
    private final UseCaseHandler useCaseHandler;
    private final TaskRepository taskRepository;
    private final AuthenticationService authenticationService;
    private String currentMsisdn;

    public IntroPresenter(IntroContract.Router router,
                          IntroContract.View view,
                          UseCaseHandler useCaseHandler,
                          TaskRepository taskRepository,
                          AuthenticationService authenticationService) {
        this.router = router;
        this.view = view;
        this.useCaseHandler = useCaseHandler;
        this.taskRepository = taskRepository;
        this.authenticationService = authenticationService;

        view.setPresenter(this);
    }

    @Override
    public void start() {
        router.showProgressDialog();

        // Registering before connect makes sure this presenter receives the result of the connect
        // it triggers.
        authenticationService.setConnectListener(this);

        authenticationService.connect();
    }

    @Override
    public void onSignedIn(AuthenticationService.SignedInData signedInData) {
        // The progress dialog shown in start is closed here on success, or in abort on failure.
        router.dismissProgressDialog();

        currentMsisdn = signedInData.getPhoneNumber();

        // The raw number is kept in currentMsisdn; only the display-friendly form goes to the
        // view.
        view.showPhoneNumber(Utils.toDisplayFriendlyPhoneNumberString(currentMsisdn));
    }

    @Override
    public void onError(Object o) {
        abort();
    }

    @Override
    public void onUserNotSignedIn() {
        abort();
    }

    @Override
    public void onUsePhoneNumberButtonClicked() {
        // Continuing with the shown number leads to the birthdate step of the automatic claim.
        router.gotoAutoBirthdateActivity();
    }

    @Override
    public void onChangePhoneNumberButtonClicked() {
        router.gotoManualClaimStartActivity();
    }

    @Override
    public void onLogoutButtonClicked() {
        router.showProgressDialog();

        authenticationService.logout(new AuthenticationService.LogoutListener() {
            @Override
            public void onSignedOut() {
                abort();
            }
        });
    }

    @Override
    public void onBecomeCustomerButtonClicked() {
        router.gotoBecomeCustomerLink();
    }

    private void abort() {
        router.dismissProgressDialog();

        router.gotoLandingActivity();
    }
}
