/*
 * Searches the phonebook for a query string on behalf of the signed-in user and hands the matching
 * contacts to the use case callback. executeUseCase reads the authorization, username and MSISDN
 * from the request's UserRepository. It passes them with the query to PhonebookRepository.search
 * and wraps the returned Contacts in a ResponseValue.
 */
package se.talrimex.one.common.numberpresentation.domain.usecase;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.data.PhonebookRepository;
import se.talrimex.one.common.data.UserRepository;
import se.talrimex.one.common.data.model.Contacts;
import se.talrimex.one.common.data.rest.RestResponse;

public class PhoneNumberLookupTask extends UseCase<PhoneNumberLookupTask.RequestValues, PhoneNumberLookupTask.ResponseValue> {
    private final PhonebookRepository phonebookRepository;

    public PhoneNumberLookupTask(PhonebookRepository phonebookRepository) {
        this.phonebookRepository = phonebookRepository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        RestResponse<Contacts> response = phonebookRepository.search(
                requestValues.userRepository.getAuthorization(),
                requestValues.userRepository.getUsername(),
                requestValues.userRepository.getMsisdn(),
                requestValues.query
        );

        // The callback is reached only when the REST response is successful; otherwise
        // executeUseCase returns without calling it.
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
         * True whenever a non-null Contacts was supplied, so a successful REST response whose body
         * is null still yields false.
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
         * Package-private so executeUseCase can read the credentials directly; the getters are
         * called each time the task executes.
         */
        final UserRepository userRepository;
        private final String query;

        public RequestValues(UserRepository userRepository, String query) {
            this.userRepository = userRepository;
            this.query = query;
        }

    }
}
