/*
 * Gives access to the other repositories; the user repository is delivered asynchronously through
 * a ResultCallback, and a separate call invalidates it.
 */
package se.talrimex.one.common.data;

import se.talrimex.one.common.ResultCallback;

public interface WearRepository {
    PhonebookRepository getPhonebookRepository();

    DiversionRepository getDiversionRepository();

    OneRepository getOneRepository();

    ResponseRepository getResponseRepository();

    void getUserRepository(ResultCallback<UserRepository> callback);

    void invalidateUserRepository(ResultCallback<UserRepository> callback);
}
