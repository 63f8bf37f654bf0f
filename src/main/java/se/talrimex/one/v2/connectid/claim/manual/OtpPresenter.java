/*
 * Drives the manual one-time-code claim screen: it keeps the phone number and birthdate given to
 * start, tracks the typed code, and moves each validate press through a claim, then a check, then
 * a routing step. Each remote step first registers a connect listener on the authentication
 * service and then calls connect, so the signed-in data reaches that step's use case. A sign-in
 * error or a missing user always sends the app back to the landing screen. The claimed and checked
 * flags record completed steps, so a repeated press resumes at the first unfinished one, and
 * ordering a new code clears them. A successful check either records the claimed number and opens
 * the success screen, or opens the wrong-subscription screen with a flavour chosen from the number
 * labels.
 */
package se.talrimex.one.v2.connectid.claim.manual;

import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import se.talrimex.one.R;
import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.UseCaseHandler;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.connectid.model.MSISDNLabelManager;
import se.talrimex.one.common.connectid.usecase.ClaimOtpUserTask;
import se.talrimex.one.common.connectid.usecase.GetLabeledMsisdnListTask;
import se.talrimex.one.common.connectid.usecase.OrderOTPTask;
import se.talrimex.one.common.connectid.usecase.ValidateOTPTask;
import se.talrimex.one.common.data.repository.AppStateRepository;
import se.talrimex.one.common.data.repository.TaskRepository;
import se.talrimex.one.common.data.rest.RestResponse;
import se.talrimex.one.common.util.ErrorUtils;
import se.talrimex.one.v2.connectid.util.Utils;
import se.talrimex.one.v2.connectid.wrong.WrongActivity.Flavour;

public class OtpPresenter implements OtpContract.Presenter {

    private static final String TAG = "OtpPresenter";
    private final OtpContract.Router router;
    private final TaskRepository taskRepository;
    private final AppStateRepository appStateRepository;
    private final AuthenticationService authenticationService;
    private final UseCaseHandler useCaseHandler;
    private final OtpContract.View view;

    private boolean validated;
    /**
     * Set after a successful claim; while it is true, a validate press skips the claim request.
     */
    private boolean claimed;
    /**
     * Set after the labelled number list loads; while it is true, a press goes straight to routing
     * with labelManager.
     */
    private boolean checked;
    private boolean handled;
    /**
     * Raw number from start, sent in every request; the view only ever gets the display-formatted
     * form.
     */
    private String currentMsisdn;
    private String currentBirthdate;
    /**
     * Latest text from onOtpChanged, stored even when Utils.isValidOtp rejects it; only the
     * button's enabled state depends on validity.
     */
    private String currentOtp;
    /**
     * Built from the last successful list fetch and null until then, so routing before a check
     * falls through to the error dialog.
     */
    private MSISDNLabelManager labelManager;

    /**
     * Creates an instance of this presenter,
     * will assign itself to the coupled view.
     *  @param router the router
     * @param view   the view
     * @param useCaseHandler
     * @param taskRepository
     * @param appStateRepository
     * @param authenticationService
     */
    public OtpPresenter(
            OtpContract.Router router,
            OtpContract.View view,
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
        // Done last, after every field is assigned, because the view may call back into the
        // presenter from setPresenter.
        view.setPresenter(this);
    }

    /**
     * The no-argument start does nothing; the screen's state comes from the two-argument start.
     */
    @Override
    public void start() {
        // Nothing to be done
    }

    /**
     * Must run before any button press, since every request reads currentMsisdn and the claim also
     * reads currentBirthdate.
     */
    @Override
    public void start(String currentMsisdn, String currentBirthdate) {
        this.currentMsisdn = currentMsisdn;
        this.currentBirthdate = currentBirthdate;

        view.showMsisdn(Utils.toDisplayFriendlyPhoneNumberString(this.currentMsisdn));
    }

    @Override
    public void onOtpChanged(String otp) {
        Log.d(TAG, "onOtpChanged");
        currentOtp = otp;
        view.setValidateOtpButtonEnabled(Utils.isValidOtp(otp));
    }

    @Override
    public void onValidateOtpButtonClicked() {
        // Resumes at the first unfinished step; for example, if the claim succeeded but the list
        // fetch failed, claimed is true and checked is false, so the next press only fetches the
        // list again.
        if (!claimed) {
            claimPhoneNumber();
        } else if (!checked) {
            checkClaimedPhoneNumber();
        } else if (!handled) {
            // Reuses the list saved by the earlier check instead of fetching it again.
            handleClaimedSubWithNoOne(labelManager);
        }

    }

