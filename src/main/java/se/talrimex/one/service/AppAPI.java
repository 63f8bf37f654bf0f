/*
 * Builds service intents and turns them back into HTTP requests for a remote API. Each nested
 * group pairs an intent factory with a response method. The factory sets an action and a
 * descriptive endpoint and stores its inputs as string extras. The response method reads those
 * same extras from the delivered intent and builds a Request through Request.Builder. It then
 * executes the request and returns its Response. The extra key strings must match exactly between
 * factory and reader, or the reader gets null. All factories but the version check target
 * OneService; the version check takes the service class as a parameter.
 */
package se.talrimex.one.service;

import android.content.Context;
import android.content.Intent;

import java.net.URLEncoder;

import se.talrimex.one.OneApplication;
import se.talrimex.one.net.Request;
import se.talrimex.one.net.RequestType;
import se.talrimex.one.net.Response;

public class AppAPI {

    private AppAPI() {}

    public static class Feedback {
        private Feedback() {}

        public static Intent getFeedbackMaintenanceIntent(Context ctx) {
            Intent i = new Intent(ctx, OneService.class);
            i.setAction("ACTION_CHECK_FEEDBACK_MAINTENANCE");
            i.putExtra("INTENT_EXTRA_DESCRIPTIVE_ENDPOINT", "feedback/maintenance/get");
            return i;
        }

        /**
         * The message travels as the request body, while name, company, account and email end up
         * as path segments in getFeedbackResponse.
         */
        public static Intent getFeedbackIntent(Context ctx, String name,
                                               String company, String account, String email, String message) {
            Intent i = new Intent(ctx, OneService.class);
            i.setAction("ACTION_FEEDBACK");
            i.putExtra("INTENT_EXTRA_DESCRIPTIVE_ENDPOINT", "feedback/post");
            i.putExtra("INTENT_EXTRA_NAME", name);
            i.putExtra("INTENT_EXTRA_COMPANY", company);
            i.putExtra("INTENT_EXTRA_ACCOUNT", account);
            i.putExtra("INTENT_EXTRA_EMAIL", email);
            i.putExtra("INTENT_EXTRA_POST_DATA", message);

            return i;
        }


        public static Response getFeedbackMaintenanceResponse(Intent intent) {
            Request.Builder rBuilder = new Request.Builder();
            rBuilder.setPath("feedback/maintenance");
            rBuilder.setResponseTypeJson();

            return rBuilder.build().execute();
        }

        public static Response getFeedbackResponse(Intent intent) {
            String name = intent.getStringExtra("INTENT_EXTRA_NAME");
            String company = intent.getStringExtra("INTENT_EXTRA_COMPANY");
            String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");
            String email = intent.getStringExtra("INTENT_EXTRA_EMAIL");
            String postData = intent.getStringExtra("INTENT_EXTRA_POST_DATA");

            // Every field must be non-null, since trim throws on null. URLEncoder form-encodes
            // spaces as "+", so the replace turns them into %20 for use in a path segment. For
            // example, " Anna Berg " is trimmed, becomes "Anna+Berg", then "Anna%20Berg". A
            // literal "+" in the input is already encoded as %2B, so the replace leaves it alone.
            String codedName = URLEncoder.encode(name.trim()).replace("+", "%20");
            String codedCompany = URLEncoder.encode(company.trim()).replace("+", "%20");
            String codedAcc = URLEncoder.encode(account.trim()).replace("+", "%20");
            String codedEmail = URLEncoder.encode(email.trim()).replace("+", "%20");

            Request.Builder rBuilder = new Request.Builder();
            // Yields e.g. "feedback/Anna%20Berg/Acme/123/a%40b.se"; the four segments keep their
            // order, and an empty field produces an empty segment between slashes.
            rBuilder.setPath("feedback/" + codedName + "/" + codedCompany + "/" + codedAcc + "/" + codedEmail);
            // The free-text message goes in the body, so its length and characters do not affect
            // the path.
            rBuilder.setPostData(postData);
            rBuilder.setRequestType(RequestType.POST);
            rBuilder.setResponseTypeJson();

            return rBuilder.build().execute();
        }
    }

    public static class VersionCheck {
        private VersionCheck() {}

