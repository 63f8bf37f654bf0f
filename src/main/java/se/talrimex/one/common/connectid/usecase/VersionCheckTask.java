/*
 * Asks the remote repository for version-check data for one API user, app version and platform,
 * then hands the result to the use-case callback wrapped in a ResponseValue. Success and failure
 * both arrive through onSuccess, so a caller tells them apart with ResponseValue.isSuccessful and
 * then reads either getVersionCheckData or getError.
 */
package se.talrimex.one.common.connectid.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.data.model.VersionCheckData;
import se.talrimex.one.common.data.repository.RemoteRepository;
import se.talrimex.one.common.data.rest.RestResponse;

public class VersionCheckTask extends UseCase<VersionCheckTask.RequestValues, VersionCheckTask.ResponseValue> {
    private final RemoteRepository remoteRepository;

    public VersionCheckTask(RemoteRepository remoteRepository) {
        this.remoteRepository = remoteRepository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        RestResponse<VersionCheckData> response = remoteRepository.getVersionCheckData(requestValues.apiUser, requestValues.version, requestValues.platform);
        // A failed REST call is still delivered through onSuccess, carrying the RestResponse error
        // in place of data.
        if (response.isSuccessful()) {
            getUseCaseCallback().onSuccess(new ResponseValue(response.getResponse()));
        }
        else {
            getUseCaseCallback().onSuccess(new ResponseValue(response.getError()));
        }
    }

    /**
     * Immutable inputs passed unchanged to getVersionCheckData; the fields are private, but the
     * enclosing task can read them because it is the outer class.
     */
    public static final class RequestValues implements UseCase.RequestValues {
        private final String apiUser;
        private final String version;
        private final String platform;


        public RequestValues(String apiUser, String version, String platform) {
            this.apiUser = apiUser;
            this.version = version;
            this.platform = platform;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private VersionCheckData versionCheckData;
        private RestResponse.Error error;

        public ResponseValue(final VersionCheckData versionCheckData) {
            this.versionCheckData = versionCheckData;
        }

        public ResponseValue(RestResponse.Error error) {
            this.error = error;
        }

        /**
         * Success depends only on whether data is present, so a ResponseValue built from a null
         * VersionCheckData reports false here and also has a null error.
         */
        public boolean isSuccessful() {
            return versionCheckData != null;
        }

        public VersionCheckData getVersionCheckData() {
            return versionCheckData;
        }

        public RestResponse.Error getError() {
            return error;
        }
    }
}
