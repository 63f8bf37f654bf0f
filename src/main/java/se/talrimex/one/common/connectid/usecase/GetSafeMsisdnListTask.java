/*
 * Filters the MSISDNs the caller already holds in a UserDetailData down to the ones the signed-in
 * user is user of subscription for and whose subscription class is not C. executeUseCase fetches
 * the Individual to get its IAM id, then uses that id to fetch BaseInfoData. It keeps the mobile
 * subscriptions flagged user of subscription and matches them by MSISDN string against the
 * caller's list. It then fetches SubscriptionData for each remaining MSISDN. Every outcome,
 * including a failed Individual or BaseInfoData call, is delivered through onSuccess, and
 * ResponseValue.isSuccessful tells them apart.
 */
package se.talrimex.one.common.connectid.usecase;

import java.util.ArrayList;
import java.util.List;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.data.model.BaseInfoData;
import se.talrimex.one.common.data.model.Individual;
import se.talrimex.one.common.data.model.MobileSubscription;
import se.talrimex.one.common.data.model.SubscriptionData;
import se.talrimex.one.common.data.model.UserDetailData;
import se.talrimex.one.common.data.repository.RemoteRepository;
import se.talrimex.one.common.data.rest.RestResponse;

/**
 * Returns a list of safe MSISDNs, which are user of subscription only and not subscription class C.
 *
 * Only mobile subscriptions will be added to this list
 */
public class GetSafeMsisdnListTask extends UseCase<GetSafeMsisdnListTask.RequestValues, GetSafeMsisdnListTask.ResponseValue> {

    private final RemoteRepository remoteRepository;

    public GetSafeMsisdnListTask(RemoteRepository remoteRepository) {
        this.remoteRepository = remoteRepository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The Individual is fetched first because BaseInfoData is requested with its IAM id, so
        // the second call cannot be made without it.
        RestResponse<Individual> individualResp = remoteRepository.getIndividual(
                requestValues.signedInData.getAccessToken(),
                requestValues.signedInData.getJwt(),
                requestValues.signedInData.getSubject());
        // A failure in either of the first two calls ends the task with the remote error, and no
        // partial list is returned.
        if (!individualResp.isSuccessful()) {
            getUseCaseCallback().onSuccess(new ResponseValue(individualResp.getError()));
            return;
        }

        RestResponse<BaseInfoData> baseInfoDataResp = remoteRepository.getBaseInfoData(
                requestValues.signedInData.getAccessToken(),
                requestValues.signedInData.getJwt(),
                Integer.toString(individualResp.getResponse().getIamId()));
        if (!baseInfoDataResp.isSuccessful()) {
            getUseCaseCallback().onSuccess(new ResponseValue(baseInfoDataResp.getError()));
            return;
        }

        // Only subscriptions flagged user of subscription survive this step, so an MSISDN absent
        // from BaseInfoData is never treated as safe.
        List<MobileSubscription> userOfSubscriptionOnlySubscriptions = getUserOfSubscriptionOnlySubscriptions(baseInfoDataResp.getResponse().getMobileSubscriptions());

        // The request values contains a list of all MSISDNs that the user has access to. Go
        // through each MSISDN and check if it is user of subscription only. Add all such MSISDNs to a list.
        List<UserDetailData.MSISDN> userOfSubscriptionOnlyMsisdns = new ArrayList<>();
        // The caller's UserDetailData must carry a non-null MSISDN list, since it is iterated
        // directly. Example: the caller holds A, B and C, and BaseInfoData has A flagged user of
        // subscription and B not, so only A passes.
        for (UserDetailData.MSISDN msisdn : requestValues.userDetailData.getMsisdns()) {
            if (isMsisdnInMobileSubscriptionList(msisdn.getMsisdn(), userOfSubscriptionOnlySubscriptions)) {
                userOfSubscriptionOnlyMsisdns.add(msisdn);
            }
        }

        // Check each user of subscription only MSISDN to see if it isn't subscription class C. If the
        // subscription is class C it is not safe.
        List<UserDetailData.MSISDN> safeMsisdns = new ArrayList<>();
        for (UserDetailData.MSISDN msisdn : userOfSubscriptionOnlyMsisdns) {
            // One SubscriptionData request is made for each candidate MSISDN, in list order.
            RestResponse<SubscriptionData> subscriptionDataResp = remoteRepository.getSubscriptionData(requestValues.signedInData.getAccessToken(), requestValues.signedInData.getJwt(), msisdn.getMsisdn());
            // A failed SubscriptionData call does not fail the task; that MSISDN is simply left
            // out of the safe list.
            if (subscriptionDataResp.isSuccessful()) {
                if (!isSubscriptionClassC(subscriptionDataResp.getResponse())) {
                    safeMsisdns.add(msisdn);
                }
            }
        }

        // An empty list is still a success, because isSuccessful only checks that the list is
        // non-null.
        getUseCaseCallback().onSuccess(new ResponseValue(safeMsisdns));
    }

