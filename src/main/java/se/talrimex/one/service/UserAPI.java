/*
 * Builds and runs account requests from intent extras: requesting a password by SMS, setting a new
 * password with an SMS PIN, and reading or setting call waiting. Each static method checks its
 * required extras and returns null, without making any request, when one is missing or empty.
 * Otherwise it returns the Response from executing a JSON-typed Request. Only the call-waiting
 * methods set a username and password on the builder.
 */
package se.talrimex.one.service;

import android.content.Intent;

import java.net.URLEncoder;

import se.talrimex.one.net.Request;
import se.talrimex.one.net.RequestType;
import se.talrimex.one.net.Response;

public class UserAPI {

    /**
     * Only a non-empty query is needed; no credentials are set, and the request type is left at
     * the builder's default.
     */
    static Response sendNewPassword(Intent intent) {
        String query = intent.getStringExtra("INTENT_EXTRA_QUERY");

        Response response = null;

        if (query != null && query.length() > 0) {
            Request.Builder builder = new Request.Builder();
            builder.setPath("password/" + URLEncoder.encode(query.trim()) + "/sms");
            builder.setResponseTypeJson();

            Request request = builder.build();

            response = request.execute();
        }

        return response;
    }

    static Response setNewPassword(Intent intent) {
        String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
        String pinCode = intent.getStringExtra("INTENT_EXTRA_PIN_CODE");
        String password = intent.getStringExtra("INTENT_EXTRA_NEW_PASSWORD");

        Response response = null;


        // All three extras must be non-empty. The username is the only path segment, and no
        // username or password credentials are set on the builder.
        if (username != null && username.length() > 0
                && pinCode != null && pinCode.length() > 0
                && password != null && password.length() > 0) {
            Request.Builder builder = new Request.Builder();
            builder.setPath("password/" + URLEncoder.encode(username.trim()));
            // The params are sent as X headers.
            builder.addHeader("X-smspincode", pinCode);
            builder.addHeader("X-password", password);
            builder.setRequestType(RequestType.PUT);
            builder.setResponseTypeJson();

            Request request = builder.build();

            response = request.execute();
        }


        return response;
    }

    static Response getCallWaitingStatus(Intent intent) {
        Response response = null;

        String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
        String accountName = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
        String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");

        // The account only needs to be non-null, so an empty account yields
        // users/<user>//callwaiting. It goes into the path without URL encoding, unlike the
        // username.
        if (username != null && username.length() > 0
                && accountName != null
                && password != null && password.length() > 0) {
            Request.Builder builder = new Request.Builder();
            builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/" + accountName + "/callwaiting");
            builder.setPassword(password);
            builder.setUsername(username);
            builder.setRequestType(RequestType.GET);
            builder.setResponseTypeJson();

            Request request = builder.build();
            response = request.execute();
        }

        return response;
    }

    public static Response setCallWaitingStatus(Intent intent) {
        Response response = null;

        String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
        String accountName = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
        String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
        // Post data is not checked; a null value is handed to setPostData as it is.
        String postData = intent.getStringExtra("INTENT_EXTRA_POST_DATA");

        if (username != null && username.length() > 0
                && accountName != null
                && password != null && password.length() > 0) {
            Request.Builder builder = new Request.Builder();
            // Same path and checks as getCallWaitingStatus, but sent as a PUT carrying the post
            // data.
            builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/" + accountName + "/callwaiting");
            builder.setPassword(password);
            builder.setUsername(username);
            builder.setRequestType(RequestType.PUT);
            builder.setPostData(postData);
            builder.setResponseTypeJson();

            Request request = builder.build();

            response = request.execute();
        }

        return response;
    }
}
