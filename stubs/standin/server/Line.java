/*
 * Stand-in REST API server (for running the app against this machine): one number's own line -
 * GET/PUT one, the diversions (GET, POST absolute or relative, PUT and DELETE by id, DELETE the
 * active ones, PUT presets/{id} to activate a preset), caller ID (cli), call forwarding
 * (callforward/ims), the call log and call waiting. Diversions are stored with epoch times and
 * shown as ISO-8601; one is active while now lies between its start and end, and every diversion
 * carries an end (the year 9999 sentinel when it has none).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Line {

    private static final List<String> CF_TYPES = Arrays.asList("UNCONDITIONAL", "BUSY", "NO_ANSWER");
    private static final List<String> CF_MODES = Arrays.asList("INACTIVE", "EUROVOICE", "MSISDN");

    private final OneApiServer server;

    Line(OneApiServer server) {
        this.server = server;
    }

    ApiReply handle(ApiRequest r, String msisdn, JsonObject one) {
        String area = r.seg(3);
        int n = r.size();
        switch (area) {
            case "one":
                if (n != 4) {
                    break;
                }
                OneApiServer.requireMethod(r, "GET", "PUT");
                if (r.method.equals("PUT")) {
                    putOne(one, r.json());
                }
                return ApiReply.ok(renderOne(msisdn, one));
            case "diversion":
                return diversion(r, one);
            case "cli":
                if (n != 4) {
                    break;
                }
                OneApiServer.requireMethod(r, "GET", "PUT");
                if (r.method.equals("PUT")) {
                    setCli(one, Json.str(r.json(), "key"));
                }
                return ApiReply.ok(Json.object("settings", Json.arr(Json.obj(one, "extendedCLI"), "settings").deepCopy()));
            case "callforward":
                if (n != 5 || !"ims".equals(r.seg(4))) {
                    break;
                }
                OneApiServer.requireMethod(r, "GET", "PUT");
                if (r.method.equals("PUT")) {
                    JsonObject body = r.json();
                    JsonObject part = body.has("callforward") ? Json.obj(body, "callforward") : body;
                    mergeCallForward(one, part);
                }
                return ApiReply.ok(Json.obj(one, "callforward").deepCopy());
            case "calllog":
                if (n != 4) {
                    break;
                }
                OneApiServer.requireMethod(r, "GET");
                return ApiReply.ok(renderCallLog(one));
            case "callwaiting":
                if (n != 4) {
                    break;
                }
                OneApiServer.requireMethod(r, "GET", "PUT");
                if (r.method.equals("PUT")) {
                    JsonObject body = r.json();
                    if (!body.has("active")) {
                        throw ApiError.badRequest("active is required");
                    }
                    one.addProperty("callWaiting", Json.bool(body, "active", false));
                }
                return ApiReply.ok(Json.object("active", Json.bool(one, "callWaiting", true)));
            default:
                break;
        }
        throw ApiError.notFound("Unknown resource");
    }

    // ------------------------------------------------------------------ one

    JsonObject renderOne(String msisdn, JsonObject one) {
        prune(one);
        JsonObject contact = null;
        String contactId = Json.str(one, "contactId");
        if (contactId != null) {
            JsonObject c = server.phoneBook.contact(contactId);
            if (c != null) {
                contact = server.phoneBook.render(c, false);
            }
        }
        JsonObject model = renderDiversionModel(one);
        return Json.object(
                "isAllowed", Json.bool(one, "isAllowed", true),
                "lineStatus", lineStatus(one),
                "contact", contact,
                "availableAt", model.get("availableAt"),
                "diversions", model.get("diversions"),
                "presets", model.get("presets"),
                "reasons", model.get("reasons"),
                "destinations", model.get("destinations"),
                "durations", model.get("durations"),
                "extendedCLI", Json.obj(one, "extendedCLI").deepCopy(),
                "callforward", Json.obj(one, "callforward").deepCopy(),
                "messages", Json.object("newVoiceMail", Json.integer(one, "newVoiceMail", 0)),
                "services", Json.arr(one, "services").deepCopy());
    }

    /** BUSY while the number has calls, else the stored status. */
    String lineStatus(JsonObject one) {
        if (Json.arr(one, "calls").size() > 0) {
            return "BUSY";
        }
        String s = Json.str(one, "lineStatus");
        return s == null ? "IDLE" : s;
    }

    /** PUT one takes a partial One: callforward, extendedCLI (the active key) and lineStatus. */
    private void putOne(JsonObject one, JsonObject body) {
        JsonObject cf = Json.objOrNull(body, "callforward");
        if (cf != null) {
            mergeCallForward(one, cf);
        }
        JsonObject cli = Json.objOrNull(body, "extendedCLI");
        if (cli != null) {
            for (JsonElement s : Json.arr(cli, "settings")) {
                if (s.isJsonObject() && Json.bool(s.getAsJsonObject(), "active", false)) {
                    setCli(one, Json.str(s.getAsJsonObject(), "key"));
                }
            }
        }
        if (body.has("lineStatus")) {
            one.addProperty("lineStatus", Json.str(body, "lineStatus"));
        }
    }

    // ------------------------------------------------------------------ diversions

    private ApiReply diversion(ApiRequest r, JsonObject one) {
        int n = r.size();
        if (n == 4) {
            OneApiServer.requireMethod(r, "GET", "POST", "DELETE");
            if (r.method.equals("POST")) {
                createDiversion(one, r.json());
            } else if (r.method.equals("DELETE")) {
                JsonArray diversions = Json.arr(one, "diversions");
                long now = Json.now();
                for (int i = diversions.size() - 1; i >= 0; i--) {
                    if (isActive(diversions.get(i).getAsJsonObject(), now)) {
                        diversions.remove(i);
                    }
                }
            }
            return ApiReply.ok(renderDiversionModel(one));
        }
        if (n == 5) {
            OneApiServer.requireMethod(r, "PUT", "DELETE");
            JsonObject d = Json.find(Json.arr(one, "diversions"), "id", r.seg(4));
            if (d == null) {
                throw ApiError.notFound("Unknown diversion " + r.seg(4));
            }
            if (r.method.equals("PUT")) {
                updateDiversion(one, d, r.json());
            } else {
                Json.arr(one, "diversions").remove(d);
            }
            return ApiReply.ok(renderDiversionModel(one));
        }
        if (n == 6 && "presets".equals(r.seg(4))) {
            OneApiServer.requireMethod(r, "PUT");
            activatePreset(one, r.seg(5));
            return ApiReply.ok(renderDiversionModel(one));
        }
        throw ApiError.notFound("Unknown resource");
    }

    private void createDiversion(JsonObject one, JsonObject b) {
        int reasonId = reasonId(one, b, null);
        String destinationId = destinationId(one, b, null);
        long start = b.has("start") && !b.get("start").isJsonNull() ? time(b, "start") : Json.nowMinute();
        long end = end(one, b, start);
        JsonObject d = Json.object(
                "id", server.next("diversion"),
                "startMs", start,
                "endMs", end,
                "reasonId", reasonId,
                "destinationId", destinationId,
                "message", message(b),
                "presetId", null);
        Json.arr(one, "diversions").add(d);
    }

    /** The body replaces the diversion; a missing end means "no end" (the indefinite box). */
    private void updateDiversion(JsonObject one, JsonObject d, JsonObject b) {
        int reasonId = reasonId(one, b, Json.integer(d, "reasonId", 0));
        String destinationId = destinationId(one, b, Json.str(d, "destinationId"));
        long start = b.has("start") && !b.get("start").isJsonNull() ? time(b, "start") : Json.lng(d, "startMs", Json.nowMinute());
        long end = end(one, b, start);
        d.addProperty("reasonId", reasonId);
        d.addProperty("destinationId", destinationId);
        d.addProperty("startMs", start);
        d.addProperty("endMs", end);
        d.add("message", Json.orNull(message(b)));
        d.add("presetId", null);
    }

    private void activatePreset(JsonObject one, String presetId) {
        JsonObject p = Json.find(Json.arr(one, "presets"), "id", presetId);
        if (p == null) {
            throw ApiError.notFound("Unknown preset " + presetId);
        }
        JsonArray diversions = Json.arr(one, "diversions");
        for (int i = diversions.size() - 1; i >= 0; i--) {
            if (presetId.equals(Json.str(diversions.get(i).getAsJsonObject(), "presetId"))) {
                diversions.remove(i);
            }
        }
        long start = Json.nowMinute();
        diversions.add(Json.object(
                "id", server.next("diversion"),
                "startMs", start,
                "endMs", presetEnd(one, p, start),
                "reasonId", Json.integer(p, "reasonId", 0),
                "destinationId", Json.str(p, "destinationId"),
                "message", Json.str(p, "message"),
                "presetId", presetId));
    }

    private static int reasonId(JsonObject one, JsonObject b, Integer current) {
        JsonObject reason = Json.objOrNull(b, "reason");
        String id = reason != null ? Json.str(reason, "id") : null;
        if (id == null) {
            if (current != null) {
                return current;
            }
            throw ApiError.badRequest("reason.id is required");
        }
        JsonObject found = Json.find(Json.arr(one, "reasons"), "id", normalizeNumber(id));
        if (found == null) {
            throw ApiError.badRequest("Unknown reason " + id);
        }
        return Json.integer(found, "id", 0);
    }

    private static String destinationId(JsonObject one, JsonObject b, String current) {
        JsonObject dest = Json.objOrNull(b, "destination");
        String id = dest != null ? Json.str(dest, "destinationId") : null;
        if (id == null) {
            if (current != null) {
                return current;
            }
            for (JsonElement e : Json.arr(one, "destinations")) {
                if (Json.bool(e.getAsJsonObject(), "defaultDestination", false)) {
                    return Json.str(e.getAsJsonObject(), "destinationId");
                }
            }
            throw ApiError.badRequest("destination.destinationId is required");
        }
        if (Json.find(Json.arr(one, "destinations"), "destinationId", id) == null) {
            throw ApiError.badRequest("Unknown destination " + id);
        }
        return id;
    }

    /** duration {id} wins over end; neither gives no end. The end must come after the start. */
    private static long end(JsonObject one, JsonObject b, long start) {
        long end;
        JsonObject duration = Json.objOrNull(b, "duration");
        if (duration != null) {
            JsonObject found = Json.find(Json.arr(one, "durations"), "id", normalizeNumber(Json.str(duration, "id")));
            if (found == null) {
                throw ApiError.badRequest("Unknown duration " + Json.str(duration, "id"));
            }
            end = durationEnd(found, start);
        } else if (b.has("end") && !b.get("end").isJsonNull()) {
            end = time(b, "end");
        } else {
            end = Json.NO_END;
        }
        if (end <= start) {
            throw ApiError.badRequest("The end must come after the start");
        }
        if (end <= Json.now()) {
            throw ApiError.badRequest("The end has already passed");
        }
        return end;
    }

    private static long time(JsonObject b, String key) {
        Long t = Json.parseIso(Json.str(b, key));
        if (t == null) {
            throw ApiError.badRequest(key + " is not an ISO-8601 date-time: " + Json.str(b, key));
        }
        return t;
    }

    private static String message(JsonObject b) {
        String m = Json.str(b, "message");
        return m == null || m.isEmpty() ? null : m;
    }

    /** "5" and "5.0" (Gson reads numbers as doubles) both give "5". */
    private static String normalizeNumber(String id) {
        if (id == null) {
            return null;
        }
        try {
            double d = Double.parseDouble(id);
            if (d == Math.rint(d)) {
                return String.valueOf((long) d);
            }
        } catch (NumberFormatException e) {
            // not a number
        }
        return id;
    }

    static long durationEnd(JsonObject duration, long start) {
        if (Json.bool(duration, "untilEndOfDay", false)) {
            return Math.max(Json.endOfToday(), start + 60000L);
        }
        return start + 60000L * Json.lng(duration, "minutes", 60);
    }

    private static long presetEnd(JsonObject one, JsonObject preset, long start) {
        String durationId = Json.str(preset, "durationId");
        if (durationId != null) {
            JsonObject d = Json.find(Json.arr(one, "durations"), "id", durationId);
            if (d != null) {
                return durationEnd(d, start);
            }
        }
        JsonObject reason = Json.find(Json.arr(one, "reasons"), "id", Json.str(preset, "reasonId"));
        return reasonDefaultEnd(reason, start);
    }

    private static long reasonDefaultEnd(JsonObject reason, long start) {
        if (reason == null || Json.str(reason, "defaultEndMinutes") == null) {
            return Json.NO_END;
        }
        return start + 60000L * Json.lng(reason, "defaultEndMinutes", 0);
    }

    /** Drops diversions whose end has passed. */
    static void prune(JsonObject one) {
        long now = Json.now();
        JsonArray diversions = Json.arr(one, "diversions");
        for (int i = diversions.size() - 1; i >= 0; i--) {
            if (Json.lng(diversions.get(i).getAsJsonObject(), "endMs", Json.NO_END) <= now) {
                diversions.remove(i);
            }
        }
    }

    JsonObject renderDiversionModel(JsonObject one) {
        prune(one);
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : Json.arr(one, "diversions")) {
            sorted.add(e.getAsJsonObject());
        }
        sorted.sort((a, b) -> Long.compare(Json.lng(a, "startMs", 0), Json.lng(b, "startMs", 0)));
        JsonArray diversions = new JsonArray();
        for (JsonObject d : sorted) {
            diversions.add(renderDiversion(one, d));
        }
        JsonArray presets = new JsonArray();
        for (JsonElement e : Json.arr(one, "presets")) {
            presets.add(renderPreset(one, e.getAsJsonObject()));
        }
        JsonArray reasons = new JsonArray();
        for (JsonElement e : Json.arr(one, "reasons")) {
            reasons.add(renderReason(e.getAsJsonObject()));
        }
        JsonArray destinations = new JsonArray();
        for (JsonElement e : Json.arr(one, "destinations")) {
            destinations.add(renderDestination(e.getAsJsonObject()));
        }
        JsonArray durations = new JsonArray();
        for (JsonElement e : Json.arr(one, "durations")) {
            JsonObject d = e.getAsJsonObject();
            durations.add(Json.object("id", Json.integer(d, "id", 0), "description", Json.str(d, "description")));
        }
        return Json.object(
                "diversions", diversions,
                "presets", presets,
                "reasons", reasons,
                "destinations", destinations,
                "durations", durations,
                "availableAt", availableAt(Json.arr(one, "diversions")));
    }

    /** The latest end among the active diversions, or null when none is active. */
    static String availableAt(JsonArray diversions) {
        long now = Json.now();
        long latest = -1;
        for (JsonElement e : diversions) {
            JsonObject d = e.getAsJsonObject();
            if (isActive(d, now)) {
                latest = Math.max(latest, Json.lng(d, "endMs", Json.NO_END));
            }
        }
        return latest < 0 ? null : Json.iso(latest);
    }

    static boolean isActive(JsonObject d, long now) {
        return Json.lng(d, "startMs", 0) <= now && now < Json.lng(d, "endMs", Json.NO_END);
    }

    /**
     * A diversion as the clients read it; lists holds the reasons and destinations it refers to.
     * The message is never null (the contact screen reads it with getString).
     */
    static JsonObject renderDiversion(JsonObject lists, JsonObject d) {
        JsonObject reason = Json.find(Json.arr(lists, "reasons"), "id", Json.str(d, "reasonId"));
        JsonObject destination = Json.find(Json.arr(lists, "destinations"), "destinationId", Json.str(d, "destinationId"));
        String message = Json.str(d, "message");
        return Json.object(
                "id", Json.integer(d, "id", 0),
                "start", Json.iso(Json.lng(d, "startMs", 0)),
                "end", Json.iso(Json.lng(d, "endMs", Json.NO_END)),
                "active", isActive(d, Json.now()),
                "message", message == null ? "" : message,
                "reason", reason == null
                        ? Json.object("id", Json.integer(d, "reasonId", 0), "reason", "", "defaultEnd", Json.iso(Json.NO_END))
                        : renderReason(reason),
                "destination", destination == null
                        ? Json.object("destinationId", Json.str(d, "destinationId"), "description", "",
                                "actualDestination", "", "defaultDestination", false)
                        : renderDestination(destination));
    }

    static JsonObject renderReason(JsonObject reason) {
        return Json.object(
                "id", Json.integer(reason, "id", 0),
                "reason", Json.str(reason, "reason"),
                "defaultEnd", Json.iso(reasonDefaultEnd(reason, Json.nowMinute())));
    }

    static JsonObject renderDestination(JsonObject d) {
        return Json.object(
                "destinationId", Json.str(d, "destinationId"),
                "description", Json.str(d, "description"),
                "actualDestination", Json.str(d, "actualDestination"),
                "defaultDestination", Json.bool(d, "defaultDestination", false));
    }

    private JsonObject renderPreset(JsonObject one, JsonObject p) {
        String id = Json.str(p, "id");
        long now = Json.now();
        boolean active = false;
        for (JsonElement e : Json.arr(one, "diversions")) {
            JsonObject d = e.getAsJsonObject();
            if (id.equals(Json.str(d, "presetId")) && isActive(d, now)) {
                active = true;
            }
        }
        JsonObject reason = Json.find(Json.arr(one, "reasons"), "id", Json.str(p, "reasonId"));
        JsonObject destination = Json.find(Json.arr(one, "destinations"), "destinationId", Json.str(p, "destinationId"));
        JsonObject duration = Json.find(Json.arr(one, "durations"), "id", Json.str(p, "durationId"));
        long start = Json.nowMinute();
        return Json.object(
                "id", id,
                "label", Json.str(p, "label"),
                "text", Json.str(p, "text"),
                "message", Json.str(p, "message"),
                "duration", duration == null ? null : Json.str(duration, "description"),
                "start", Json.iso(start),
                "end", Json.iso(presetEnd(one, p, start)),
                "active", active,
                "reason", reason == null ? null : renderReason(reason),
                "destination", destination == null ? null : renderDestination(destination));
    }

    // ------------------------------------------------------------------ caller ID

    private static void setCli(JsonObject one, String key) {
        if (key == null) {
            throw ApiError.badRequest("key is required");
        }
        JsonArray settings = Json.arr(Json.obj(one, "extendedCLI"), "settings");
        JsonObject chosen = Json.find(settings, "key", key);
        if (chosen == null || !Json.bool(chosen, "visible", false)) {
            throw ApiError.badRequest("Unknown caller ID setting " + key);
        }
        for (JsonElement s : settings) {
            s.getAsJsonObject().addProperty("active", false);
        }
        chosen.addProperty("active", true);
    }

    // ------------------------------------------------------------------ call forwarding

    /** Lays the sent accounts over the stored ones (by number, then by setting type). */
    private static void mergeCallForward(JsonObject one, JsonObject part) {
        JsonObject cf = Json.obj(one, "callforward");
        if (!part.has("callforwardinfos")) {
            return;
        }
        JsonObject updated = cf.deepCopy();
        int min = Json.integer(updated, "minNumberOfRingTones", 3);
        int max = Json.integer(updated, "maxNumberOfRingTones", 8);
        JsonArray stored = Json.arr(updated, "callforwardinfos");
        for (JsonElement a : Json.arr(part, "callforwardinfos")) {
            JsonObject account = a.getAsJsonObject();
            String number = Json.msisdn(Json.str(account, "number"));
            JsonObject target = null;
            for (JsonElement s : stored) {
                if (Json.msisdn(Json.str(s.getAsJsonObject(), "number")).equals(number)) {
                    target = s.getAsJsonObject();
                }
            }
            if (target == null) {
                throw ApiError.badRequest("No call forwarding for the number " + Json.str(account, "number"));
            }
            JsonArray targetSettings = Json.arr(target, "settings");
            for (JsonElement s : Json.arr(account, "settings")) {
                JsonObject in = s.getAsJsonObject();
                String type = Json.str(in, "type");
                String mode = Json.str(in, "forwardMode");
                if (!CF_TYPES.contains(type)) {
                    throw ApiError.badRequest("Unknown call forwarding type " + type);
                }
                if (!CF_MODES.contains(mode)) {
                    throw ApiError.badRequest("Unknown forward mode " + mode);
                }
                JsonObject setting = Json.find(targetSettings, "type", type);
                if (setting == null) {
                    setting = Json.object("type", type, "forwardMode", "INACTIVE", "otherMsisdn", null, "numberOfRingTones", null);
                    targetSettings.add(setting);
                }
                setting.addProperty("forwardMode", mode);
                if (mode.equals("MSISDN")) {
                    String other = Json.msisdn(Json.str(in, "otherMsisdn"));
                    if (other == null || other.isEmpty()) {
                        throw ApiError.badRequest("otherMsisdn is required for MSISDN forwarding");
                    }
                    setting.addProperty("otherMsisdn", other);
                }
                String rings = Json.str(in, "numberOfRingTones");
                if (rings != null && !rings.isEmpty() && !"null".equals(rings)) {
                    int count = Json.integer(in, "numberOfRingTones", -1);
                    if (count < min || count > max) {
                        throw ApiError.badRequest("numberOfRingTones must be between " + min + " and " + max);
                    }
                    setting.addProperty("numberOfRingTones", String.valueOf(count));
                }
            }
        }
        one.add("callforward", updated);
    }

    // ------------------------------------------------------------------ call log

    JsonObject renderCallLog(JsonObject one) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement e : Json.arr(one, "callLog")) {
            entries.add(e.getAsJsonObject());
        }
        entries.sort((a, b) -> Long.compare(Json.lng(b, "timeMs", 0), Json.lng(a, "timeMs", 0)));
        JsonArray out = new JsonArray();
        for (JsonObject e : entries) {
            String name = Json.str(e, "name");
            // The app reads "id" as the other party's user id (Contact's EXTRA_UID), empty when unknown
            JsonObject contact = server.phoneBook.byNumber(Json.str(e, "aNr"));
            out.add(Json.object(
                    "id", contact == null ? "" : Json.str(contact, "id"),
                    "type", Json.str(e, "type"),
                    "time", Json.iso(Json.lng(e, "timeMs", 0)),
                    "aNr", Json.str(e, "aNr"),
                    "name", name == null ? "" : name));
        }
        return Json.object("callLogs", out);
    }

    /** Adds an entry to the number's call log (used when a call is made). */
    void log(JsonObject one, String type, String number) {
        JsonObject contact = server.phoneBook.byNumber(number);
        Json.arr(one, "callLog").add(Json.object(
                "id", String.valueOf(server.next("callLog")),
                "type", type,
                "timeMs", Json.now(),
                "aNr", number,
                "name", contact == null ? "" : PhoneBook.displayName(contact)));
    }
}
