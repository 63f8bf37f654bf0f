/*
 * Defines a use case whose request carries authorization, username and msisdn, with no id, and
 * whose response holds a success flag and a list of Groupnumber objects. It keeps the repository
 * given at construction. The nested RequestValues and ResponseValue are immutable values exchanged
 * through the UseCase base class.
 */
package se.talrimex.one.v2.groupnumber.domain.usecase;

import java.util.List;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.data.GroupnumberRepository;
import se.talrimex.one.common.data.model.Groupnumber;

public class GetGroupnumbersLiteTask extends UseCase<GetGroupnumbersLiteTask.RequestValues, GetGroupnumbersLiteTask.ResponseValue> {

    private final GroupnumberRepository groupnumberRepository;

    public GetGroupnumbersLiteTask(GroupnumberRepository groupnumberRepository) {
        this.groupnumberRepository = groupnumberRepository;
    }

    @Override
    protected void executeUseCase(final RequestValues requestValues) {

    }

    public static final class RequestValues implements UseCase.RequestValues {

        private final String authorization;
        private final String username;
        private final String msisdn;

        public RequestValues(String authorization, String username, String msisdn) {
            this.authorization = authorization;
            this.username = username;
            this.msisdn = msisdn;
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
    }

    /**
     * A failed response holds a null list rather than an empty one, so read getGroupnumbers only
     * after isSuccessful returns true.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {

        private final boolean successful;
        private final List<Groupnumber> groupnumbers;

        public ResponseValue() {
            successful = false;
            groupnumbers = null;
        }

        /**
         * The list reference is stored as given, so later changes the caller makes to that list
         * show through getGroupnumbers.
         */
        public ResponseValue(List<Groupnumber> groupnumbers) {
            successful = true;
            this.groupnumbers = groupnumbers;
        }

        public List<Groupnumber> getGroupnumbers() {
            return groupnumbers;
        }

        public boolean isSuccessful() {
            return successful;
        }
    }
}
