/*
 * Drives the error screen from a single flavour. start picks the message and the app-button label,
 * and the button handlers route to the matching app, to the manual claim screen, or through logout
 * to the landing screen. All strings are resources resolved through GlobalState's context. The
 * router both navigates and reports whether the target apps are installed, and that decides
 * between the open and install labels.
 */
package se.talrimex.one.v2.connectid.wrong;

import se.talrimex.one.GlobalState;
import se.talrimex.one.R;
import se.talrimex.one.common.UseCaseHandler;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.data.repository.TaskRepository;

public class WrongPresenter implements WrongContract.Presenter {


    private final WrongActivity.Flavour flavour;
    private final WrongContract.View view;
    private final WrongContract.Router router;
    private final UseCaseHandler useCaseHandler;
    private final TaskRepository taskRepository;
    private final AuthenticationService authenticationService;


    public WrongPresenter(
          WrongActivity.Flavour flavour, WrongContract.Router router, WrongContract.View view,
          UseCaseHandler useCaseHandler, TaskRepository taskRepository, AuthenticationService authenticationService) {
        this.flavour = flavour;
        this.router = router;
        this.view = view;
        this.useCaseHandler = useCaseHandler;
        this.taskRepository = taskRepository;
        this.authenticationService = authenticationService;
        // Registering hands this presenter to the view, and WrongActivity starts it immediately.
        // Every field must therefore be assigned before this line.
        this.view.setPresenter(this);
    }


    @Override
    public void start() {
        view.updateText(getText(flavour));
        view.updateButtonText(getButtonText(flavour));
    }


    @Override
    public void onAppButtonClicked() {

        // Uses the same final flavour as the labels set in start, so the button leads where its
        // label says.
        switch (flavour) {
            case X:
                router.gotoTelenorOneXApp();
                break;

            case CORPORATE:
                router.gotoCorporateApp();
                break;

            case CONSUMER:
                router.gotoConsumerApp();
                break;
        }
    }


    @Override
    public void onAddNumberButtonClicked() {
        router.gotoManualClaimStartActivity();
    }


    @Override
    public void onLogoutButtonClicked() {
        // The progress dialog stays up until the logout callback fires, and abort then dismisses
        // it.
        this.router.showProgressDialog();
        authenticationService.logout(new AuthenticationService.LogoutListener() {
            @Override
            public void onSignedOut() {
                abort();
            }
        });
    }


    private String getText(WrongActivity.Flavour flavour) {
        switch (flavour) {
            case X:
                return GlobalState.getContext().getString(R.string.v2_connect_id_wrong_claim_error_x);

            case CORPORATE:
                return GlobalState.getContext().getString(R.string.v2_connect_id_wrong_claim_error_corporate);

            case CONSUMER:
                return GlobalState.getContext().getString(R.string.v2_connect_id_wrong_claim_error_private);

            default:
                return "";
        }
    }


    /**
     * For X and CONSUMER the label depends on whether that app is installed when start runs. The
     * label is not recomputed later.
     */
    private String getButtonText(WrongActivity.Flavour flavour) {
        switch (flavour) {
            case X:
                return router.isTelenorOneXAppInstalled() ?
                      GlobalState.getContext().getString(R.string.v2_connect_id_wrong_claim_error_x_open_button_text) :
                      GlobalState.getContext().getString(R.string.v2_connect_id_wrong_claim_error_x_install_button_text);

            case CORPORATE:
                return GlobalState.getContext().getString(R.string.v2_connect_id_wrong_claim_error_corporate_button_text);

            case CONSUMER:
                return router.isConsumerAppInstalled() ?
                      GlobalState.getContext().getString(R.string.v2_connect_id_wrong_claim_error_consumer_open_button_text) :
                      GlobalState.getContext().getString(R.string.v2_connect_id_wrong_claim_error_consumer_install_button_text);

            default:
                return "";
        }
    }

    /**
     * Reached only from the logout callback. It dismisses the dialog before moving to the landing
     * screen.
     */
    private void abort() {
        router.dismissProgressDialog();
        router.gotoLandingActivity();
    }
}
