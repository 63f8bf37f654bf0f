/*
 * Stand-in REST API server (for running the app against this machine): in-call services for one
 * number - its active calls (start, end, hold, resume, blind and consultative transfer) and its
 * conference (start, add a call, mute and unmute a participant, end). Only one call is Active at a
 * time; starting or resuming a call holds the others. Ending an unknown call is error 509, a
 * consultative transfer that cannot be made error 400.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each number's calls as JSON objects in the calls array of its entry and changes them in
 * place, so replies are rendered from that state. handle routes by path length and the segment
 * after the number, and conference handles the conference paths. After a call leaves,
 * settleConference turns a lone remaining conference call back into an ordinary one. No telephony
 * happens: placing, transferring or ending a call only edits this list, and only a new outgoing
 * call is logged through server.line.
 */
final class Calls {

    private final OneApiServer server;

    Calls(OneApiServer server) {
        this.server = server;
    }

    ApiReply handle(ApiRequest r, String msisdn, JsonObject one) {
        int n = r.size();
        String a = r.seg(4);
        if (n == 4) {
            OneApiServer.requireMethod(r, "GET");
            return ApiReply.ok(renderCalls(one));
        }
        if ("conference".equals(a)) {
            return conference(r, one);
        }
        if (n == 5) {
            OneApiServer.requireMethod(r, "POST", "DELETE");
            if (r.method.equals("POST")) {
                String number = Json.msisdn(a);
                if (number.isEmpty()) {
                    throw ApiError.badRequest("A number to call is required");
                }
                holdActive(one);
                String id = "c" + server.next("call");
                calls(one).add(Json.object(
                        "id", id, "msisdn", number, "state", "Active", "startMs", Json.now(),
                        "conferenceCall", false, "muted", false));
                server.line.log(one, "OUTGOING", number);
                return ApiReply.ok(renderCalls(one));
            }
            JsonObject call = Json.find(calls(one), "id", a);
            if (call == null) {
                throw ApiError.of(404, "509", "No call with id '" + a + "'");
            }
            calls(one).remove(call);
            settleConference(one);
            return ApiReply.ok(renderCalls(one));
        }
        if (n == 6 && "hold".equals(a)) {
            OneApiServer.requireMethod(r, "PUT", "DELETE");
            JsonObject call = requireCall(one, r.seg(5));
            if (r.method.equals("PUT")) {
                setState(one, call, "Held");
            } else {
                holdActive(one);
                setState(one, call, "Active");
            }
            return ApiReply.ok(renderCalls(one));
        }
        if (n == 8 && "transfer".equals(a)) {
            OneApiServer.requireMethod(r, "PUT");
            if ("blind".equals(r.seg(5))) {
                JsonObject call = requireCall(one, r.seg(6));
                if (Json.msisdn(r.seg(7)).isEmpty()) {
                    throw ApiError.badRequest("A number to transfer to is required");
                }
                // A blind transfer only drops the call from the list; the target number is checked
                // to be non-empty but is not stored anywhere.
                calls(one).remove(call);
                settleConference(one);
                return ApiReply.ok(renderCalls(one));
            }
            if ("consultative".equals(r.seg(5))) {
                JsonObject first = Json.find(calls(one), "id", r.seg(6));
                JsonObject second = Json.find(calls(one), "id", r.seg(7));
                if (first == null || second == null || first == second) {
                    throw ApiError.of(400, "400", "A consultative transfer needs two different calls");
                }
                // Both legs of a consultative transfer are simply removed; no new call joins them.
                calls(one).remove(first);
                calls(one).remove(second);
                settleConference(one);
                return ApiReply.ok(renderCalls(one));
            }
        }
        throw ApiError.notFound("Unknown resource");
    }

