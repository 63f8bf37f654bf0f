/*
 * Asks the remote repository whether a caller-supplied msisdn exists, authenticating with the
 * session access token and JWT. It differs from AutoClaimUserTask only in where the number comes
 * from. A successful call always yields a result of true, without reading the returned Boolean. A
 * failure passes the error on. Both go through onSuccess, so callers check isSuccessful.
 */
package se.talrimex.one.common.connectid.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.data.repository.RemoteRepository;
import se.talrimex.one.common.data.rest.RestResponse;

public class GetExistTask extends UseCase<GetExistTask.RequestValues, GetExistTask.ResponseValue> {

    private final RemoteRepository remoteRepository;

    public GetExistTask(final RemoteRepository remoteRepository) {
        this.remoteRepository = remoteRepository;
    }

    @Override
    protected void executeUseCase(final RequestValues values) {
        RestResponse<Boolean> response = remoteRepository.exist(values.signedInData.getAccessToken(), values.signedInData.getJwt(), values.msisdn);

        if (response.isSuccessful()) {
            getUseCaseCallback().onSuccess(new ResponseValue(Boolean.valueOf(true)));
        } else {
            getUseCaseCallback().onSuccess(new ResponseValue(response.getError()));
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        final AuthenticationService.SignedInData signedInData;
        /**
         * The number checked is this one, not the phone number held in the session data.
         */
        private final String msisdn;

        public RequestValues(final AuthenticationService.SignedInData signedInData, final String msisdn) {
            this.signedInData = signedInData;
            this.msisdn = msisdn;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        /**
         * Null marks the error case, because each constructor sets either result or error.
         */
        private Boolean result;
        private RestResponse.Error error;

        public ResponseValue(final Boolean result) {
            this.result = result;
        }

        public ResponseValue(final RestResponse.Error error) {
            this.error = error;
        }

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