    /**
     * Requests a new code for currentMsisdn; after success the step flags are cleared, so the next
     * validate press starts again from the claim.
     */
    @Override
    public void onSendNewVerificationCodeButtonClicked() {
        orderOtp();
    }

    @Override
    public void onLogoutButtonClicked() {
        // The dialog stays up until abort dismisses it after sign-out and opens the landing
        // screen.
        router.showProgressDialog();

        authenticationService.logout(new AuthenticationService.LogoutListener() {
            @Override
            public void onSignedOut() {
                abort();
            }
        });
    }

    /**
     * Checks currentOtp for currentMsisdn against the backend; on success it marks validated and
     * chains into the claim.
     */
    private void validateOtp() {
        router.showProgressDialog();

        authenticationService.setConnectListener(new AuthenticationService.ConnectListener() {
            @Override
            public void onSignedIn(AuthenticationService.SignedInData data) {
                useCaseHandler.execute(
                        taskRepository.validateOTPTask(),
                        new ValidateOTPTask.RequestValues(data, currentMsisdn, currentOtp),
                        new UseCase.UseCaseCallback<ValidateOTPTask.ResponseValue>() {
                            @Override
                            public void onSuccess(ValidateOTPTask.ResponseValue response) {
                                // Dismissed before branching, so every outcome starts without a
                                // dialog, including the chained step, which shows its own.
                                router.dismissProgressDialog();
                                if (response.isSuccessful()) {
                                    validated = true;
                                    claimPhoneNumber();
                                } else if (ErrorUtils.isHttpErrorCode404(response.getError())) {
                                    router.showMessage(R.string.v2_connect_id_error_otp_404);
                                } else {
                                    router.handleError(response.getError());
                                }
                            }
                        });
            }

            @Override
            public void onError(Object object) {
                abort();
            }

            @Override
            public void onUserNotSignedIn() {
                abort();
            }
        });

        authenticationService.connect();
    }

