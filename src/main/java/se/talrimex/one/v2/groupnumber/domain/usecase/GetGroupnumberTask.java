/*
 * Defines a use case whose request carries authorization, username, msisdn and an id, and whose
 * response holds a success flag and at most one Groupnumber. Its only dependency is the repository
 * handed to the constructor. RequestValues and ResponseValue are immutable carriers passed through
 * the UseCase base class.
 */
package se.talrimex.one.v2.groupnumber.domain.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.data.GroupnumberRepository;
import se.talrimex.one.common.data.model.Groupnumber;

public class GetGroupnumberTask extends UseCase<GetGroupnumberTask.RequestValues, GetGroupnumberTask.ResponseValue> {

    private final GroupnumberRepository groupnumberRepository;

    public GetGroupnumberTask(GroupnumberRepository groupnumberRepository) {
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
     * The constructor chosen sets the outcome. The no-argument form records a failure with a null
     * groupnumber, and the one-argument form records success, so callers should check isSuccessful
     * before reading getGroupnumber.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {

        private final boolean successful;
        private final Groupnumber groupnumber;

        public ResponseValue() {
            successful = false;
            groupnumber = null;
        }

        /**
         * Success is set to true even when the given groupnumber is null.
         */
        public ResponseValue(Groupnumber groupnumber) {
            successful = true;
            this.groupnumber = groupnumber;
        }

        public Groupnumber getGroupnumber() {
            return groupnumber;
        }

        public boolean isSuccessful() {
            return successful;
        }
    }
}
