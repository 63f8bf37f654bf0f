/*
 * Claims a user on the remote side with the session subject plus a caller-supplied msisdn,
 * birthdate and one-time code, authenticated by the session access token and JWT. A successful
 * call hands its IamId to the callback; a failed call hands over its error. Both paths use
 * onSuccess, and ResponseValue.isSuccessful separates them by checking the IamId for null. The
 * request and response mirror ClaimIdentifiedUserTask, with the otp added as a final argument.
 */
package se.talrimex.one.common.connectid.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.data.model.IamId;
import se.talrimex.one.common.data.repository.RemoteRepository;
import se.talrimex.one.common.data.rest.RestResponse;

public class ClaimOtpUserTask extends UseCase<ClaimOtpUserTask.RequestValues, ClaimOtpUserTask.ResponseValue> {

    private final RemoteRepository remoteRepository;


    public ClaimOtpUserTask(final RemoteRepository remoteRepository) {
        this.remoteRepository = remoteRepository;
    }

    @Override
    protected void executeUseCase(final RequestValues values) {
        // Argument order is access token, JWT, subject, msisdn, birthdate, otp. The caller's
        // strings are forwarded unchanged, without validation here.
        RestResponse<IamId> iamIdRestResponse = remoteRepository.claimUserOtp(values.signedInData.getAccessToken(), values.signedInData.getJwt(), values.signedInData.getSubject(), values.msisdn, values.birthdate, values.otp);

        if (iamIdRestResponse.isSuccessful()) {
            getUseCaseCallback().onSuccess(new ClaimOtpUserTask.ResponseValue(iamIdRestResponse.getResponse()));
        } else {
            getUseCaseCallback().onSuccess(new ClaimOtpUserTask.ResponseValue(iamIdRestResponse.getError()));
        }
    }

    /**
     * The session data must be non-null, because executeUseCase calls its getters without a check.
     */
    public static final class RequestValues implements UseCase.RequestValues {
        final AuthenticationService.SignedInData signedInData;
        private final String msisdn;
        private final String birthdate;
        private final String otp;

        public RequestValues(final AuthenticationService.SignedInData signedInData, final String msisdn, final String birthdate, final String otp) {
            this.signedInData = signedInData;
            this.msisdn = msisdn;
            this.birthdate = birthdate;
            this.otp = otp;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private IamId iamId;
        private RestResponse.Error error;

        public ResponseValue(final IamId iamId) {
            this.iamId = iamId;
        }

        public ResponseValue(final RestResponse.Error error) {
            this.error = error;
        }

        /**
         * False whenever the error constructor was used, since iamId is then left null.
         */
        public boolean isSuccessful() {
            return iamId != null;
        }

        public IamId getIamId() {
            return iamId;
        }

        public RestResponse.Error getError() {
            return error;
        }
    }
}
