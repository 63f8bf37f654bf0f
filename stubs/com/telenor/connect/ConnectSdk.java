/*
 * A plain stand-in for the Connect sign-in SDK, so the app runs under Robolectric. It plays both
 * the SDK and the sign-in server:
 * - The login button calls authorize(activity): the user that the system property connect.user
 *   names is signed in at the "server" (claims from connect.phone, connect.email, connect.amr
 *   (default OTP, comma separated), connect.phoneVerified (default true), connect.tdAu (default the
 *   phone number)), and the hosting activity is started again with a redirect intent
 *   (ACTION_VIEW, data <package>://oauth2callback?code=..&state=..). With connect.user unset the
 *   redirect carries error=access_denied instead.
 * - handleRedirectUriCallIfPresent exchanges the code for tokens and calls back onSuccess, or
 *   onError for an error redirect or an unknown code.
 * - Tokens: an ID token that is an unsigned JWT (iss, sub, aud (the package name), iat, exp,
 *   phone_number, phone_number_verified, td_au, amr, email) and a JWT-shaped access token (sub,
 *   iat, exp, jti). They live for an hour (TOKEN_LIFETIME_SECONDS); new ones keep the user claims
 *   of the ID token.
 * - The signed-in state is kept in memory and in the SharedPreferences "com.telenor.connect.STAND_IN"
 *   of the context given to sdkInitialize (keys access_token, id_token, expiration_time in ms);
 *   sdkInitialize reloads it from there (and drops a login in progress),
 *   so it survives an app restart; logout forgets it. Tests read it through getAccessToken,
 *   getIdToken and getAccessTokenExpirationTime.
 * Callbacks are posted to the main looper, never called from inside the method.
 */
