/*
 * Downloads the user's current diversion data and hands a ResponseValue to the callback on both
 * outcomes. executeUseCase passes the access token, JWT and MSISDN from the request's
 * UserRepository to DiversionRepository.getDiversionData. A successful response contributes its
 * body, and a failure contributes null.
 */
package se.talrimex.one.common.presets.domain.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.data.DiversionRepository;
import se.talrimex.one.common.data.UserRepository;
import se.talrimex.one.common.data.model.DiversionData;
import se.talrimex.one.common.data.rest.RestResponse;

/**
 * Use case for downloading diversion data
 * Input: {@link RequestValues}
 * Output: {@link ResponseValue}
 */


public class GetDiversionTask extends UseCase<GetDiversionTask.RequestValues, GetDiversionTask.ResponseValue> {

    private final DiversionRepository diversionRepository;

    public GetDiversionTask(DiversionRepository diversionRepository) {
        this.diversionRepository = diversionRepository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {

        RestResponse<DiversionData> diversionData = diversionRepository.getDiversionData(
                requestValues.userRepository.getAccessToken(),
                requestValues.userRepository.getJwt(),
                requestValues.userRepository.getMsisdn()
        );

        if (diversionData.isSuccessful()) {
            DiversionData response = diversionData.getResponse();

            getUseCaseCallback().onSuccess(new ResponseValue(response));
        } else {
            // A failed request is reported as a ResponseValue holding null, so isSuccessful is
            // false and no error detail reaches the caller.
            getUseCaseCallback().onSuccess(new ResponseValue(null));
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private DiversionData response;

        public ResponseValue(DiversionData response) {
            this.response = response;
        }

        /**
         * False both for failed requests and for successful ones whose body was null.
         */
        public boolean isSuccessful() {
            return this.response != null;
        }

        public DiversionData getResponse() {
            return response;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {

        /**
         * Package-private so executeUseCase can read the credentials without an accessor.
         */
        final UserRepository userRepository;

        public RequestValues(UserRepository userRepository) {
            this.userRepository = userRepository;
        }

    }
}
