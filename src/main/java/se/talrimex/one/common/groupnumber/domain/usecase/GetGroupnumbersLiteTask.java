/*
 * Fetches the list of group numbers through the repository's getGroupnumbersLite call and passes
 * the list unchanged to the UseCase callback. The request authenticates with the access token, JWT
 * and msisdn taken from the caller's UserRepository. Unlike GetGroupnumberUserTask, it takes no id
 * and does not wrap the entries in GroupnumberUser.
 */
package se.talrimex.one.common.groupnumber.domain.usecase;

import java.util.List;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.data.GroupnumberRepository;
import se.talrimex.one.common.data.UserRepository;
import se.talrimex.one.common.data.model.Groupnumber;
import se.talrimex.one.common.data.rest.RestResponse;

public class GetGroupnumbersLiteTask extends UseCase<GetGroupnumbersLiteTask.RequestValues, GetGroupnumbersLiteTask.ResponseValue> {

    private final GroupnumberRepository groupnumberRepository;

    public GetGroupnumbersLiteTask(final GroupnumberRepository groupnumberRepository) {
        this.groupnumberRepository = groupnumberRepository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {

        final RestResponse<List<Groupnumber>> groupnumbers = groupnumberRepository.getGroupnumbersLite(requestValues.userRepository.getAccessToken(), requestValues.userRepository.getJwt(), requestValues.userRepository.getMsisdn());
        // Success is the only path that reaches the callback; a failed response returns without
        // any callback.
        if (groupnumbers.isSuccessful()) {
            final List<Groupnumber> groupnumberList = groupnumbers.getResponse();
            getUseCaseCallback().onSuccess(new GetGroupnumbersLiteTask.ResponseValue(groupnumberList));
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {

        /**
         * Package-private, unlike the private request fields in the other tasks; executeUseCase is
         * its only reader.
         */
        final UserRepository userRepository;

        public RequestValues(UserRepository userRepository) {
            this.userRepository = userRepository;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private List<Groupnumber> response;

        public ResponseValue(final List<Groupnumber> response) {
            this.response = response;
        }

        /**
         * Checks only that the list reference is non-null, so an empty list still counts as
         * successful.
         */
        public boolean isSuccessful() {
            return response != null;
        }

        public List<Groupnumber> getResponse() {
            return response;
        }
    }

}