package com.telenor.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telenor.connect.id.AccessTokenCallback;
import com.telenor.connect.id.IdToken;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ConnectSdk {

    private static final String PREFERENCES_NAME = "com.telenor.connect.STAND_IN";
    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_ID_TOKEN = "id_token";
    private static final String KEY_EXPIRATION_TIME = "expiration_time";

    private static final String ISSUER = "http://localhost/connect-stand-in/oauth";
    private static final String REDIRECT_HOST = "oauth2callback";

    private static Context context;
    private static Handler mainHandler;

    private static String accessToken;
    private static String idToken;
    private static long expirationTime;

    /** The state of the login that was started last; a redirect must carry it. */
    private static String pendingState;
    /** Authorization codes handed out and not yet exchanged, with the claims of their user. */
    private static final Map<String, JsonObject> pendingCodes = new HashMap<>();

    private ConnectSdk() {
    }

    /**
     * The second argument (a choice of environment) has no meaning here.
     */
    public static synchronized void sdkInitialize(Context context, boolean useStaging) {
        ConnectSdk.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        pendingState = null;
        pendingCodes.clear();
        SharedPreferences preferences = getPreferences();
        accessToken = preferences.getString(KEY_ACCESS_TOKEN, null);
        idToken = preferences.getString(KEY_ID_TOKEN, null);
        expirationTime = preferences.getLong(KEY_EXPIRATION_TIME, 0);
        if (accessToken == null || idToken == null) {
            forget();
        }
    }

    public static synchronized boolean isInitialized() {
        return context != null;
    }

    public static synchronized String getAccessToken() {
        return accessToken;
    }

    /**
     * Null when no user is signed in.
     */
    public static synchronized IdToken getIdToken() {
        return idToken != null ? new IdToken(idToken) : null;
    }

    /**
     * Null when no user is signed in.
     */
    public static synchronized Date getAccessTokenExpirationTime() {
        return accessToken != null ? new Date(expirationTime) : null;
    }

    /**
     * Signed in and not expired: success with the access token; signed in but expired: new tokens,
     * then success; nobody signed in: noSignedInUser.
     */
    public static synchronized void getValidAccessToken(final AccessTokenCallback callback) {
        checkInitialized();
        if (accessToken == null) {
            postNoSignedInUser(callback);
        } else if (System.currentTimeMillis() < expirationTime) {
            postSuccess(callback, accessToken);
        } else {
            refreshAndReport(callback);
        }
    }

    /**
     * Signed in: new tokens, then success; nobody signed in: noSignedInUser.
     */
    public static synchronized void updateTokens(final AccessTokenCallback callback) {
        checkInitialized();
        if (accessToken == null) {
            postNoSignedInUser(callback);
        } else {
            refreshAndReport(callback);
        }
    }

    public static synchronized void logout() {
        forget();
    }

    /**
     * Called by ConnectLoginButton: signs in at the stand-in server the user that connect.user
     * names and starts the hosting activity again with the redirect intent.
     */
    public static synchronized void authorize(Activity activity) {
        checkInitialized();
        String state = UUID.randomUUID().toString();
        pendingState = state;

        Uri.Builder redirect = new Uri.Builder()
                .scheme(getRedirectScheme())
                .authority(REDIRECT_HOST);
        String user = System.getProperty("connect.user");
        if (user != null && !user.trim().isEmpty()) {
            String code = UUID.randomUUID().toString();
            pendingCodes.put(code, readUserClaims(user.trim()));
            redirect.appendQueryParameter("code", code);
        } else {
            redirect.appendQueryParameter("error", "access_denied");
            redirect.appendQueryParameter("error_description", "No user to sign in (connect.user is not set)");
        }
        redirect.appendQueryParameter("state", state);

        Intent intent = new Intent(Intent.ACTION_VIEW, redirect.build(), activity, activity.getClass());
        activity.startActivity(intent);
    }

    /**
     * True when the intent is the redirect of the login that was started last.
     */
    public static synchronized boolean hasValidRedirectUrlCall(Intent intent) {
        if (context == null || intent == null || intent.getData() == null || pendingState == null) {
            return false;
        }
        Uri data = intent.getData();
        if (!getRedirectScheme().equals(data.getScheme()) || !REDIRECT_HOST.equals(data.getAuthority())) {
            return false;
        }
        if (!pendingState.equals(data.getQueryParameter("state"))) {
            return false;
        }
        return data.getQueryParameter("code") != null || data.getQueryParameter("error") != null;
    }

    /**
     * Does nothing unless the intent is a valid redirect (see hasValidRedirectUrlCall). A redirect
     * is handled once.
     */
    public static synchronized void handleRedirectUriCallIfPresent(Intent intent, final ConnectCallback callback) {
        if (!hasValidRedirectUrlCall(intent)) {
            return;
        }
        pendingState = null;
        Uri data = intent.getData();
        String error = data.getQueryParameter("error");
        if (error != null) {
            postError(callback, error, data.getQueryParameter("error_description"));
            return;
        }
        JsonObject user = pendingCodes.remove(data.getQueryParameter("code"));
        if (user == null) {
            postError(callback, "invalid_grant", "Unknown or used authorization code");
            return;
        }
        issueTokens(user);
        final String newAccessToken = accessToken;
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(newAccessToken);
            }
        });
    }

    private static void checkInitialized() {
        if (context == null) {
            throw new IllegalStateException("ConnectSdk.sdkInitialize has not been called");
        }
    }

    private static String getRedirectScheme() {
        return context.getPackageName().toLowerCase();
    }

    private static SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static JsonObject readUserClaims(String user) {
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", user);
        String phone = System.getProperty("connect.phone");
        if (phone != null && !phone.isEmpty()) {
            claims.addProperty("phone_number", phone);
            claims.addProperty("phone_number_verified",
                    Boolean.parseBoolean(System.getProperty("connect.phoneVerified", "true")));
            claims.addProperty("td_au", System.getProperty("connect.tdAu", phone));
        }
        JsonArray amr = new JsonArray();
        for (String method : System.getProperty("connect.amr", "OTP").split("[,\\s]+")) {
            if (!method.isEmpty()) {
                amr.add(method);
            }
        }
        claims.add("amr", amr);
        String email = System.getProperty("connect.email");
        if (email != null && !email.isEmpty()) {
            claims.addProperty("email", email);
        }
        return claims;
    }

    /**
     * Issues and stores new tokens for the user with the given claims (sub first).
     */
    private static void issueTokens(JsonObject user) {
        long now = System.currentTimeMillis() / 1000;
        long exp = now + TOKEN_LIFETIME_SECONDS;
        String sub = user.get("sub").getAsString();

        JsonObject id = new JsonObject();
        id.addProperty("iss", ISSUER);
        id.addProperty("sub", sub);
        id.addProperty("aud", context.getPackageName());
        id.addProperty("iat", now);
        id.addProperty("exp", exp);
        for (Map.Entry<String, JsonElement> claim : user.entrySet()) {
            if (!id.has(claim.getKey())) {
                id.add(claim.getKey(), claim.getValue());
            }
        }

        JsonObject access = new JsonObject();
        access.addProperty("sub", sub);
        access.addProperty("iat", now);
        access.addProperty("exp", exp);
        access.addProperty("jti", UUID.randomUUID().toString());

        accessToken = makeJwt(access);
        idToken = makeJwt(id);
        expirationTime = exp * 1000;
        getPreferences().edit()
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_ID_TOKEN, idToken)
                .putLong(KEY_EXPIRATION_TIME, expirationTime)
                .apply();
    }

    /**
     * New tokens that keep the user claims of the current ID token.
     */
    private static void refreshAndReport(final AccessTokenCallback callback) {
        byte[] payload = Base64.decode(idToken.split("\\.", -1)[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        JsonObject user = new JsonObject();
        for (Map.Entry<String, JsonElement> claim : JsonParser.parseString(new String(payload, StandardCharsets.UTF_8))
                .getAsJsonObject().entrySet()) {
            String name = claim.getKey();
            if (!name.equals("iss") && !name.equals("aud") && !name.equals("iat") && !name.equals("exp")) {
                user.add(name, claim.getValue());
            }
        }
        issueTokens(user);
        postSuccess(callback, accessToken);
    }

    private static void forget() {
        accessToken = null;
        idToken = null;
        expirationTime = 0;
        if (context != null) {
            getPreferences().edit()
                    .remove(KEY_ACCESS_TOKEN)
                    .remove(KEY_ID_TOKEN)
                    .remove(KEY_EXPIRATION_TIME)
                    .apply();
        }
    }

    private static void postSuccess(final AccessTokenCallback callback, final String token) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.success(token);
            }
        });
    }

    private static void postNoSignedInUser(final AccessTokenCallback callback) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.noSignedInUser();
            }
        });
    }

    private static void postError(final ConnectCallback callback, String error, String description) {
        final Map<String, String> errorData = new HashMap<>();
        errorData.put("error", error);
        errorData.put("error_description", description);
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(errorData);
            }
        });
    }

    /**
     * An unsigned JWT: header.payload. with an empty signature.
     */
    private static String makeJwt(JsonObject payload) {
        String header = base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        return header + "." + base64Url(payload.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private static String base64Url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
