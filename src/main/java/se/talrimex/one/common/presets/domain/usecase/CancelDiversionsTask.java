/*
 * Deletes the user's diversion through DiversionRepository and reports the outcome through the use
 * case callback. executeUseCase reads the access token, JWT and MSISDN from the request's
 * UserRepository. It calls onSuccess on both paths, wrapping either the returned DiversionData or
 * the REST error in a ResponseValue, so callers tell the two apart with isSuccessful.
 */
package se.talrimex.one.common.presets.domain.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.data.DiversionRepository;
import se.talrimex.one.common.data.UserRepository;
import se.talrimex.one.common.data.model.DiversionData;
import se.talrimex.one.common.data.rest.RestResponse;

public class CancelDiversionsTask extends UseCase<CancelDiversionsTask.RequestValues, CancelDiversionsTask.ResponseValue> {
    private final DiversionRepository diversionRepository;


    public CancelDiversionsTask(DiversionRepository diversionRepository) {

        this.diversionRepository = diversionRepository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        RestResponse<DiversionData> response = diversionRepository.deleteDiversion(
                requestValues.userRepository.getAccessToken(),
                requestValues.userRepository.getJwt(),
                requestValues.userRepository.getMsisdn()
        );

        if (response.isSuccessful()) {
            DiversionData diversion = response.getResponse();

            getUseCaseCallback().onSuccess(new ResponseValue(diversion));
        }
        else {
            // Failures are delivered through onSuccess too; the error constructor leaves response
            // null, which makes isSuccessful return false.
            RestResponse.Error error = response.getError();

            getUseCaseCallback().onSuccess(new ResponseValue(error));
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {

        final UserRepository userRepository;

        public RequestValues(UserRepository userRepository) {
            this.userRepository = userRepository;
        }

    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        /**
         * Each constructor sets only one of these two fields, and the other stays null.
         */
        private DiversionData response;
        private RestResponse.Error error;

        public ResponseValue(DiversionData response) {
            this.response = response;
        }

        public ResponseValue(RestResponse.Error error) {
            this.error = error;
        }

        /**
         * Depends only on response, so a success whose body is null looks like a failure unless
         * getError is also checked.
         */
        public boolean isSuccessful() {
            return this.response != null;
        }

        public DiversionData getResponse() {
            return response;
        }

        public RestResponse.Error getError() {
            return error;
        }

    }
}
