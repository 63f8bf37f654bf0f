/*
 * Stand-in REST API server (for running the app against this machine): one request as the server's
 * parts see it - method, decoded path segments below /c/, headers, the (un-gzipped) body, and the
 * caller read from the jwt / token headers.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ApiRequest {

    final String method;
    /** Path segments after /c/, percent-decoded; a trailing slash gives a trailing "". */
    final List<String> path;
    final Headers headers;
    final byte[] body;

    /** connectId (sub) of the caller, or null when no readable token came with the request. */
    final String caller;
    final String callerPhone;
    final String callerEmail;

    ApiRequest(String method, List<String> path, Headers headers, byte[] body,
               String caller, String callerPhone, String callerEmail) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.body = body;
        this.caller = caller;
        this.callerPhone = callerPhone;
        this.callerEmail = callerEmail;
    }

    String header(String name) {
        return headers.getFirst(name);
    }

    int size() {
        return path.size();
    }

    /** Segment i, or null past the end. */
    String seg(int i) {
        return i < path.size() ? path.get(i) : null;
    }

    String text() {
        return body == null ? "" : new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; bad or missing JSON is answered with a 400. */
    JsonObject json() {
        String t = text().trim();
        if (t.isEmpty()) {
            throw ApiError.badRequest("A JSON body is required");
        }
        try {
            JsonElement e = JsonParser.parseString(t);
            if (!e.isJsonObject()) {
                throw ApiError.badRequest("The body must be a JSON object");
            }
            return e.getAsJsonObject();
        } catch (JsonSyntaxException | IllegalStateException e) {
            throw ApiError.badRequest("The body is not valid JSON");
        }
    }

    /** The body as a JSON object, or an empty object when there is none or it is unreadable. */
    JsonObject jsonOrEmpty() {
        try {
            JsonElement e = JsonParser.parseString(text().trim());
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** The url-encoded form fields of the body (Retrofit @FormUrlEncoded). */
    Map<String, String> form() {
        Map<String, String> fields = new LinkedHashMap<>();
        String t = text();
        if (t.isEmpty()) {
            return fields;
        }
        for (String pair : t.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return fields;
    }

    @Override
    public String toString() {
        return method + " /c/" + String.join("/", path);
    }
}
