/*
 * Activates a preset for the user by sending its id to DiversionRepository.setPreset, then reports
 * only whether the REST call succeeded. executeUseCase takes the access token, JWT and MSISDN from
 * the request's UserRepository and the id from the request's One.Preset. Both outcomes arrive
 * through onSuccess as a boolean ResponseValue.
 */
package se.talrimex.one.common.presets.domain.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.data.DiversionRepository;
import se.talrimex.one.common.data.UserRepository;
import se.talrimex.one.common.data.model.One;
import se.talrimex.one.common.data.rest.RestResponse;

public class SetPresetTask extends UseCase<SetPresetTask.RequestValues, SetPresetTask.ResponseValue> {

    private final DiversionRepository diversionRepository;

    public SetPresetTask(DiversionRepository diversionRepository) {
        this.diversionRepository = diversionRepository;
    }
    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The response body is never read here, only its success flag.
        RestResponse restResponse = diversionRepository.setPreset(
                requestValues.userRepository.getAccessToken(),
                requestValues.userRepository.getJwt(),
                requestValues.userRepository.getMsisdn(),
                requestValues.preset.getId()
        );

        if (restResponse.isSuccessful()) {
            getUseCaseCallback().onSuccess(new ResponseValue(true));
        }
        else {
            // Failures also go through onSuccess, so callers must check isSuccessful to detect
            // them.
            getUseCaseCallback().onSuccess(new ResponseValue(false));
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private boolean successful;

        public ResponseValue(boolean successful) {
            this.successful = successful;
        }

        public boolean isSuccessful() {
            return successful;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {

        final UserRepository userRepository;
        /**
         * Must be non-null when the task runs, because executeUseCase calls getId on it.
         */
        private final One.Preset preset;

        public RequestValues(UserRepository userRepository, One.Preset preset) {
            this.userRepository = userRepository;
            this.preset = preset;
        }

    }
}
