/*
 * Drives the automatic claim of the signed-in phone number. It tracks the age choice and the
 * picked birthdate, and on a claim tap runs up to three steps in order. First it sends a claim
 * with the number from a fresh connect and a birthdate. Next it fetches the labeled number list
 * and checks that the claimed number is among its ones; if not, it routes to a wrong-account
 * screen chosen by label flavour. Progress flags let a later tap resume at the first unfinished
 * step, and any sign-in failure or logout returns to the landing screen.
 */
package se.talrimex.one.v2.connectid.claim.auto;

import android.view.View;

import java.util.Date;
import java.util.GregorianCalendar;

import se.talrimex.one.R;
import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.UseCaseHandler;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.connectid.model.MSISDNLabelManager;
import se.talrimex.one.common.connectid.usecase.ClaimIdentifiedUserTask;
import se.talrimex.one.common.connectid.usecase.GetLabeledMsisdnListTask;
import se.talrimex.one.common.data.repository.AppStateRepository;
import se.talrimex.one.common.data.repository.TaskRepository;
import se.talrimex.one.common.data.rest.RestResponse;
import se.talrimex.one.common.util.ErrorUtils;
import se.talrimex.one.v2.connectid.util.Utils;
import se.talrimex.one.v2.connectid.wrong.WrongActivity;

public class BirthdatePresenter implements BirthdateContract.Presenter {

    private final BirthdateContract.Router router;
    private final BirthdateContract.View view;
    private final UseCaseHandler useCaseHandler;
    private final TaskRepository taskRepository;
    private final AppStateRepository appStateRepository;
    private final AuthenticationService authenticationService;
    /**
     * Last date from the picker. It stays null until a date is picked and is kept when the user
     * switches back to eighteen or above.
     */
    private Date birthdate;
    /**
     * Starts true to match the checkmark the activity selects first; while true, the fixed date is
     * sent instead of birthdate.
     */
    private boolean eighteenOrAbove = true;
    private final Date eighteenOrAboveDate;
    /**
     * claimed, checked and handled record finished steps of the claim flow; onClaimButtonClicked
     * reads them to skip steps already done.
     */
    private boolean claimed;
    private boolean checked;
    private boolean handled;
    /**
     * Built from the last successful labeled-list response and kept so the routing step can be
     * repeated; null until then.
     */
    private MSISDNLabelManager labelManager;
    /**
     * Number from the sign-in used for the claim request, later compared against the labeled list.
     */
    private String currentMsisdn;

    public BirthdatePresenter(BirthdateContract.Router router,
                              BirthdateContract.View view,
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

        // Fixed birthdate sent when the user only states being eighteen or above
        eighteenOrAboveDate = new GregorianCalendar(1976, 1, 29).getTime();

        // Hands the presenter to the view, whose setPresenter calls start immediately, so start
        // runs before this constructor returns.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // With eighteen or above selected, the enabled claim button is shown and the picker
        // hidden; with under eighteen, the disabled button and the picker are shown.
        view.setClaimButtonEnabled(eighteenOrAbove);
        view.setBirthdateViewEnabled(!eighteenOrAbove);
    }

    @Override
    public void onBirthdateChanged(Date birthdate) {
        this.birthdate = birthdate;

        // Any picked date enables claiming, but the date is only sent if under eighteen is
        // selected at claim time.
        view.setClaimButtonEnabled(true);
    }

    @Override
    public void onClaimButtonClicked() {
        // Resumes at the first unfinished step. Example: the claim succeeded but the labeled-list
        // request returned an error, so claimed is true and checked is false. The next tap then
        // re-runs only the list check, without claiming again.
        if (!claimed) {
            claimPhoneNumber();
        } else if (!checked) {
            checkClaimedPhoneNumber();
        } else if (!handled) {
            handleClaimedSubWithNoOne(labelManager);
        }
    }

    @Override
    public void onLogoutButtonClicked() {
        // Progress stays up until sign-out completes; abort then dismisses it.
        router.showProgressDialog();

        authenticationService.logout(new AuthenticationService.LogoutListener() {
            @Override
            public void onSignedOut() {
                abort();
            }
        });
    }

    @Override
    public void onEighteenOrAboveSet() {
        eighteenOrAbove = true;

        view.setClaimButtonEnabled(true);
        view.setBirthdateViewEnabled(false);
    }

    @Override
    public void onUnderEighteenSet() {
        eighteenOrAbove = false;

        // Example: a user taps under eighteen before picking any date and sees the disabled
        // button. Picking a date then calls onBirthdateChanged, which shows the enabled one.
        view.setClaimButtonEnabled(this.birthdate != null);
        view.setBirthdateViewEnabled(true);
    }

