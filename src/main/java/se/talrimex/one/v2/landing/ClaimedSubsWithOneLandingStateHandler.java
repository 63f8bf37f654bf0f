package se.talrimex.one.v2.landing;

import java.util.List;

import se.talrimex.one.common.data.model.UserDetailData;
import se.talrimex.one.common.data.repository.AppStateRepository;
import se.talrimex.one.v2.connectid.util.Utils;

/**
 * This state handler handles following cases
 * 1. claimed(s) with One(s)
 * 2. claimed(s) with One(s) and consumer
 * 3. claimed(s) with One(s) and consumerX
 * 4. claimed(s) with One(s) and corporate
 * 5. claimed(s) with One(s) and Consumer(s), ConsumerX(s) and Corporate(s)
 */
public class ClaimedSubsWithOneLandingStateHandler extends LandingStateHandler {

    private final List<UserDetailData.MSISDN> msisdns;
    private final AppStateRepository appStateRepository;
    private final LandingContract.Router router;

    public ClaimedSubsWithOneLandingStateHandler(List<UserDetailData.MSISDN> msisdns, AppStateRepository appStateRepository,
                                                 LandingContract.Router router) {

        this.msisdns = msisdns;
        this.appStateRepository = appStateRepository;
        this.router = router;
    }

    @Override
    public void handleState() {
        switch (evaluateSessionState()) {
            case NEW:
                // If 1 claimed sub => store selected subscription and goto hub.
                // If 0 claimed subs => manual claim
                // If 2+ claimed subs => goto selector
                if (autoSelectForNewSession()) {
                    appStateRepository.clearOneData();
                    router.gotoHubActivity();
                } else if (msisdns.isEmpty()) {
                    router.gotoManualClaimStartActivity();
                } else {
                    router.gotoSelectActivity(msisdns);
                }
                break;
            case RESUMING:
                // If previously selected sub is in claimedMsisdns list => goto hub.
                // If previously selected sub is not in claimedMsisdns list => do as for NEW case
                if (autoSelectForResumedSession()) {
                    router.gotoHubActivity();
                } else if (msisdns.isEmpty()) {
                    router.gotoManualClaimStartActivity();
                } else {
                    router.gotoSelectActivity(msisdns);
                }
                break;
            case RESUMING_WITH_CLAIM:
                // If previously claimed sub is in claimedMsisdns list => select it and goto hub.
                // If previously claimed sub is not in claimedMsisdns list => do as for RESUMING case
                if (autoSelectForResumedSessionWithClaim()) {
                    appStateRepository.clearOneData();
                    router.gotoHubActivity();
                } else if (msisdns.isEmpty()) {
                    router.gotoManualClaimStartActivity();
                } else {
                    router.gotoSelectActivity(msisdns);
                }
                break;
            default:
                break;
        }
    }

    private SessionState evaluateSessionState() {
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

    private boolean autoSelectForNewSession() {
        if (msisdns.size() == 1) {
            appStateRepository.setSelectedMsisdn(msisdns.get(0).getMsisdn());
            return true;
        }
        return false;
    }

    private boolean autoSelectForResumedSession() {
        if (Utils.isMsisdnInMSISDNList(appStateRepository.getSelectedMsisdn(), msisdns)) {
            return true;
        } else {
            boolean selected = autoSelectForNewSession();
            if (selected) {
                appStateRepository.clearOneData();
            }
            return selected;
        }
    }

    private boolean autoSelectForResumedSessionWithClaim() {
        if (Utils.isMsisdnInMSISDNList(appStateRepository.getClaimedMsisdn(), msisdns)) {
            appStateRepository.setSelectedMsisdn(appStateRepository.getClaimedMsisdn());
            appStateRepository.clearClaimedMsisdn();
            return true;
        } else {
            return autoSelectForResumedSession();
        }
    }
}
