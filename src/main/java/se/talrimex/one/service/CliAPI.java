/*
 * Reads and updates the caller-ID (CLI) setting of one account. Both methods take username,
 * account (MSISDN) and password from intent extras and target users/{username}/{account}/cli.
 * Reading uses GET; writing uses PUT with the posted data as body. Either returns null without a
 * request when a credential is missing.
 */
package se.talrimex.one.service;

import android.content.Intent;

import java.net.URLEncoder;

import se.talrimex.one.net.Request;
import se.talrimex.one.net.RequestType;
import se.talrimex.one.net.Response;

public class CliAPI {

    static Response loadCliSettings(Intent intent) {
        String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
        String msisdn = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
        String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");

        Response response = null;
        // A null or empty username, MSISDN or password skips the request, and the method returns
        // null.
        if (username != null && username.length() > 0 &&
                msisdn != null && msisdn.length() > 0 &&
                password != null && password.length() > 0) {

            Request.Builder rBuilder = new Request.Builder();
            // For user "bob" and MSISDN "4670123" this gives "users/bob/4670123/cli"; values are
            // trimmed and form-encoded only in the path.
            rBuilder.setPath("users/" + URLEncoder.encode(username.trim()) +
                    "/" + URLEncoder.encode(msisdn.trim()) +
                    "/cli");
            rBuilder.setUsername(username);
            rBuilder.setPassword(password);
            rBuilder.setRequestType(RequestType.GET);
            rBuilder.setResponseTypeJson();

            response = rBuilder.build().execute();
        }
        return response;
    }

    /**
     * Unlike loadCliSettings this method is public; otherwise it uses the same guard and the same
     * path.
     */
    public static Response setCliSetting(Intent intent) {
        String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
        String msisdn = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
        String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
        String postData = intent.getStringExtra("INTENT_EXTRA_POST_DATA");

        Response response = null;
        if (username != null && username.length() > 0 &&
                msisdn != null && msisdn.length() > 0 &&
                password != null && password.length() > 0) {

            Request.Builder rBuilder = new Request.Builder();
            rBuilder.setPath("users/" + URLEncoder.encode(username.trim()) +
                    "/" + URLEncoder.encode(msisdn.trim()) +
                    "/cli");
            rBuilder.setUsername(username);
            rBuilder.setPassword(password);
            // The body comes from the post data extra; when that extra is missing, the request is
            // still sent.
            rBuilder.setRequestType(RequestType.PUT);
            rBuilder.setPostData(postData);
            rBuilder.setResponseTypeJson();

            response = rBuilder.build().execute();
        }
        return response;
    }

}
