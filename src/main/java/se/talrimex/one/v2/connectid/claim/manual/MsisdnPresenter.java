/*
 * Checks the typed phone number and, on request, orders a one-time code for it and moves on to
 * code entry. Sending first connects through the authentication service with this presenter as the
 * connect listener. onSignedIn then runs the order task through the use case handler with the
 * sign-in data and the normalized number. Connect errors, a missing sign-in and logout all end in
 * abort, which closes the progress dialog and goes to the landing screen. The birthdate is only
 * carried through to the next screen.
 */
package se.talrimex.one.v2.connectid.claim.manual;

import android.util.Log;

import se.talrimex.one.R;
import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.UseCaseHandler;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.connectid.usecase.OrderOTPTask;
import se.talrimex.one.common.data.repository.TaskRepository;
import se.talrimex.one.common.util.ErrorUtils;
import se.talrimex.one.v2.connectid.util.Utils;

public class MsisdnPresenter implements MsisdnContract.Presenter, AuthenticationService.ConnectListener {

    private static final String TAG = MsisdnPresenter.class.getSimpleName();

    private final MsisdnContract.Router router;
    private final MsisdnContract.View view;
    private final UseCaseHandler useCaseHandler;
    private final AuthenticationService authenticationService;
    private final TaskRepository taskRepository;

    /**
     * Last valid number, in normalized E.164 form. An invalid entry does not overwrite it.
     */
    private String currentPhoneNumber;
    private String currentBirthdate;

    public MsisdnPresenter(
            MsisdnContract.Router router,
            MsisdnContract.View view,
            UseCaseHandler useCaseHandler,
            TaskRepository taskRepository,
            AuthenticationService authenticationService
    ) {
        this.router = router;
        this.view = view;
        this.useCaseHandler = useCaseHandler;
        this.taskRepository = taskRepository;
        this.authenticationService = authenticationService;

        view.setPresenter(this);
    }

    /**
     * The no-argument start from BasePresenter does nothing; the activity calls the start that
     * takes the birthdate instead.
     */
    @Override
    public void start() {
    }

    @Override
    public void start(String birthdate) {

        currentBirthdate = birthdate;
    }

    @Override
    public void onSignedIn(AuthenticationService.SignedInData data) {

        OrderOTPTask orderOTPTask = taskRepository.orderOTPTask();

        useCaseHandler.execute(
                orderOTPTask,
                new OrderOTPTask.RequestValues(data, currentPhoneNumber),
                new UseCase.UseCaseCallback<OrderOTPTask.ResponseValue>() {
                    @Override
                    public void onSuccess(OrderOTPTask.ResponseValue response) {

                        // The dialog shown when sending began is closed before any outcome is
                        // handled.
                        router.dismissProgressDialog();

                        if (response.isSuccessful()) {

                            router.gotoManualOtpActivity(currentPhoneNumber, currentBirthdate);

                        } else if (ErrorUtils.isHttpErrorCode404(response.getError())) {

                            // An HTTP 404 error gets a message specific to the phone number
                            // instead of the router's general error handling below.
                            router.showMessage(R.string.v2_connect_id_error_msisdn_404);

                        } else {
                            router.handleError(response.getError());
                        }
                    }
                }
        );
    }

    @Override
    public void onError(Object error) {

        abort();
    }

    @Override
    public void onUserNotSignedIn() {

        abort();
    }

    @Override
    public void onPhoneNumberChanged(String phoneNumber) {
        Log.d(TAG, "onPhoneNumberChanged: " + phoneNumber);

        boolean validPhoneNumber = Utils.isValidPhoneNumber(phoneNumber);

        if (validPhoneNumber) {
            // The number is converted to E.164 first and then normalized. Only input that passed
            // the check reaches these conversions.
            currentPhoneNumber = Utils.normalizePhoneNumber(Utils.formatNumberToE164(phoneNumber));
        }

        view.setSendVerificationCodeButtonEnabled(validPhoneNumber);
    }

    @Override
    public void onSendVerificationCodeButtonClicked() {

        router.showProgressDialog();

        // The listener is set before connect, so the signed-in, not-signed-in and error callbacks
        // reach this presenter.
        authenticationService.setConnectListener(this);
        authenticationService.connect();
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

    private void abort() {

        router.dismissProgressDialog();

        router.gotoLandingActivity();
    }
}
