/*
 * Asks the remote repository to unclaim the given MSISDN for the signed-in subject, sending the
 * access token, JWT, subject and MSISDN. It wraps the Boolean result or the remote error in a
 * ResponseValue. Both outcomes reach onSuccess, and isSuccessful separates them.
 */
package se.talrimex.one.common.connectid.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.data.repository.RemoteRepository;
import se.talrimex.one.common.data.rest.RestResponse;

/**
 * Unclaim a subscription
 */
public class UnclaimUserTask extends UseCase<UnclaimUserTask.RequestValues, UnclaimUserTask.ResponseValue> {

    private final RemoteRepository remoteRepository;

    public UnclaimUserTask(RemoteRepository remoteRepository) {
        this.remoteRepository = remoteRepository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The subject comes from the signed-in data, so the caller supplies only the MSISDN.
        RestResponse<Boolean> response = remoteRepository.unclaimUser(requestValues.signedInData.getAccessToken(),
                requestValues.signedInData.getJwt(), requestValues.signedInData.getSubject(), requestValues.msisdn);

        if (response.isSuccessful()) {
            // A null Boolean in a successful response would read as failed with a null error.
            getUseCaseCallback().onSuccess(new ResponseValue(response.getResponse()));
        } else {
            getUseCaseCallback().onSuccess(new ResponseValue(response.getError()));
        }
    }

    /* Request Values */

    public static final class RequestValues implements UseCase.RequestValues {

        final AuthenticationService.SignedInData signedInData;
        private final String msisdn;

        public RequestValues(AuthenticationService.SignedInData signedInData, String msisdn) {
            this.signedInData = signedInData;
            this.msisdn = msisdn;
        }
    }

    /* Response Values */

    public static final class ResponseValue implements UseCase.ResponseValue {

        private Boolean result;
        private RestResponse.Error error;

        public ResponseValue(Boolean result) {
            this.result = result;
        }

        public ResponseValue(RestResponse.Error error) {
            this.error = error;
        }

        /**
         * True whenever a Boolean result is present, even false, so callers must read getResult to
         * see the unclaim outcome.
         */
        public boolean isSuccessful() {
            return result != null;
        }

        public Boolean getResult() {
            return result;
        }

        public RestResponse.Error getError() {
            return error;
        }
    }
}