        public static Intent getVersionCheckIntent(Context ctx, Class serviceClass,
                                                   String user, String jan, String platform) {
            Intent i = new Intent(ctx, serviceClass);
            i.setAction("ACTION_VERSION_CHECK");
            i.putExtra("INTENT_EXTRA_DESCRIPTIVE_ENDPOINT", "versioncheck/get");
            i.putExtra("INTENT_EXTRA_API_USER", user);
            i.putExtra("INTENT_EXTRA_VERSION", jan);
            i.putExtra("INTENT_EXTRA_PLATFORM", platform);
            return i;
        }

        public static Response getVersionCheckResponse(Intent intent) {
            String user = intent.getStringExtra("INTENT_EXTRA_API_USER");
            String jan = intent.getStringExtra("INTENT_EXTRA_VERSION");
            String platform = intent.getStringExtra("INTENT_EXTRA_PLATFORM");

            // Unlike the feedback path, spaces here stay form-encoded as "+" because no replace
            // follows the encode.
            user = URLEncoder.encode(user.trim());
            jan = URLEncoder.encode(jan.trim());
            platform = URLEncoder.encode(platform.trim());

            Request.Builder rBuilder = new Request.Builder();
            rBuilder.setPath("versioncheck/" + user + "/" + jan + "/" + platform);
            rBuilder.setResponseTypeJson();

            return rBuilder.build().execute();
        }
    }

    public static class Version {
        private Version() {
        }

        public static Intent versionIntent(Context context, String version) {
            Intent i = new Intent(context, OneService.class);
            i.setAction("ACTION_CHECK_VERSION");
            i.putExtra("INTENT_EXTRA_DESCRIPTIVE_ENDPOINT", "version");
            // The fixed prefix is added here, so "2.1" is stored as "ONE-ANDROID-2.1" and
            // getVersion requests "version/ONE-ANDROID-2.1".
            i.putExtra("INTENT_EXTRA_VERSION", "ONE-ANDROID-" + version);
            return i;
        }

        public static Response getVersion(Intent intent) {
            String version = intent.getStringExtra("INTENT_EXTRA_VERSION");

            Request.Builder rBuilder = new Request.Builder();
            // The value is appended exactly as versionIntent stored it, prefix included.
            rBuilder.setPath("version/" + version);
            rBuilder.setResponseTypeJson();

            return rBuilder.build().execute();
        }
    }

    public static class Users {
        private Users() {
        }

        public static Intent loginIntent(Context context, String username, String password) {
            Intent i = new Intent(context, OneService.class);
            i.setAction("ACTION_LOGIN");
            i.putExtra("INTENT_EXTRA_DESCRIPTIVE_ENDPOINT", "login");
            i.putExtra("INTENT_EXTRA_PASSWORD", password);
            i.putExtra("INTENT_EXTRA_USERNAME", username);
            return i;
        }

        public static Response getLogin(Intent intent) {
            String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
            String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");

            Request.Builder rBuilder = new Request.Builder();

            // The path uses the trimmed, encoded username, but setUsername below receives the raw
            // extra for the credentials.
            rBuilder.setPath("users/" + URLEncoder.encode(username.trim()));
            rBuilder.setPassword(password);
            rBuilder.setUsername(username);
            rBuilder.setResponseTypeJson();

            return rBuilder.build().execute();
        }

        public static Intent calllogIntent(Context context, OneApplication app) {
            Intent i = new Intent(context, OneService.class);
            i.setAction("ACTION_GET_CALL_LOG");
            i.putExtra("INTENT_EXTRA_DESCRIPTIVE_ENDPOINT", "calllog/get");
            // Credentials and MSISDN are copied from the application when the intent is built, so
            // later changes in the app do not reach an intent already queued.
            i.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
            i.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
            i.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
            return i;
        }

        public static Response getCallLog(Intent intent) {
            String password = intent.getStringExtra("INTENT_EXTRA_PASSWORD");
            String username = intent.getStringExtra("INTENT_EXTRA_USERNAME");
            String account = intent.getStringExtra("INTENT_EXTRA_ACCOUNT");

            Request.Builder rBuilder = new Request.Builder();

            // Path has the form users/{username}/{account}/calllog; both username and account must
            // be non-null or trim throws.
            rBuilder.setPath("users/" + URLEncoder.encode(username.trim()) + "/" + URLEncoder.encode(account.trim()) + "/calllog");
            rBuilder.setPassword(password);
            rBuilder.setUsername(username);
            rBuilder.setResponseTypeJson();

            return rBuilder.build().execute();
        }
    }
}
