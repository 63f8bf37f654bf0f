/*
 * Abstract GroupnumberRepository base that only keeps the RestClient given at construction and
 * defines no methods of its own.
 */
package se.talrimex.one.v2.data.impl;

import se.talrimex.one.common.data.GroupnumberRepository;
import se.talrimex.one.common.data.rest.RestClient;

public abstract class GroupnumberRepositoryImpl implements GroupnumberRepository {

    private final RestClient restClient;


    public GroupnumberRepositoryImpl(RestClient restClient) {
        this.restClient = restClient;
    }
}
