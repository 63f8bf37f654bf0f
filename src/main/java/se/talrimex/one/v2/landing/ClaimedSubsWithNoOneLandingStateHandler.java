/*
 * Routes a signed-in user whose labeled subscriptions include no One label. A user resuming a
 * selected but not claimed subscription goes straight to the hub. In every other session state, a
 * flavour is picked from the labels and the wrong-subscription screen is shown for it. When no
 * known label is present, a retry/logout dialog is shown instead, and retry re-runs the
 * presenter's start().
 */
package se.talrimex.one.v2.landing;

import android.view.View;

import se.talrimex.one.R;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.connectid.model.MSISDNLabelManager;
import se.talrimex.one.common.data.repository.AppStateRepository;
import se.talrimex.one.v2.connectid.wrong.WrongActivity;

/**
 * This state handler handles following cases
 * 1. claimed(s) with ConsumerX(s) and No One
 * 2. claimed(s) with Consumer(s) and No One
 * 3. claimed(s) with Corporate(s) and No One
 * 4. claimed(s) with Consumer(s), ConsumerX(s) and Corporate(s) but No One
 */
public class ClaimedSubsWithNoOneLandingStateHandler extends LandingStateHandler {

    private final AuthenticationService authenticationService;
    private final LandingContract.Router router;
    private final LandingPresenter presenter;
    private final AppStateRepository appStateRepository;
    private final MSISDNLabelManager labelManager;

    public ClaimedSubsWithNoOneLandingStateHandler(MSISDNLabelManager labelManager,
                                                   AppStateRepository appStateRepository,
                                                   AuthenticationService authenticationService,
                                                   LandingPresenter presenter,
                                                   LandingContract.Router router) {
        this.labelManager = labelManager;
        this.appStateRepository = appStateRepository;
        this.authenticationService = authenticationService;
        this.presenter = presenter;
        this.router = router;
    }

    @Override
    public void handleState() {
        // RESUMING is the only state that skips the label check; NEW, RESUMING_WITH_CLAIM and any
        // other value fall through to the same branch.
        switch (evaluateSessionState()) {
            case RESUMING:
                router.gotoHubActivity();
                break;
            case NEW:
            case RESUMING_WITH_CLAIM:
            default:
                WrongActivity.Flavour flavour = getFlavour();
                // A null flavour means getFlavour has already shown the error dialog, so no
                // navigation happens here.
                if (flavour != null) {
                    router.gotoWrongActivity(flavour);
                }
                break;
        }
    }

    private SessionState evaluateSessionState() {
        // A selected subscription marks a resumed session, and a stored claimed subscription on
        // top of it makes it RESUMING_WITH_CLAIM.
        if (appStateRepository.existSelectedMsisdn()) {
            // Try to resume previous session
            if (appStateRepository.existClaimedMsisdn()) {
                return SessionState.RESUMING_WITH_CLAIM;
            } else {
                return SessionState.RESUMING;
            }
        } else {
            return SessionState.NEW;
        }
    }

    /**
     * The checks run in a fixed order of precedence, so mixed labels take the first match: a user
     * with both X and corporate labels gets Flavour.X, and one with corporate and private labels
     * gets CORPORATE. Besides returning null, the last branch shows a dialog as a side effect.
     */
    private WrongActivity.Flavour getFlavour() {
        if (labelManager.containsOneX()) {
            return WrongActivity.Flavour.X;
        } else if (labelManager.containsCorporate()) {
            return WrongActivity.Flavour.CORPORATE;
        } else if (labelManager.containsPrivate()) {
            return WrongActivity.Flavour.CONSUMER;
        } else {
            showErrorDialog();
            return null;
        }
    }

    private void showErrorDialog() {
        router.showMessage(R.string.v2_connect_id_error_text_generic,
                R.string.v2_connect_id_retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.start();
                    }
                },
                R.string.v2_connect_id_logout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress dialog stays up until logout reports onSignedOut, where
                        // abort() dismisses it and reopens the landing screen, restarting the
                        // whole flow.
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
        router.dismissProgressDialog();
        router.gotoLandingActivity();
    }
}
