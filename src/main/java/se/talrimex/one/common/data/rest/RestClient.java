/*
 * Hands out the two Retrofit service interfaces that the rest layer calls.
 */
package se.talrimex.one.common.data.rest;

public interface RestClient {

    TelenorAPI getTelenorAPI();
    TelenorAPI2 getTelenorAPI2();
}
