/*
 * Fetches base info for a caller-supplied IamId string, authenticating with the session access
 * token and JWT. It passes either the BaseInfoData or the call's error to the callback, both
 * through onSuccess. AutoClaimUserPossibleTask makes the same repository call after deriving the
 * IamId from an individual lookup; here the caller provides it directly.
 */
package se.talrimex.one.common.connectid.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.data.model.BaseInfoData;
import se.talrimex.one.common.data.repository.RemoteRepository;
import se.talrimex.one.common.data.rest.RestResponse;

public class GetBaseInfoTask extends UseCase<GetBaseInfoTask.RequestValues, GetBaseInfoTask.ResponseValue> {

    private final RemoteRepository remoteRepository;


    public GetBaseInfoTask(final RemoteRepository remoteRepository) {
        this.remoteRepository = remoteRepository;
    }

    @Override
    protected void executeUseCase(final GetBaseInfoTask.RequestValues values) {
        RestResponse<BaseInfoData> getBaseInfoDataResponse = remoteRepository.getBaseInfoData(values.signedInData.getAccessToken(), values.signedInData.getJwt(), values.iamid);

        if (getBaseInfoDataResponse.isSuccessful()) {
            getUseCaseCallback().onSuccess(new GetBaseInfoTask.ResponseValue(getBaseInfoDataResponse.getResponse()));
        } else {
            getUseCaseCallback().onSuccess(new GetBaseInfoTask.ResponseValue(getBaseInfoDataResponse.getError()));
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        final AuthenticationService.SignedInData signedInData;
        /**
         * Passed to getBaseInfoData unchanged. AutoClaimUserPossibleTask builds the same argument
         * with Integer.toString of an Individual's IamId.
         */
        final String iamid;

        public RequestValues(final AuthenticationService.SignedInData signedInData, final String iamid) {
            this.signedInData = signedInData;

            this.iamid = iamid;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private BaseInfoData baseInfoData;
        private RestResponse.Error error;


        public ResponseValue(final BaseInfoData baseInfoData) {
            this.baseInfoData = baseInfoData;
        }

        public ResponseValue(final RestResponse.Error error) {
            this.error = error;
        }

        /**
         * True only when the BaseInfoData constructor received a non-null value; an error response
         * leaves baseInfoData null.
         */
        public boolean isSuccessful() {
            return baseInfoData != null;
        }

        public BaseInfoData getBaseInfoData() {
            return baseInfoData;
        }

        public RestResponse.Error getError() {
            return error;
        }
    }
}
