/*
 * Declares phonebook lookups that return Contacts wrapped in a RestResponse: a free-text search by
 * query, and a favorites listing that takes no query.
 */
package se.talrimex.one.common.data;

import se.talrimex.one.common.data.model.Contacts;
import se.talrimex.one.common.data.rest.RestResponse;

public interface PhonebookRepository {
    RestResponse<Contacts> search(String apiUser, String contentType, String authorization, String query);

    RestResponse<Contacts> favorites(String apiUser, String contentType, String authorization);
}