    /**
     * Returns a new list holding the subscriptions whose user of subscription flag is set, and an
     * empty list when the input is null.
     */
    private List<MobileSubscription> getUserOfSubscriptionOnlySubscriptions(List<MobileSubscription> mobileSubscriptions) {
        List<MobileSubscription> userOfSubscriptionOnlysubscriptions = new ArrayList<>();
        if (mobileSubscriptions == null) {
            return userOfSubscriptionOnlysubscriptions;
        }

        for (MobileSubscription mobileSubscription : mobileSubscriptions) {
            if (mobileSubscription.isUserOfSubscription()) {
                userOfSubscriptionOnlysubscriptions.add(mobileSubscription);
            }
        }
        return userOfSubscriptionOnlysubscriptions;
    }

    /**
     * Linear scan with exact string equality, so the MSISDN format in UserDetailData must match
     * BaseInfoData character for character; a subscription with a null MSISDN just fails to match.
     */
    private boolean isMsisdnInMobileSubscriptionList(String msisdn, List<MobileSubscription> mobileSubscriptions) {
        for (MobileSubscription mobileSubscription : mobileSubscriptions) {
            if (msisdn.equals(mobileSubscription.getMsisdn())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Missing subscription data, a missing postpaid part or a missing class all count as not class
     * C, so such an MSISDN is kept as safe; the comparison ignores case, so "c" and "C" both
     * match.
     */
    private boolean isSubscriptionClassC(SubscriptionData subscriptionData) {
        if (subscriptionData != null
                && subscriptionData.getMobilePostpaidSpecific() != null
                && subscriptionData.getMobilePostpaidSpecific().getSubscriptionClass() != null) {
            return subscriptionData.getMobilePostpaidSpecific().getSubscriptionClass().equalsIgnoreCase("c");
        } else {
            return false;
        }
    }

    /* Request Values */

    public static final class RequestValues implements UseCase.RequestValues {

        final AuthenticationService.SignedInData signedInData;
        /**
         * Supplies the MSISDN list to filter; this task does not fetch it.
         */
        private final UserDetailData userDetailData;

        public RequestValues(AuthenticationService.SignedInData signedInData, UserDetailData userDetailData) {
            this.signedInData = signedInData;
            this.userDetailData = userDetailData;
        }
    }

    /* Response Values */

    public static final class ResponseValue implements UseCase.ResponseValue {

        private List<UserDetailData.MSISDN> msisdns;
        private RestResponse.Error error;

        public ResponseValue(List<UserDetailData.MSISDN> msisdns) {
            this.msisdns = msisdns;
        }

        public ResponseValue(RestResponse.Error error) {
            this.error = error;
        }

        /**
         * True only for the list constructor; the error constructor leaves msisdns null.
         */
        public boolean isSuccessful() {
            return msisdns != null;
        }

        public List<UserDetailData.MSISDN> getMsisdns() {
            return msisdns;
        }

        public RestResponse.Error getError() {
            return error;
        }
    }
}
