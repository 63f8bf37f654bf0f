/*
 * Builds and runs authenticated phonebook HTTP requests from intent extras, one static method per
 * operation. Each method reads the username, account and password extras and returns null, without
 * making a request, when a required extra is missing or empty. Otherwise it builds a path under
 * users/<username>/<account>/phonebook from trimmed, URL-encoded segments and passes the username
 * and password to the builder. It then asks for a JSON response and returns the Response from
 * Request.execute(). The favourite add and remove operations differ only in using PUT versus
 * DELETE.
 */
package se.talrimex.one.service;

import android.content.Intent;

import java.net.URLEncoder;

import se.talrimex.one.net.Request;
import se.talrimex.one.net.RequestType;
import se.talrimex.one.net.Response;

public class PhonebookAPI {

    /**
     * All four of username, account, password and query must be non-empty, or null is returned
     * with no request made; the Range extra is optional.
     */
    public static Response loadContacts(Intent intent) {
        String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
        String accountName = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
        String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
        String query = intent.getStringExtra("INTENT_EXTRA_QUERY");
        String range = intent.getStringExtra("INTENT_EXTRA_RANGE");

        Response response = null;

        if (username != null && username.length() > 0
                && accountName != null && accountName.length() > 0
                && password != null && password.length() > 0
                && query != null && query.length() > 0) {
            Request.Builder builder = new Request.Builder();
            // Trimmed values go into the path, while the builder's credentials below take the
            // extras as given. Only the query segment swaps '+' for '%20'. URLEncoder turns 'Anna
            // Berg' into 'Anna+Berg', which then becomes 'Anna%20Berg'. A literal '+' in the query
            // was already encoded as '%2B', so the swap leaves it alone. The username and account
            // segments keep '+' for spaces.
            builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/" + URLEncoder.encode(accountName.trim()) +
                    "/phonebook/search/" + URLEncoder.encode(query.trim()).replace("+", "%20"));
            builder.setUsername(username);
            builder.setPassword(password);
            builder.setRequestType(RequestType.GET);
            builder.setResponseTypeJson();

            // Only a null range omits the header; an empty string is still sent as a Range header.
            if (range != null)
                builder.addHeader("Range", range);

            Request request = builder.build();

            response = request.execute();
        }

        return response;
    }

    /**
     * Same checks as loadContacts minus the query, and no Range header; the path ends in
     * /phonebook/favorites.
     */
    static Response loadFavourites(Intent intent) {
        String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
        String accountName = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
        String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");

        Response response = null;

        if (username != null && username.length() > 0
                && accountName != null && accountName.length() > 0
                && password != null && password.length() > 0) {
            Request.Builder builder = new Request.Builder();
            builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/" + URLEncoder.encode(accountName.trim()) + "/phonebook/favorites");
            builder.setUsername(username);
            builder.setPassword(password);
            builder.setRequestType(RequestType.GET);
            builder.setResponseTypeJson();

            Request request = builder.build();

            response = request.execute();
        }

        return response;
    }

    public static Response loadUserInfo(Intent intent) {
        String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
        String accountName = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
        String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
        String id = intent.getStringExtra("INTENT_EXTRA_ID");

        Response response = null;

        // The id must be non-null but, unlike in addFavourite, it may be empty; an empty id gives
        // the path users/<user>/<account>/phonebook/.
        if (username != null && username.length() > 0 &&
                accountName != null && accountName.length() > 0 &&
                password != null && password.length() > 0 &&
                id != null) {
            Request.Builder builder = new Request.Builder();
            builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/" + URLEncoder.encode(accountName.trim()) +
                    "/phonebook/" + URLEncoder.encode(id.trim()));
            builder.setUsername(username);
            builder.setPassword(password);
            builder.setRequestType(RequestType.GET);
            builder.setResponseTypeJson();

            Request request = builder.build();

            response = request.execute();
        }

        return response;
    }

    /**
     * Same validation and path as loadUserInfo with /details appended; for example, an id of ' 42
     * ' is trimmed and becomes .../phonebook/42/details.
     */
    static Response loadUserDetails(Intent intent) {
        String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
        String accountName = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
        String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
        String id = intent.getStringExtra("INTENT_EXTRA_ID");

        Response response = null;

        if (username != null && username.length() > 0 &&
                accountName != null && accountName.length() > 0 &&
                password != null && password.length() > 0 &&
                id != null) {
            Request.Builder builder = new Request.Builder();
            builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/" + URLEncoder.encode(accountName.trim()) +
                    "/phonebook/" + URLEncoder.encode(id.trim()) + "/details");
            builder.setUsername(username);
            builder.setPassword(password);
            builder.setRequestType(RequestType.GET);
            builder.setResponseTypeJson();

            Request request = builder.build();

            response = request.execute();
        }

        return response;
    }


    /**
     * Requires a non-empty id and sends a PUT to favorites/<id>. removeFavourite builds the
     * identical path with DELETE, so the HTTP method alone selects add versus remove.
     */
    static Response addFavourite(Intent intent) {
        String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
        String accountName = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
        String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
        String id = intent.getStringExtra("INTENT_EXTRA_ID");

        Response response = null;

        if (username != null && username.length() > 0 &&
                accountName != null && accountName.length() > 0 &&
                password != null && password.length() > 0 &&
                (id != null && id.length() > 0)) {
            Request.Builder builder = new Request.Builder();
            builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/" + URLEncoder.encode(accountName.trim()) +
                    "/phonebook/favorites/" + URLEncoder.encode(id.trim()));
            builder.setUsername(username);
            builder.setPassword(password);
            builder.setRequestType(RequestType.PUT);
            builder.setResponseTypeJson();

            Request request = builder.build();

            response = request.execute();
        }

        return response;
    }

    /**
     * Same validation and path as addFavourite; the only difference is the DELETE request type.
     */
    static Response removeFavourite(Intent intent) {
        String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
        String accountName = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
        String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
        String id = intent.getStringExtra("INTENT_EXTRA_ID");

        Response response = null;

        if (username != null && username.length() > 0 &&
                accountName != null && accountName.length() > 0 &&
                password != null && password.length() > 0 &&
                (id != null && id.length() > 0)) {
            Request.Builder builder = new Request.Builder();
            builder.setPath("users/" + URLEncoder.encode(username.trim()) + "/" + URLEncoder.encode(accountName.trim()) +
                    "/phonebook/favorites/" + URLEncoder.encode(id.trim()));
            builder.setUsername(username);
            builder.setPassword(password);
            builder.setRequestType(RequestType.DELETE);
            builder.setResponseTypeJson();

            Request request = builder.build();

            response = request.execute();
        }

        return response;
    }
}
