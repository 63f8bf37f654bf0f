/*
 * Classifies one MSISDN as corporate, consumer or unknown, using the BaseInfoData fetched for a
 * given IAM id. The caller supplies the IAM id directly, so only one remote call is made. A
 * failure of that call comes back through onSuccess with the error; otherwise the matching mobile
 * subscription decides the type.
 */
package se.talrimex.one.common.connectid.usecase;

import java.util.List;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.connectid.model.SubscriptionType;
import se.talrimex.one.common.data.model.BaseInfoData;
import se.talrimex.one.common.data.model.MobileSubscription;
import se.talrimex.one.common.data.repository.RemoteRepository;
import se.talrimex.one.common.data.rest.RestResponse;

/**
 * Returns a subscription type
 */
public class GetSubscriptionTypeTask
        extends UseCase<GetSubscriptionTypeTask.RequestValues, GetSubscriptionTypeTask.ResponseValue> {

    private final RemoteRepository remoteRepository;

    public GetSubscriptionTypeTask(RemoteRepository remoteRepository) {
        this.remoteRepository = remoteRepository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The int IAM id from the request is turned into its decimal string for the BaseInfoData
        // request.
        RestResponse<BaseInfoData> baseInfoDataResp = remoteRepository.getBaseInfoData(
                requestValues.signedInData.getAccessToken(),
                requestValues.signedInData.getJwt(),
                Integer.toString(requestValues.iamId));
        if (!baseInfoDataResp.isSuccessful()) {
            getUseCaseCallback().onSuccess(new ResponseValue(baseInfoDataResp.getError()));
            return;
        }

        // The subscription list from BaseInfoData is iterated without a null check, so a
        // successful response must carry one.
        getUseCaseCallback().onSuccess(new ResponseValue(getSubcriptionType(requestValues.msisdn, baseInfoDataResp.getResponse().getMobileSubscriptions())));
    }

    /**
     * Returns at the first subscription whose MSISDN equals the requested one exactly. Example: a
     * match flagged corporate gives CORPORATE, a match not flagged corporate gives CONSUMER, and
     * no match gives UNKNOWN.
     */
    private SubscriptionType getSubcriptionType(String msisdn, List<MobileSubscription> mobileSubscriptions) {
        for (MobileSubscription mobileSubscription : mobileSubscriptions) {
            if (msisdn.equals(mobileSubscription.getMsisdn())) {
                return mobileSubscription.isCorporateSubscription() ? SubscriptionType.CORPORATE : SubscriptionType.CONSUMER;
            }
        }
        // No subscription type found, return unknown
        return SubscriptionType.UNKNOWN;
    }

    /* Request Values */

    public static final class RequestValues implements UseCase.RequestValues {

        final AuthenticationService.SignedInData signedInData;
        private final String msisdn;
        private final int iamId;

        public RequestValues(AuthenticationService.SignedInData signedInData, String msisdn, int iamId) {
            this.signedInData = signedInData;
            this.msisdn = msisdn;
            this.iamId = iamId;
        }
    }

    /* Response Values */

    public static final class ResponseValue implements UseCase.ResponseValue {

        private SubscriptionType subscriptionType;
        private RestResponse.Error error;

        public ResponseValue(SubscriptionType subscriptionType) {
            this.subscriptionType = subscriptionType;
        }

        public ResponseValue(RestResponse.Error error) {
            this.error = error;
        }

        /**
         * UNKNOWN is non-null, so an MSISDN with no matching subscription still counts as
         * successful; only the error constructor makes this false.
         */
        public boolean isSuccessful() {
            return subscriptionType != null;
        }

        public SubscriptionType getSubscriptionType() {
            return subscriptionType;
        }

        public RestResponse.Error getError() {
            return error;
        }
    }
}
