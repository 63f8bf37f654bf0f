/*
 * Phonebook lookups over the REST API. search sends its four fields in one call, runs the call
 * through RestResponseHandler, and wraps either the parsed Contacts or the returned error in a
 * RestResponse.
 */
package se.talrimex.one.v2.data.impl;

import retrofit2.Call;

import se.talrimex.one.common.data.PhonebookRepository;
import se.talrimex.one.common.data.model.Contacts;
import se.talrimex.one.common.data.rest.RestClient;
import se.talrimex.one.common.data.rest.RestResponse;
import se.talrimex.one.common.data.rest.RestResponseHandler;
import se.talrimex.one.common.util.JsonUtils;

public class PhonebookRepositoryImpl implements PhonebookRepository {


    private final RestClient restClient;
    private final RestResponseHandler restResponseHandler;


    public PhonebookRepositoryImpl(RestClient restClient) {
        this.restClient = restClient;
        this.restResponseHandler = new RestResponseHandler();
    }


    @Override
    public RestResponse<Contacts> search(String name, String surname, String website, String city) {
        Call<String> call = this.restClient.getTelenorAPI().getPhonebookSearch(name, surname, website, city);
        // A String result is taken as the JSON body. Any other result is cast to
        // RestResponse.Error, so the handler must return one of these two types.
        Object response = this.restResponseHandler.execute(call);
        if (response instanceof String) {
            return RestResponse.success(JsonUtils.contactsFromJson((String) response));
        }

        return RestResponse.error((RestResponse.Error) response);
    }


    @Override
    public RestResponse<Contacts> favorites(String name, String surname, String website) {
        return null;
    }
}
