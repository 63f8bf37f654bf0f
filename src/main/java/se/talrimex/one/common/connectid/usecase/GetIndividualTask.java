/*
 * Fetches the Individual for a caller-supplied connectId, authenticating with the session access
 * token and JWT. It hands the callback either the Individual or the call's error, both through
 * onSuccess. AutoClaimUserPossibleTask makes the same repository call but passes the session
 * subject where this task passes connectId.
 */
package se.talrimex.one.common.connectid.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.data.model.Individual;
import se.talrimex.one.common.data.repository.RemoteRepository;
import se.talrimex.one.common.data.rest.RestResponse;

public class GetIndividualTask extends UseCase<GetIndividualTask.RequestValues, GetIndividualTask.ResponseValue> {

    private final RemoteRepository remoteRepository;

    public GetIndividualTask(final RemoteRepository remoteRepository) {
        this.remoteRepository = remoteRepository;
    }

    @Override
    protected void executeUseCase(final RequestValues values) {
        // The third argument is the caller's connectId as given, so looking up the signed-in user
        // means passing the session subject here.
        RestResponse<Individual> individualRestResponse = remoteRepository.getIndividual(values.signedInData.getAccessToken(), values.signedInData.getJwt(), values.connectId);

        if (individualRestResponse.isSuccessful()) {
            getUseCaseCallback().onSuccess(new GetIndividualTask.ResponseValue(individualRestResponse.getResponse()));
        } else {
            getUseCaseCallback().onSuccess(new GetIndividualTask.ResponseValue(individualRestResponse.getError()));
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        final AuthenticationService.SignedInData signedInData;
        /**
         * Sent to getIndividual without checks; the session data beside it must be non-null,
         * because its getters are called directly.
         */
        final String connectId;

        public RequestValues(final AuthenticationService.SignedInData signedInData, final String connectId) {
            this.signedInData = signedInData;
            this.connectId = connectId;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private Individual individual;
        private RestResponse.Error error;

        public ResponseValue(final Individual individual) {
            this.individual = individual;
        }

        public ResponseValue(final RestResponse.Error error) {
            this.error = error;
        }

        /**
         * Only the Individual constructor sets individual, so an error response reports false here
         * and getError holds the cause.
         */
        public boolean isSuccessful() {
            return individual != null;
        }

        public Individual getIndividual() {
            return individual;
        }

        public RestResponse.Error getError() {
            return error;
        }
    }
}
