/*
 * Fetches a single group number by id through GroupnumberRepository and delivers it wrapped in a
 * GroupnumberUser via the UseCase callback. The request authenticates with the access token, JWT
 * and msisdn held by the caller's UserRepository. The caller builds RequestValues with that
 * repository and the id, and then reads the GroupnumberUser from the ResponseValue.
 */
package se.talrimex.one.common.groupnumber.domain.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.data.GroupnumberRepository;
import se.talrimex.one.common.data.UserRepository;
import se.talrimex.one.common.data.model.Groupnumber;
import se.talrimex.one.common.data.rest.RestResponse;
import se.talrimex.one.common.groupnumber.domain.model.GroupnumberUser;

public class GetGroupnumberUserTask extends UseCase<GetGroupnumberUserTask.RequestValues, GetGroupnumberUserTask.ResponseValue> {

    private final GroupnumberRepository groupnumberRepository;

    public GetGroupnumberUserTask(final GroupnumberRepository groupnumberRepository) {
        this.groupnumberRepository = groupnumberRepository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {

        // The credentials are read from the UserRepository when the task runs, not when
        // RequestValues is built, so they reflect its state at execution time.
        final RestResponse<Groupnumber> groupnumbers = groupnumberRepository.getGroupnumbers(requestValues.userRepository.getAccessToken(), requestValues.userRepository.getJwt(), requestValues.userRepository.getMsisdn(), requestValues.id);
        // The callback is invoked only for a successful response; for a failed one this method
        // returns without calling it.
        if (groupnumbers.isSuccessful()) {
            final Groupnumber groupnumber = groupnumbers.getResponse();
            getUseCaseCallback().onSuccess(new GetGroupnumberUserTask.ResponseValue(new GroupnumberUser(groupnumber)));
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

        private GroupnumberUser response;

        public ResponseValue(final GroupnumberUser response) {
            this.response = response;
        }

        /**
         * True when a GroupnumberUser is held; executeUseCase only builds a ResponseValue around a
         * newly created, non-null one.
         */
        public boolean isSuccessful() {
            return response != null;
        }

        public GroupnumberUser getResponse() {
            return response;
        }
    }

}
