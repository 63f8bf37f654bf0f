/*
 * Defines a use case whose request carries authorization, username, msisdn, an id and a Type that
 * selects the logout variant, and whose response wraps a GroupnumberLogoutResult with a success
 * flag. It holds the repository passed to its constructor. Requests and responses pass through the
 * UseCase base class as immutable values.
 */
package se.talrimex.one.v2.groupnumber.domain.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.data.GroupnumberRepository;
import se.talrimex.one.common.groupnumber.domain.model.GroupnumberLogoutResult;

public class LogoutGroupnumberTask extends UseCase<LogoutGroupnumberTask.RequestValues, LogoutGroupnumberTask.ResponseValue> {

    private final GroupnumberRepository groupnumberRepository;

    /**
     * Pairs two roles, agent and admin, each with a plain or FORCE form, giving four choices that
     * RequestValues carries.
     */
    public enum Type {
        AS_AGENT, AS_AGENT_FORCE, AS_ADMIN, AS_ADMIN_FORCE
    }

    public LogoutGroupnumberTask(GroupnumberRepository groupnumberRepository) {
        this.groupnumberRepository = groupnumberRepository;
    }

    @Override
    protected void executeUseCase(final RequestValues requestValues) {

    }

    public static final class RequestValues implements UseCase.RequestValues {

        private final String authorization;
        private final String username;
        private final String msisdn;
        private final String id;
        /**
         * Because type is an enum, a caller cannot pass an unknown variant, though null is still
         * accepted.
         */
        private final Type type;

        public RequestValues(String authorization, String username, String msisdn, String id, Type type) {
            this.authorization = authorization;
            this.username = username;
            this.msisdn = msisdn;
            this.id = id;
            this.type = type;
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

        public Type getType() {
            return type;
        }
    }

    /**
     * The no-argument constructor gives a failure with a null response, and passing a result gives
     * success, so isSuccessful must be checked before getResponse.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {

        private final boolean successful;
        private final GroupnumberLogoutResult response;

        public ResponseValue() {
            successful = false;
            response = null;
        }

        public ResponseValue(GroupnumberLogoutResult response) {
            successful = true;
            this.response = response;
        }

        public GroupnumberLogoutResult getResponse() {
            return response;
        }

        public boolean isSuccessful() {
            return successful;
        }
    }
}
