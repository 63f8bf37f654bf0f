/*
 * Decides whether the signed-in user can be auto-claimed. It fetches the individual for the
 * session subject, then uses that individual's IamId to fetch base info. It reports possible only
 * when the session phone number is not among the base-info mobile subscriptions. The two remote
 * calls run in order, and the second runs only if the first succeeds. A failure at either step
 * ends the task with that step's error. Errors are also delivered through onSuccess, so callers
 * tell outcomes apart with ResponseValue.isSuccessful.
 */
package se.talrimex.one.common.connectid.usecase;

import java.util.List;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.data.model.BaseInfoData;
import se.talrimex.one.common.data.model.Individual;
import se.talrimex.one.common.data.model.MobileSubscription;
import se.talrimex.one.common.data.repository.RemoteRepository;
import se.talrimex.one.common.data.rest.RestResponse;

public class AutoClaimUserPossibleTask extends UseCase<AutoClaimUserPossibleTask.RequestValues, AutoClaimUserPossibleTask.ResponseValue> {

    private final RemoteRepository remoteRepository;


    public AutoClaimUserPossibleTask(final RemoteRepository remoteRepository) {
        this.remoteRepository = remoteRepository;
    }

    @Override
    protected void executeUseCase(final AutoClaimUserPossibleTask.RequestValues values) {
        RestResponse<Individual> getIndividualResponse = remoteRepository.getIndividual(values.signedInData.getAccessToken(), values.signedInData.getJwt(), values.signedInData.getSubject());

        if (getIndividualResponse.isSuccessful()) {
            // Individual exposes the IamId as an int, but getBaseInfoData takes a string, so it is
            // converted here.
            RestResponse<BaseInfoData> getBaseInfoDataResponse = remoteRepository.getBaseInfoData(values.signedInData.getAccessToken(), values.signedInData.getJwt(), Integer.toString(getIndividualResponse.getResponse().getIamId()));
            if (getBaseInfoDataResponse.isSuccessful()) {
                // A match means the number is already a subscription, so the result is false. For
                // example, phone "A" against subscriptions [B, A] gives false, while [B] or an
                // empty list gives true.
                if (isMsisdnInMobileSubscriptionList(values.signedInData.getPhoneNumber(), getBaseInfoDataResponse.getResponse().getMobileSubscriptions())) {
                    getUseCaseCallback().onSuccess(new AutoClaimUserPossibleTask.ResponseValue(false));
                } else {
                    getUseCaseCallback().onSuccess(new AutoClaimUserPossibleTask.ResponseValue(true));
                }
            } else {
                getUseCaseCallback().onSuccess(new AutoClaimUserPossibleTask.ResponseValue(getBaseInfoDataResponse.getError()));
            }
        } else {
            getUseCaseCallback().onSuccess(new AutoClaimUserPossibleTask.ResponseValue(getIndividualResponse.getError()));
        }
    }

    /**
     * Linear scan that returns on the first subscription whose msisdn equals the given string, and
     * returns false for an empty list. The given msisdn is the receiver of equals, so it must be
     * non-null; a null subscription msisdn just fails to match.
     */
    private boolean isMsisdnInMobileSubscriptionList(String msisdn, List<MobileSubscription> mobileSubscriptionList) {
        for (MobileSubscription mobileSubscription : mobileSubscriptionList) {
            if (msisdn.equals(mobileSubscription.getMsisdn())) {
                return true;
            }
        }
        return false;
    }

    public static final class RequestValues implements UseCase.RequestValues {
        final AuthenticationService.SignedInData signedInData;

        public RequestValues(final AuthenticationService.SignedInData signedInData) {
            this.signedInData = signedInData;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        /**
         * Boxed so that null marks the error case, since each constructor sets only one of the two
         * fields.
         */
        private Boolean possible;
        private RestResponse.Error error;


        public ResponseValue(final boolean possible) {
            this.possible = possible;
        }

        public ResponseValue(final RestResponse.Error error) {
            this.error = error;
        }

        public boolean isSuccessful() {
            return possible != null;
        }

        /**
         * Call only after isSuccessful returns true, because in the error case possible is null
         * and unboxing it throws NullPointerException.
         */
        public boolean isPossible() {
            return possible;
        }

        public RestResponse.Error getError() {
            return error;
        }
    }
}
