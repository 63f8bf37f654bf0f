/*
 * Defines a use case over the remote repository whose request holds the session data, an msisdn
 * and a birthdate. Its response holds either an IamId or a REST error. The holders follow the same
 * shape as the other claim tasks, with one response constructor per outcome.
 */
package se.talrimex.one.common.connectid.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.data.model.IamId;
import se.talrimex.one.common.data.repository.RemoteRepository;
import se.talrimex.one.common.data.rest.RestResponse;

public class ClaimUserTask extends UseCase<ClaimUserTask.RequestValues, ClaimUserTask.ResponseValue> {

    private final RemoteRepository remoteRepository;


    public ClaimUserTask(final RemoteRepository remoteRepository) {
        this.remoteRepository = remoteRepository;
    }

    @Override
    protected void executeUseCase(final RequestValues values) {

    }

    /**
     * Carries the signed-in session data together with the caller's msisdn and birthdate, all
     * fixed at construction.
     */
    public static final class RequestValues implements UseCase.RequestValues {
        final AuthenticationService.SignedInData signedInData;
        private final String msisdn;
        private final String birthdate;

        public RequestValues(final AuthenticationService.SignedInData signedInData, final String msisdn, final String birthdate) {
            this.signedInData = signedInData;
            this.msisdn = msisdn;
            this.birthdate = birthdate;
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
         * Each constructor sets one field only, so an error response has a null iamId and reports
         * false here, while getError holds the cause.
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