    private ApiReply conference(ApiRequest r, JsonObject one) {
        int n = r.size();
        if (n == 5) {
            OneApiServer.requireMethod(r, "GET", "POST", "DELETE");
            if (r.method.equals("POST")) {
                List<JsonObject> chosen = new ArrayList<>();
                for (JsonElement e : Json.arr(r.jsonOrEmpty(), "calls")) {
                    JsonObject call = e.isJsonObject() ? Json.find(calls(one), "id", Json.str(e.getAsJsonObject(), "id")) : null;
                    if (call != null && !chosen.contains(call)) {
                        chosen.add(call);
                    }
                }
                if (chosen.isEmpty()) {
                    for (JsonElement e : calls(one)) {
                        chosen.add(e.getAsJsonObject());
                    }
                }
                if (chosen.size() < 2) {
                    throw ApiError.of(400, "400", "A conference needs at least two calls");
                }
                for (JsonObject call : chosen) {
                    join(call);
                }
            } else if (r.method.equals("DELETE")) {
                if (conferenceCalls(one).isEmpty()) {
                    throw ApiError.notFound("There is no conference");
                }
                for (JsonObject call : conferenceCalls(one)) {
                    calls(one).remove(call);
                }
                return ApiReply.ok(Json.object("state", "Released", "calls", new JsonArray()));
            }
            return ApiReply.ok(renderConference(one));
        }
        if (n == 6) {
            OneApiServer.requireMethod(r, "PUT");
            JsonObject call = requireCall(one, r.seg(5));
            join(call);
            if (conferenceCalls(one).size() < 2) {
                for (JsonElement e : calls(one)) {
                    join(e.getAsJsonObject());
                }
            }
            if (conferenceCalls(one).size() < 2) {
                call.addProperty("conferenceCall", false);
                throw ApiError.of(400, "400", "A conference needs at least two calls");
            }
            return ApiReply.ok(renderConference(one));
        }
        if (n == 7 && "mute".equals(r.seg(6))) {
            OneApiServer.requireMethod(r, "PUT", "DELETE");
            JsonObject call = requireCall(one, r.seg(5));
            if (!Json.bool(call, "conferenceCall", false)) {
                throw ApiError.notFound("The call " + r.seg(5) + " is not in the conference");
            }
            call.addProperty("muted", r.method.equals("PUT"));
            return ApiReply.ok(renderConference(one));
        }
        throw ApiError.notFound("Unknown resource");
    }

    private static void join(JsonObject call) {
        call.addProperty("conferenceCall", true);
        call.addProperty("state", "Active");
        if (!call.has("muted")) {
            call.addProperty("muted", false);
        }
    }

    /** A conference of one is no conference: its last call becomes an ordinary call again. */
    private static void settleConference(JsonObject one) {
        List<JsonObject> conf = conferenceCalls(one);
        if (conf.size() == 1) {
            conf.get(0).addProperty("conferenceCall", false);
            conf.get(0).addProperty("muted", false);
        }
    }

    private static void holdActive(JsonObject one) {
        for (JsonElement e : calls(one)) {
            JsonObject c = e.getAsJsonObject();
            if ("Active".equals(Json.str(c, "state"))) {
                c.addProperty("state", "Held");
            }
        }
    }

    /** Holding or resuming a conference participant holds or resumes the whole conference. */
    private static void setState(JsonObject one, JsonObject call, String state) {
        if (Json.bool(call, "conferenceCall", false)) {
            for (JsonObject c : conferenceCalls(one)) {
                c.addProperty("state", state);
            }
        } else {
            call.addProperty("state", state);
        }
    }

    private static JsonArray calls(JsonObject one) {
        return Json.arr(one, "calls");
    }

    private static JsonObject requireCall(JsonObject one, String id) {
        JsonObject call = Json.find(calls(one), "id", id);
        if (call == null) {
            throw ApiError.notFound("No call with id '" + id + "'");
        }
        return call;
    }

    private static List<JsonObject> conferenceCalls(JsonObject one) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : calls(one)) {
            if (Json.bool(e.getAsJsonObject(), "conferenceCall", false)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    JsonObject renderCalls(JsonObject one) {
        JsonArray out = new JsonArray();
        for (JsonElement e : calls(one)) {
            out.add(render(e.getAsJsonObject()));
        }
        return Json.object("calls", out);
    }

    /** state Active (or Held when every participant is held), null when there is no conference. */
    JsonObject renderConference(JsonObject one) {
        List<JsonObject> conf = conferenceCalls(one);
        JsonArray out = new JsonArray();
        boolean allHeld = !conf.isEmpty();
        for (JsonObject c : conf) {
            out.add(render(c));
            allHeld &= "Held".equals(Json.str(c, "state"));
        }
        String state = conf.isEmpty() ? null : allHeld ? "Held" : "Active";
        return Json.object("state", state, "calls", out);
    }

    private static JsonObject render(JsonObject c) {
        return Json.object(
                "id", Json.str(c, "id"),
                "msisdn", Json.str(c, "msisdn"),
                "state", Json.str(c, "state"),
                "startTime", Json.iso(Json.lng(c, "startMs", Json.now())),
                "conferenceCall", Json.bool(c, "conferenceCall", false),
                "muted", Json.bool(c, "muted", false));
    }
}