    private void claimPhoneNumber() {
        router.showProgressDialog();

        // The listener is installed before connect is called so this step receives the sign-in
        // result. It replaces whatever listener an earlier step set on the shared service.
        authenticationService.setConnectListener(new AuthenticationService.ConnectListener() {
            @Override
            public void onSignedIn(AuthenticationService.SignedInData signedInData) {
                // Saved for checkClaimedPhoneNumber, which compares it against the labeled list.
                currentMsisdn = signedInData.getPhoneNumber();

                // Sends the fixed date while eighteen or above is selected, otherwise the picked
                // date, formatted for the API by Utils.
                useCaseHandler.execute(taskRepository.claimIdentifiedUserTask(),
                        new ClaimIdentifiedUserTask.RequestValues(signedInData,
                                currentMsisdn,
                                Utils.toTelenorAPIBirthdateString(eighteenOrAbove ? eighteenOrAboveDate : birthdate)),
                        new UseCase.UseCaseCallback<ClaimIdentifiedUserTask.ResponseValue>() {
                            @Override
                            public void onSuccess(ClaimIdentifiedUserTask.ResponseValue responseValue) {
                                // The dialog is dismissed on both outcomes; on success,
                                // checkClaimedPhoneNumber shows it again for its own request.
                                router.dismissProgressDialog();

                                if (responseValue.isSuccessful()) {
                                    // Set before the check starts, so a failed check is retried
                                    // without a second claim.
                                    claimed = true;

                                    checkClaimedPhoneNumber();
                                } else {
                                    RestResponse.Error error = responseValue.getError();

                                    // Error code 4007 gets its own message, whose button moves the
                                    // user to the manual claim flow; all other errors go to the
                                    // router's generic handling.
                                    if (ErrorUtils.isConnectIdErrorCode4007(error)) {
                                        router.showMessage(R.string.v2_connect_id_error_text_4007,
                                                R.string.v2_connect_id_auto_claim_birthdate_text_7,
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        router.gotoManualClaimStartActivity();
                                                    }
                                                });
                                    } else {
                                        router.handleError(error);
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onUserNotSignedIn() {
                // A connect failure at this step ends the flow on the landing screen.
                abort();
            }

            @Override
            public void onError(Object error) {
                abort();
            }
        });

        authenticationService.connect();
    }

    private void checkClaimedPhoneNumber() {
        router.showProgressDialog();

        authenticationService.setConnectListener(new AuthenticationService.ConnectListener() {

            @Override
            public void onSignedIn(AuthenticationService.SignedInData signedInData) {
                // Requests the labeled number list for the account that just signed in.
                useCaseHandler.execute(taskRepository.getLabeledMsisdnTask(),
                        new GetLabeledMsisdnListTask.RequestValues(signedInData),
                        new UseCase.UseCaseCallback<GetLabeledMsisdnListTask.ResponseValue>() {
                            @Override
                            public void onSuccess(GetLabeledMsisdnListTask.ResponseValue responseValue) {
                                router.dismissProgressDialog();

                                if (responseValue.isSuccessful()) {
                                    // Marked as done only after a successful response, so a failed
                                    // request is retried on the next claim tap.
                                    checked = true;

                                    // Stored in the field so a later tap can redo the routing step
                                    // without fetching the list again.
                                    labelManager = new MSISDNLabelManager(responseValue.getMsisdns());

                                    // Success only when the claimed number is among the numbers
                                    // labeled as ones; that number is then saved as the claimed
                                    // one in app state before moving on.
                                    if (Utils.isMsisdnInMSISDNList(currentMsisdn, labelManager.getOnes())) {
                                        appStateRepository.setClaimedMsisdn(currentMsisdn);

                                        router.gotoAutoSuccessActivity();
                                    } else {
                                        handleClaimedSubWithNoOne(labelManager);
                                    }
                                } else {
                                    router.handleError(responseValue.getError());
                                }
                            }
                        });
            }

            @Override
            public void onUserNotSignedIn() {
                abort();
            }

            @Override
            public void onError(Object error) {
                abort();
            }
        });

        authenticationService.connect();
    }

    private void handleClaimedSubWithNoOne(MSISDNLabelManager labelManager) {
        WrongActivity.Flavour flavour = getFlavour(labelManager);

        if (flavour != null) {
            router.gotoWrongActivity(flavour);
        }
    }

    /**
     * Picks the wrong-account flavour by fixed precedence: X first, then corporate, then private.
     * Example: a list with both corporate and private numbers gives CORPORATE. With no
     * labelManager, or none of these labels, an error dialog is shown and null is returned.
     */
    private WrongActivity.Flavour getFlavour(MSISDNLabelManager labelManager) {
        if (labelManager != null && labelManager.containsOneX()) {
            return WrongActivity.Flavour.X;
        } else if (labelManager != null && labelManager.containsCorporate()) {
            return WrongActivity.Flavour.CORPORATE;
        } else if (labelManager != null && labelManager.containsPrivate()) {
            return WrongActivity.Flavour.CONSUMER;
        } else {
            showErrorDialog();

            return null;
        }
    }

    private void showErrorDialog() {
        // The dialog's only action logs the user out and then returns to the landing screen
        // through abort.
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

    private void abort() {
        // Dismissed first because abort is reached from callbacks where a progress dialog may
        // still be showing.
        router.dismissProgressDialog();

        router.gotoLandingActivity();
    }

}
