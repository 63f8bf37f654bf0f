/*
 * Stand-in REST API server (for running the app against this machine): a successful answer - the
 * HTTP status, the JSON body and any extra headers, whose names are sent with exactly this case
 * (the app looks up Content-Range case-sensitively).
 */
package standin.server;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;

final class ApiReply {

    final int status;
    final JsonElement body;
    final Map<String, String> headers = new LinkedHashMap<>();

    ApiReply(int status, JsonElement body) {
        this.status = status;
        this.body = body;
    }

    static ApiReply ok(JsonElement body) {
        return new ApiReply(200, body);
    }

    ApiReply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
