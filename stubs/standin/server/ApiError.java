/*
 * Stand-in REST API server (for running the app against this machine): a refusal that becomes an
 * error answer - the API's envelope {"error":[{"errorCode","errorDescription","guiMessage"}]}, or
 * for a Connect ID claim refusal the flat {"errorCode":int,"description","timestamp"} body that
 * the app reads as a ConnectIdError.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    final int status;
    final String code;
    final boolean connectId;

    private ApiError(int status, String code, String description, boolean connectId) {
        super(description);
        this.status = status;
        this.code = code;
        this.connectId = connectId;
    }

    /** An error envelope with the HTTP status and the API error code. */
    static ApiError of(int status, String code, String description) {
        return new ApiError(status, code, description, false);
    }

    static ApiError badRequest(String description) {
        return of(400, "400", description);
    }

    static ApiError notFound(String description) {
        return of(404, "404", description);
    }

    /** A Connect ID refusal, read by the app through ConnectIdErrorResponse. */
    static ApiError connectId(int status, int code, String description) {
        return new ApiError(status, String.valueOf(code), description, true);
    }

    JsonObject body() {
        if (connectId) {
            JsonObject o = new JsonObject();
            o.addProperty("errorCode", Integer.parseInt(code));
            o.addProperty("description", getMessage());
            o.addProperty("timestamp", Json.now());
            return o;
        }
        JsonObject e = new JsonObject();
        e.addProperty("errorCode", code);
        e.addProperty("errorDescription", getMessage());
        e.addProperty("guiMessage", getMessage());
        JsonArray list = new JsonArray();
        list.add(e);
        JsonObject o = new JsonObject();
        o.add("error", list);
        return o;
    }
}
