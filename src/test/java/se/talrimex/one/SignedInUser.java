package se.talrimex.one;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;


/**
 * Calls to the stand-in server made by some other client (another phone of the same or another
 * user), which change its state behind the app's back.
 */
public final class SignedInUser {

    private SignedInUser() {
    }

    /** Claims the user's number on the server, as from another phone of the user. */
    public static void claim() {
        call(AppHost.USER, AppHost.PHONE, "POST", "idmanagement/claim/user/identified",
                "connectId=" + AppHost.USER + "&msisdn=" + AppHost.PHONE + "&birthDate=19800101");
    }

    /** Removes the claim on the server, as from another phone of the user. */
    public static void unclaim() {
        call(AppHost.USER, AppHost.PHONE, "DELETE",
                "idmanagement/userclaim/" + AppHost.USER + "/" + AppHost.PHONE, null);
    }

    /**
     * A request to the stand-in server from another client of the given user; returns the HTTP
     * status.
     */
    public static int call(String connectId, String phone, String method, String path, String form) {
        String payload = "{\"sub\":\"" + connectId + "\",\"phone_number\":\"" + phone + "\"}";
        String token = "e30." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server().getBaseUrl() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("jwt", token);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            c.disconnect();
            return status;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
