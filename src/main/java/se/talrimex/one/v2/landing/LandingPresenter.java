/*
 * Drives the landing flow: start() checks permissions and onboarding, then connects the
 * authentication service with this presenter as listener. On sign-in it fetches the labeled
 * subscription list, builds one LandingStateHandler from the response and runs it at once.
 * Connection errors show a retry/logout dialog, and a user who is not signed in is sent to
 * sign-in.
 */
package se.talrimex.one.v2.landing;

import android.util.Log;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.UseCaseHandler;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.connectid.model.MSISDNLabelManager;
import se.talrimex.one.common.connectid.usecase.GetLabeledMsisdnListTask;
import se.talrimex.one.common.data.repository.AppStateRepository;
import se.talrimex.one.common.data.repository.TaskRepository;

public class LandingPresenter implements LandingContract.Presenter, AuthenticationService.ConnectListener {

    private static final String TAG = "LandingPresenter";
    private final LandingContract.Router router;
    private final AuthenticationService authenticationService;
    private final LandingContract.View view;
    private final UseCaseHandler useCaseHandler;
    private final TaskRepository taskRepository;
    private final AppStateRepository appStateRepository;

    public LandingPresenter(LandingContract.Router router,
                            LandingContract.View view,
                            UseCaseHandler useCaseHandler,
                            TaskRepository taskRepository,
                            AppStateRepository appStateRepository,
                            AuthenticationService authenticationService) {

        this.router = router;
        this.view = view;
        this.useCaseHandler = useCaseHandler;
        this.taskRepository = taskRepository;
        this.appStateRepository = appStateRepository;
        this.authenticationService = authenticationService;
        // Called last so every field is set before the view stores this presenter and invokes
        // start().
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // The checks are ordered: missing permissions win over incomplete onboarding, and the
        // authentication service is contacted only when both pass. Retry buttons in this flow call
        // start(), so a retry repeats these checks too.
        if (!appStateRepository.isPermissionsGranted()) {
            router.gotoPermissionsActivity();
        } else if (!appStateRepository.isOnboardingCompleted_1_8_0()) {
            router.gotoOnboardingActivity();
        } else {
            connectAuthenticationService();
        }
    }

    private void connectAuthenticationService() {
        // The listener is set before connect() so the sign-in, error or not-signed-in callback
        // reaches this presenter.
        authenticationService.setConnectListener(this);
        authenticationService.connect();
    }

    @Override
    public void onSignedIn(final AuthenticationService.SignedInData data) {
        Log.d(TAG, "onSignedIn: " + data);
        // The SignedInData is captured for the callback because the no-claimed-subscriptions
        // handler needs its JWT and phone number.
        useCaseHandler.execute(
                taskRepository.getLabeledMsisdnTask(),
                new GetLabeledMsisdnListTask.RequestValues(data),
                new UseCase.UseCaseCallback<GetLabeledMsisdnListTask.ResponseValue>() {
                    @Override
                    public void onSuccess(GetLabeledMsisdnListTask.ResponseValue response) {
                        evaluateLandingState(data, response).handleState();
                    }
                });
    }

    @Override
    public void onError(Object error) {
        Log.d(TAG, "onError: ");
        // Retry re-enters start(), and logout signs out and then abort() reopens the landing
        // screen.
        router.showMessage(se.talrimex.one.R.string.v2_connect_id_error_text_generic,
                se.talrimex.one.R.string.v2_connect_id_retry, new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        LandingPresenter.this.start();
                    }
                },
                se.talrimex.one.R.string.v2_connect_id_logout, new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        router.showProgressDialog();
                        authenticationService.logout(new AuthenticationService.LogoutListener() {
                            @Override
                            public void onSignedOut() {
                                LandingPresenter.this.abort();
                            }
                        });
                    }
                });
    }

    @Override
    public void onUserNotSignedIn() {
        Log.d(TAG, "onUserNotSignedIn: ");
        router.gotoSignInActivity();
    }

    private LandingStateHandler evaluateLandingState(AuthenticationService.SignedInData data, GetLabeledMsisdnListTask.ResponseValue response) {
        // An unsuccessful response always yields the error handler, before any labels are read.
        if (!response.isSuccessful()) {
            return new ErrorLandingStateHandler(response.getError(), authenticationService, this, router);
        }
        MSISDNLabelManager mgr = new MSISDNLabelManager(response.getMsisdns());

        // The remaining choice comes from the labels. No labels at all lead to the no-claimed
        // handler. Any One label leads to the One handler, which receives only the One
        // subscriptions. Anything else goes to the no-One handler, which keeps the full label
        // manager to pick a wrong-screen flavour.
        if (mgr.isEmpty()) {
            return new NoClaimedSubsLandingStateHandler(data, useCaseHandler, taskRepository, router);
        } else if (mgr.containsOne()) {
            return new ClaimedSubsWithOneLandingStateHandler(mgr.getOnes(), appStateRepository, router);
        } else {
            return new ClaimedSubsWithNoOneLandingStateHandler(mgr, appStateRepository, authenticationService,
                    this, router);
        }
    }

    private void abort() {
        router.dismissProgressDialog();
        router.gotoLandingActivity();
    }
}
