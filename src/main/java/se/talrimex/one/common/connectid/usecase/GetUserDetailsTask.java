/*
 * Fetches the signed-in user's UserDetailData with the access token and JWT, and wraps either the
 * data or the remote error in a ResponseValue. Both outcomes go to onSuccess, so callers must
 * branch on isSuccessful rather than on which callback fired.
 */
package se.talrimex.one.common.connectid.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.data.model.UserDetailData;
import se.talrimex.one.common.data.repository.RemoteRepository;
import se.talrimex.one.common.data.rest.RestResponse;

/**
 * Returns the user data about a ONE user
 */
public class GetUserDetailsTask extends UseCase<GetUserDetailsTask.RequestValues, GetUserDetailsTask.ResponseValue> {

    private final RemoteRepository remoteRepository;

    public GetUserDetailsTask(RemoteRepository remoteRepository) {
        this.remoteRepository = remoteRepository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // No subject or MSISDN is passed, only the access token and JWT from the signed-in data.
        RestResponse<UserDetailData> response = remoteRepository.getUserDetailData(requestValues.signedInData.getAccessToken(), requestValues.signedInData.getJwt());
        if (response.isSuccessful()) {
            // If a successful response carried a null body, the ResponseValue would report not
            // successful with a null error.
            getUseCaseCallback().onSuccess(new ResponseValue(response.getResponse()));
        } else {
            getUseCaseCallback().onSuccess(new ResponseValue(response.getError()));
        }
    }

    /* Request Values */

    public static final class RequestValues implements UseCase.RequestValues {

        final AuthenticationService.SignedInData signedInData;

        public RequestValues(AuthenticationService.SignedInData signedInData) {
            this.signedInData = signedInData;
        }
    }

    /* Response Values */

    public static final class ResponseValue implements UseCase.ResponseValue {

        private UserDetailData userDetailData;
        private RestResponse.Error error;

        public ResponseValue(UserDetailData userDetailData) {
            this.userDetailData = userDetailData;
        }

        public ResponseValue(RestResponse.Error error) {
            this.error = error;
        }

        /**
         * True only when user detail data is present; the error constructor leaves it null.
         */
        public boolean isSuccessful() {
            return userDetailData != null;
        }

        public UserDetailData getUserDetailData() {
            return userDetailData;
        }

        public RestResponse.Error getError() {
            return error;
        }
    }
}
