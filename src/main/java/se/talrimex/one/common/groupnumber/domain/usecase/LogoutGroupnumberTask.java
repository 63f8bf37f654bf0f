/*
 * Logs the user out of a group number by id, choosing the repository call from the requested Type,
 * and reports a GroupnumberLogoutResult through the UseCase callback. AS_AGENT calls
 * getGroupnumberLogout and AS_AGENT_FORCE calls forceLogoutGroupnumber, both with the access
 * token, JWT and msisdn from the caller's UserRepository. A successful reply is mapped by
 * GroupnumberLogoutResult, and an APIError with body error code 606 becomes ALREADY_LOGGED_OUT.
 * Outcomes without a result reach onSuccess carrying null, so callers check
 * ResponseValue.isSuccessful.
 */
package se.talrimex.one.common.groupnumber.domain.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.data.GroupnumberRepository;
import se.talrimex.one.common.data.UserRepository;
import se.talrimex.one.common.data.model.GroupnumberLogout;
import se.talrimex.one.common.data.rest.RestResponse;
import se.talrimex.one.common.data.rest.error.APIError;
import se.talrimex.one.common.groupnumber.domain.model.GroupnumberLogoutResult;

public class LogoutGroupnumberTask extends UseCase<LogoutGroupnumberTask.RequestValues, LogoutGroupnumberTask.ResponseValue> {

    /**
     * GroupnumberUser.getLogoutGroupnumberTaskType picks one of these values from the admin flag
     * and a force flag.
     */
    public enum Type {
        AS_AGENT,
        AS_AGENT_FORCE,
        AS_ADMIN,
        AS_ADMIN_FORCE
    }

    private final GroupnumberRepository groupnumberRepository;

    public LogoutGroupnumberTask(final GroupnumberRepository groupnumberRepository) {
        this.groupnumberRepository = groupnumberRepository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {

        // Starts as null so that the admin types, which make no request, fall through to the null
        // check below.
        RestResponse<GroupnumberLogout> groupnumberLogoutRestResponse = null;
        // A null type makes this switch on an enum throw NullPointerException, so RequestValues
        // must carry a type.
        switch (requestValues.type) {
            case AS_AGENT:
                groupnumberLogoutRestResponse = groupnumberRepository.getGroupnumberLogout(requestValues.userRepository.getAccessToken(), requestValues.userRepository.getJwt(), requestValues.userRepository.getMsisdn(), requestValues.id);
                break;
            case AS_AGENT_FORCE:
                groupnumberLogoutRestResponse = groupnumberRepository.forceLogoutGroupnumber(requestValues.userRepository.getAccessToken(), requestValues.userRepository.getJwt(), requestValues.userRepository.getMsisdn(), requestValues.id);
                break;
            case AS_ADMIN:
                //TODO: Implement
                break;
            case AS_ADMIN_FORCE:
                //TODO: Implement
                break;
        }

        // No request was made, e.g. for AS_ADMIN, so a null result is reported and the method
        // returns before isSuccessful is called on null.
        if (groupnumberLogoutRestResponse == null) {
            getUseCaseCallback().onSuccess(new LogoutGroupnumberTask.ResponseValue(null));
            return;
        }

        if (groupnumberLogoutRestResponse.isSuccessful()) {
            GroupnumberLogout groupnumberLogout = groupnumberLogoutRestResponse.getResponse();
            getUseCaseCallback().onSuccess(new LogoutGroupnumberTask.ResponseValue(new GroupnumberLogoutResult(requestValues.id, groupnumberLogout)));
        } else {
            final RestResponse.Error error = groupnumberLogoutRestResponse.getError();
            // Only an APIError is inspected; for any other Error type neither branch runs and no
            // callback is made.
            if (error instanceof APIError) {
                // 606 is the only API error code given its own state; any other code, e.g. 603,
                // gives a null result.
                if (((APIError)error).getErrorResponse().getError().getErrorCode() == 606) {
                    getUseCaseCallback().onSuccess(new LogoutGroupnumberTask.ResponseValue(new GroupnumberLogoutResult(requestValues.id, GroupnumberLogoutResult.LogoutState.ALREADY_LOGGED_OUT)));
                } else {
                    getUseCaseCallback().onSuccess(new LogoutGroupnumberTask.ResponseValue(null));
                }
            }
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {

        private final UserRepository userRepository;
        private final String id;
        private final LogoutGroupnumberTask.Type type;

        public RequestValues(UserRepository userRepository, final String id, final LogoutGroupnumberTask.Type type) {
            this.userRepository = userRepository;
            this.id = id;
            this.type = type;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private GroupnumberLogoutResult groupnumberLogoutResult;

        public ResponseValue(final GroupnumberLogoutResult groupnumberLogoutResult) {
            this.groupnumberLogoutResult = groupnumberLogoutResult;
        }

        /**
         * True for any mapped reply, including the ERROR and LAST_AGENT states, and for the 606
         * case; false for the null results above.
         */
        public boolean isSuccessful() {
            return groupnumberLogoutResult != null;
        }

        public GroupnumberLogoutResult getGroupnumberLogoutResult() {
            return groupnumberLogoutResult;
        }
    }
}
