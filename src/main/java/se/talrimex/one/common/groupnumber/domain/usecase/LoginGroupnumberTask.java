/*
 * Logs the user into a group number by id and reports a GroupnumberLoginResult through the UseCase
 * callback. A successful REST response is converted from the error code in the GroupnumberLogin
 * body. On a failed response, an APIError whose body error code is 603 becomes ALREADY_LOGGED_IN.
 * Every other failure still calls onSuccess, but with a null result, so callers must check
 * ResponseValue.isSuccessful rather than treat onSuccess as success.
 */
package se.talrimex.one.common.groupnumber.domain.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.data.GroupnumberRepository;
import se.talrimex.one.common.data.UserRepository;
import se.talrimex.one.common.data.model.GroupnumberLogin;
import se.talrimex.one.common.data.rest.RestResponse;
import se.talrimex.one.common.data.rest.error.APIError;
import se.talrimex.one.common.groupnumber.domain.model.GroupnumberLoginResult;

public class LoginGroupnumberTask extends UseCase<LoginGroupnumberTask.RequestValues, LoginGroupnumberTask.ResponseValue> {

    private final GroupnumberRepository groupnumberRepository;

    public LoginGroupnumberTask(final GroupnumberRepository groupnumberRepository) {
        this.groupnumberRepository = groupnumberRepository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {

        // The id goes both into the request and into the result, so the caller can tell which
        // group number the outcome belongs to.
        final RestResponse<GroupnumberLogin> groupnumbersLogin = groupnumberRepository.getGroupnumbersLogin(requestValues.userRepository.getAccessToken(), requestValues.userRepository.getJwt(), requestValues.userRepository.getMsisdn(), requestValues.id);
        if (groupnumbersLogin.isSuccessful()) {
            GroupnumberLogin groupnumberLogin = groupnumbersLogin.getResponse();
            // Even a successful HTTP response can give LoginState.ERROR, because the result
            // constructor maps every body error code other than 0 to ERROR.
            getUseCaseCallback().onSuccess(new LoginGroupnumberTask.ResponseValue(new GroupnumberLoginResult(requestValues.id, groupnumberLogin)));
        } else {
            final RestResponse.Error error = groupnumbersLogin.getError();
            // Only an APIError carries a parsed body with an error code to check; other Error
            // types, such as IOError, take the else branch and give a null result.
            if (error instanceof APIError) {
                // Assumes the APIError holds a non-null ErrorResponse with a nested error; e.g.
                // code 603 gives ALREADY_LOGGED_IN, while code 606 falls to the null result.
                if (((APIError)error).getErrorResponse().getError().getErrorCode() == 603) {
                    getUseCaseCallback().onSuccess(new LoginGroupnumberTask.ResponseValue(new GroupnumberLoginResult(requestValues.id, GroupnumberLoginResult.LoginState.ALREADY_LOGGED_IN)));
                } else {
                    // Failures are still delivered through onSuccess, with a null result that
                    // makes isSuccessful false.
                    getUseCaseCallback().onSuccess(new LoginGroupnumberTask.ResponseValue(null));
                }
            } else {
                getUseCaseCallback().onSuccess(new LoginGroupnumberTask.ResponseValue(null));
            }
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {

        private final UserRepository userRepository;
        private final String id;

        public RequestValues(UserRepository userRepository, final String id) {
            this.userRepository = userRepository;
            this.id = id;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private GroupnumberLoginResult groupnumberLoginResult;

        public ResponseValue(final GroupnumberLoginResult groupnumberLoginResult) {
            this.groupnumberLoginResult = groupnumberLoginResult;
        }

        /**
         * False for every failure path except the 603 case, which produces a non-null
         * ALREADY_LOGGED_IN result.
         */
        public boolean isSuccessful() {
            return groupnumberLoginResult != null;
        }

        public GroupnumberLoginResult getGroupnumberLoginResult() {
            return groupnumberLoginResult;
        }
    }
}
