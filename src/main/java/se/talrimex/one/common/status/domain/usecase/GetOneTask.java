/*
 * Fetches the user's One record with the access token, JWT and MSISDN from the request's
 * UserRepository, and hands the result to the use case callback. Success and failure both go
 * through onSuccess. The ResponseValue carries either the One or the RestResponse.Error, and
 * isSuccessful tells them apart. Unlike the diversion summary task, the error is kept, so callers
 * can classify it, for example with ErrorUtils.
 */
package se.talrimex.one.common.status.domain.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.data.OneRepository;
import se.talrimex.one.common.data.UserRepository;
import se.talrimex.one.common.data.model.One;
import se.talrimex.one.common.data.rest.RestResponse;

/**
 * A use case class for fetching and handling One data.
 */
public class GetOneTask extends UseCase<GetOneTask.RequestValues, GetOneTask.ResponseValue> {

    private final OneRepository oneRepository;

    public GetOneTask(OneRepository oneRepository){
        this.oneRepository = oneRepository;
    }

    @Override
    protected void executeUseCase(RequestValues values) {

        RestResponse<One> oneResponse = oneRepository.getOne(
                values.userRepository.getAccessToken(),
                values.userRepository.getJwt(),
                values.userRepository.getMsisdn());

        if (oneResponse.isSuccessful()){
            One one = oneResponse.getResponse();
            getUseCaseCallback().onSuccess(new ResponseValue(one));
        } else {
            RestResponse.Error error = oneResponse.getError();
            // A failure is reported through onSuccess too, with the error wrapped instead of the
            // data.
            getUseCaseCallback().onSuccess(new ResponseValue(error));
        }

    }

    public static final class RequestValues implements UseCase.RequestValues{

        final UserRepository userRepository;

        public RequestValues(UserRepository userRepository){
            this.userRepository = userRepository;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue{

        private One one;
        /**
         * Each constructor sets only one of these two fields and leaves the other null.
         */
        private RestResponse.Error error;

        public ResponseValue(One one){
            this.one = one;
        }

        public ResponseValue(RestResponse.Error error) {
            this.error = error;
        }

        public boolean isSuccessful(){
            // If it is built with a null One, this is false and getError also returns null.
            return one != null;
        }

        public One getOne(){
            return one;
        }

        public RestResponse.Error getError() { return error; }
    }
}
