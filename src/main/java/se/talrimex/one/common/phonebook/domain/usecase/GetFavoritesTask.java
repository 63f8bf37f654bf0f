/*
 * Fetches the user's favorite contacts and delivers them to the use case callback. executeUseCase
 * reads the access token, JWT and MSISDN from the request's UserRepository, calls
 * PhonebookRepository.favorites and wraps the resulting Contacts in a ResponseValue.
 */
package se.talrimex.one.common.phonebook.domain.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.data.PhonebookRepository;
import se.talrimex.one.common.data.UserRepository;
import se.talrimex.one.common.data.model.Contacts;
import se.talrimex.one.common.data.rest.RestResponse;

public class GetFavoritesTask extends UseCase<GetFavoritesTask.RequestValues, GetFavoritesTask.ResponseValue> {
    private final PhonebookRepository phonebookRepository;

    public GetFavoritesTask(PhonebookRepository phonebookRepository) {
        this.phonebookRepository = phonebookRepository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        RestResponse<Contacts> response = phonebookRepository.favorites(
                requestValues.userRepository.getAccessToken(),
                requestValues.userRepository.getJwt(),
                requestValues.userRepository.getMsisdn()
        );

        // Only a successful response produces a callback; when the call fails nothing is
        // delivered.
        if (response.isSuccessful()) {
            Contacts contacts = response.getResponse();

            getUseCaseCallback().onSuccess(new ResponseValue(contacts));
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private Contacts contacts;

        public ResponseValue(Contacts contacts) {
            this.contacts = contacts;
        }

        /**
         * Reports whether a Contacts object is present, so a successful call with a null body
         * still reads as unsuccessful.
         */
        public boolean isSuccessful() {
            return this.contacts != null;
        }

        public Contacts getContacts() {
            return this.contacts;
        }

    }

    public static final class RequestValues implements UseCase.RequestValues {

        /**
         * Source of the three credentials, which are the only input the favorites lookup needs.
         */
        final UserRepository userRepository;

        public RequestValues(UserRepository userRepository) {
            this.userRepository = userRepository;
        }

    }
}