    /**
     * Sends the number, birthdate and code in one request; on success it marks claimed and chains
     * straight into the check.
     */
    private void claimPhoneNumber() {
        router.showProgressDialog();

        authenticationService.setConnectListener(new AuthenticationService.ConnectListener() {
            @Override
            public void onSignedIn(AuthenticationService.SignedInData data) {
                useCaseHandler.execute(
                        taskRepository.claimOtpUserTask(),
                        new ClaimOtpUserTask.RequestValues(
                                data,
                                currentMsisdn,
                                currentBirthdate,
                                currentOtp),
                        new UseCase.UseCaseCallback<ClaimOtpUserTask.ResponseValue>() {
                            @Override
                            public void onSuccess(ClaimOtpUserTask.ResponseValue response) {
                                router.dismissProgressDialog();
                                if (response.isSuccessful()) {
                                    claimed = true;
                                    checkClaimedPhoneNumber();
                                } else {
                                    RestResponse.Error error = response.getError();
                                    // Error 4007 gets a message whose action returns to the
                                    // manual-claim start screen, 404 gets the code message, and
                                    // any other error goes to router.handleError; in every case
                                    // claimed stays false, so the next press claims again.
                                    if (ErrorUtils.isConnectIdErrorCode4007(error)) {
                                        router.showMessage(R.string.v2_connect_id_error_text_4007,
                                                R.string.v2_connect_id_manual_claim_otp_text_7,
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        router.gotoManualClaimStartActivity();
                                                    }
                                                });
                                    } else if (ErrorUtils.isHttpErrorCode404(error)) {
                                        router.showMessage(R.string.v2_connect_id_error_otp_404);
                                    } else {
                                        router.handleError(error);
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onError(Object object) {
                abort();
            }

            @Override
            public void onUserNotSignedIn() {
                abort();
            }
        });

        authenticationService.connect();
    }

    /**
     * Loads the signed-in user's labelled number list to decide where a claimed number leads.
     */
    private void checkClaimedPhoneNumber() {
        router.showProgressDialog();

        authenticationService.setConnectListener(new AuthenticationService.ConnectListener() {
            @Override
            public void onSignedIn(AuthenticationService.SignedInData data) {
                useCaseHandler.execute(
                        taskRepository.getLabeledMsisdnTask(),
                        new GetLabeledMsisdnListTask.RequestValues(
                                data),
                        new UseCase.UseCaseCallback<GetLabeledMsisdnListTask.ResponseValue>() {
                            @Override
                            public void onSuccess(GetLabeledMsisdnListTask.ResponseValue response) {
                                router.dismissProgressDialog();
                                if (response.isSuccessful()) {
                                    checked = true;
                                    // Kept so a later press can route by label without another
                                    // fetch.
                                    labelManager = new MSISDNLabelManager(response.getMsisdns());
                                    // If the claimed number is among those returned by getOnes, it
                                    // is stored in app state and the success screen opens;
                                    // otherwise the user is routed by label.
                                    if (Utils.isMsisdnInMSISDNList(currentMsisdn, labelManager.getOnes())) {
                                        appStateRepository.setClaimedMsisdn(currentMsisdn);
                                        router.gotoManualSuccessActivity();
                                    } else {
                                        handleClaimedSubWithNoOne(labelManager);
                                    }
                                } else {
                                    // checked stays false, so the next press fetches the list
                                    // again.
                                    router.handleError(response.getError());
                                }
                            }
                        });
            }

            @Override
            public void onError(Object object) {
                abort();
            }

            @Override
            public void onUserNotSignedIn() {
                abort();
            }
        });

        authenticationService.connect();
    }

    /**
     * Passes on getFlavour's result; when no label matched it is null, the error dialog was shown,
     * and no screen is opened.
     */
    private void handleClaimedSubWithNoOne(MSISDNLabelManager manager) {
        Flavour flavour = getFlavour(manager);
        if (flavour != null) {
            router.gotoWrongActivity(flavour);
        }
    }

    @Nullable
    private Flavour getFlavour(MSISDNLabelManager manager) {
        Flavour flavour;
        // Labels are tried in a fixed order (containsOneX, then containsCorporate, then
        // containsPrivate), so a list with both corporate and private labels gives CORPORATE; a
        // null manager reaches the error dialog.
        if (manager != null && manager.containsOneX()) {
            flavour = Flavour.X;
        } else if (manager != null && manager.containsCorporate()) {
            flavour = Flavour.CORPORATE;
        } else if (manager != null && manager.containsPrivate()) {
            flavour = Flavour.CONSUMER;
        } else {
            showErrorDialog();
            return null;
        }

        return flavour;
    }

    /**
     * Shows a generic error whose only action logs the user out and then aborts to the landing
     * screen.
     */
    private void showErrorDialog() {
        router.showMessage(R.string.v2_connect_id_error_text_generic, R.string.v2_connect_id_logout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                router.showProgressDialog();

                authenticationService.logout(new AuthenticationService.LogoutListener() {
                    @Override
                    public void onSignedOut() {
                        abort();
                    }
                });
            }
        });
    }

    private void orderOtp() {
        router.showProgressDialog();

        authenticationService.setConnectListener(new AuthenticationService.ConnectListener() {
            @Override
            public void onSignedIn(AuthenticationService.SignedInData data) {
                useCaseHandler.execute(
                        taskRepository.orderOTPTask(),
                        new OrderOTPTask.RequestValues(data, currentMsisdn),
                        new UseCase.UseCaseCallback<OrderOTPTask.ResponseValue>() {
                            @Override
                            public void onSuccess(OrderOTPTask.ResponseValue response) {
                                router.dismissProgressDialog();
                                if (response.isSuccessful()) {
                                    router.showMessage(R.string.v2_connect_id_manual_claim_otp_text_6);
                                    // Flags are cleared only on success; after a failure the flow
                                    // keeps its place.
                                    reset();
                                } else {
                                    router.handleError(response.getError());
                                }
                            }
                        });
            }

            @Override
            public void onError(Object object) {
                abort();
            }

            @Override
            public void onUserNotSignedIn() {
                abort();
            }
        });

        authenticationService.connect();
    }

    /**
     * Shared exit for connect errors, a missing signed-in user and completed logouts; it dismisses
     * any open progress dialog before leaving.
     */
    private void abort() {
        router.dismissProgressDialog();
        router.gotoLandingActivity();
    }

    /**
     * Returns the step flags to their initial state, so the next validate press begins with the
     * claim.
     */
    private void reset() {
        validated = false;
        claimed = false;
        checked = false;
        handled = false;
    }

}
