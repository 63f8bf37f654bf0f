/*
 * Fetches the user's One record with credentials read from the request's UserRepository, and turns
 * a successful response into a DiversionSummary through DiversionSummaryFactory. Success and
 * failure both go to the callback's onSuccess. A failed fetch arrives as a ResponseValue holding
 * null, so callers must check isSuccessful rather than wait for an error callback. The failed
 * response's error detail is not passed on.
 */
package se.talrimex.one.common.status.domain.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.data.OneRepository;
import se.talrimex.one.common.data.UserRepository;
import se.talrimex.one.common.data.model.One;
import se.talrimex.one.common.data.rest.RestResponse;
import se.talrimex.one.common.status.domain.model.DiversionSummary;
import se.talrimex.one.common.status.domain.model.DiversionSummaryFactory;

/**
 * A use case class for fetching a summary of the user's diversions.
 */
public class GetDiversionSummaryTask extends UseCase<GetDiversionSummaryTask.RequestValues, GetDiversionSummaryTask.ResponseValue> {

    private final OneRepository oneRepository;

    public GetDiversionSummaryTask(OneRepository oneRepository) {
        this.oneRepository = oneRepository;
    }

    @Override
    protected void executeUseCase(RequestValues values){
        // Credentials go to the repository in this order: access token, JWT, then MSISDN.
        RestResponse<One> oneResponse = oneRepository.getOne(values.userRepository.getAccessToken(),
                values.userRepository.getJwt(),
                values.userRepository.getMsisdn());

        if (oneResponse.isSuccessful()){
            DiversionSummary diversionSummary = DiversionSummaryFactory.createFrom(oneResponse.getResponse());

            getUseCaseCallback().onSuccess(new GetDiversionSummaryTask.ResponseValue(diversionSummary));
        } else {
            // A null summary is the only failure signal, so a caller cannot tell why the fetch
            // failed.
            getUseCaseCallback().onSuccess(new GetDiversionSummaryTask.ResponseValue(null));
        }
    }

    public static final class RequestValues implements UseCase.RequestValues{

        /**
         * Package-private so executeUseCase can read it directly from the request.
         */
        final UserRepository userRepository;

        public RequestValues(UserRepository userRepository){
            this.userRepository = userRepository;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue{

        private DiversionSummary diversionSummary;

        public ResponseValue(DiversionSummary diversionSummary){
            this.diversionSummary = diversionSummary;
        }

        public boolean isSuccessful(){
            // This is also false if the factory itself returned null, even after a successful
            // fetch.
            return diversionSummary != null;
        }

        public DiversionSummary getDiversionSummary() {
            return diversionSummary;
        }
    }
}
