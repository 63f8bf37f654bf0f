/*
 * Defines a use case whose request carries authorization, username, msisdn and an id, and whose
 * response wraps a GroupnumberLoginResult with a success flag. Its only dependency is the
 * repository given at construction, and the nested value classes travel through the UseCase base
 * class.
 */
package se.talrimex.one.v2.groupnumber.domain.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.data.GroupnumberRepository;
import se.talrimex.one.common.groupnumber.domain.model.GroupnumberLoginResult;

public class LoginGroupnumberTask extends UseCase<LoginGroupnumberTask.RequestValues, LoginGroupnumberTask.ResponseValue> {

    private final GroupnumberRepository groupnumberRepository;

    public LoginGroupnumberTask(GroupnumberRepository groupnumberRepository) {
        this.groupnumberRepository = groupnumberRepository;
    }

    @Override
    protected void executeUseCase(final RequestValues requestValues) {

    }

    /**
     * Every field is final and set only in the constructor, so one instance describes exactly one
     * call.
     */
    public static final class RequestValues implements UseCase.RequestValues {

        private final String authorization;
        private final String username;
        private final String msisdn;
        private final String id;

        public RequestValues(String authorization, String username, String msisdn, String id) {
            this.authorization = authorization;
            this.username = username;
            this.msisdn = msisdn;
            this.id = id;
        }

        public String getAuthorization() {
            return authorization;
        }

        public String getUsername() {
            return username;
        }

        public String getMsisdn() {
            return msisdn;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * The constructor chosen fixes the outcome. The empty one marks failure and leaves response
     * null; the other marks success with the given result. Check isSuccessful before using
     * getResponse.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {

        private final boolean successful;
        private final GroupnumberLoginResult response;

        public ResponseValue() {
            successful = false;
            response = null;
        }

        public ResponseValue(GroupnumberLoginResult response) {
            successful = true;
            this.response = response;
        }

        public GroupnumberLoginResult getResponse() {
            return response;
        }

        public boolean isSuccessful() {
            return successful;
        }
    }
}
