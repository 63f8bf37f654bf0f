/*
 * Lists the four HTTP methods that Request's constructor turns into Apache requests.
 */
package se.talrimex.one.net;

public enum RequestType {
    PUT, GET, DELETE, POST
}
