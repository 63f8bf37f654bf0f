/*
 * Stand-in REST API server (for running the app against this machine): turns seed.json into the
 * live state tree. Times in the seed are relative to now (startInMinutes, endInMinutes,
 * minutesAgo) so that seeded diversions and calls stay current; oneTemplate holds the One data every
 * number shares (services, reasons, destinations, durations, presets, caller ID and call
 * forwarding), with ${msisdn} and ${fixed} filled in per number before its own entry under "ones"
 * is laid over it.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

final class Seed {

    private Seed() {
    }

    static JsonObject load(Path seedPath) {
        String text;
        try {
            if (seedPath != null && Files.isRegularFile(seedPath)) {
                text = new String(Files.readAllBytes(seedPath), StandardCharsets.UTF_8);
            } else {
                try (InputStream in = Seed.class.getResourceAsStream("seed.json")) {
                    if (in == null) {
                        throw new IllegalStateException("No seed file at " + seedPath
                                + " (set -Dserver.seed=<path to seed.json>)");
                    }
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the seed " + seedPath, e);
        }
        return expand(JsonParser.parseString(text).getAsJsonObject());
    }

    static JsonObject expand(JsonObject seed) {
        long base = Json.nowMinute();
        JsonObject state = new JsonObject();

        JsonObject users = copyObject(seed, "users");
        for (Map.Entry<String, JsonElement> e : users.entrySet()) {
            JsonObject user = e.getValue().getAsJsonObject();
            JsonArray claims = Json.arr(user, "claims");
            for (int i = 0; i < claims.size(); i++) {
                claims.set(i, new com.google.gson.JsonPrimitive(Json.msisdn(claims.get(i).getAsString())));
            }
        }
        state.add("users", users);
        state.add("individuals", copyObject(seed, "individuals"));
        state.add("subscriptions", copyObject(seed, "subscriptions"));
        state.add("otps", new JsonObject());
        state.add("passwordPins", new JsonObject());
        state.add("feedback", new JsonArray());

        JsonObject template = copyObject(seed, "oneTemplate");
        JsonObject company = new JsonObject();
        for (String key : new String[] {"reasons", "destinations", "durations"}) {
            company.add(key, Json.arr(template, key).deepCopy());
        }
        state.add("company", company);

        JsonObject ones = new JsonObject();
        for (Map.Entry<String, JsonElement> e : copyObject(seed, "ones").entrySet()) {
            String msisdn = Json.msisdn(e.getKey());
            JsonObject own = e.getValue().getAsJsonObject();
            String fixed = Json.str(own, "fixed");
            String filled = template.toString()
                    .replace("${msisdn}", msisdn)
                    .replace("${fixed}", fixed == null ? "" : fixed);
            JsonObject one = JsonParser.parseString(filled).getAsJsonObject();
            for (Map.Entry<String, JsonElement> o : own.entrySet()) {
                one.add(o.getKey(), o.getValue().deepCopy());
            }
            one.add("diversions", diversions(Json.arr(one, "diversions"), base));
            JsonArray log = new JsonArray();
            for (JsonElement l : Json.arr(one, "callLog")) {
                JsonObject in = l.getAsJsonObject();
                log.add(Json.object(
                        "id", Json.str(in, "id"),
                        "type", Json.str(in, "type"),
                        "timeMs", base - 60000L * Json.lng(in, "minutesAgo", 0),
                        "aNr", Json.msisdn(Json.str(in, "aNr")),
                        "name", Json.str(in, "name") == null ? "" : Json.str(in, "name")));
            }
            one.add("callLog", log);
            Json.arr(one, "favorites");
            Json.arr(one, "calls");
            ones.add(msisdn, one);
        }
        state.add("ones", ones);

        JsonArray directory = seed.has("directory") ? seed.getAsJsonArray("directory").deepCopy() : new JsonArray();
        for (JsonElement c : directory) {
            JsonObject contact = c.getAsJsonObject();
            contact.add("diversions", diversions(Json.arr(contact, "diversions"), base));
        }
        state.add("directory", directory);

        state.add("groupnumbers", seed.has("groupnumbers") ? seed.getAsJsonArray("groupnumbers").deepCopy() : new JsonArray());

        JsonObject counters = new JsonObject();
        counters.addProperty("diversion", 1000);
        counters.addProperty("call", 5000);
        counters.addProperty("callLog", 9000);
        counters.addProperty("iamId", 6000);
        state.add("counters", counters);
        return state;
    }

    private static JsonArray diversions(JsonArray seeded, long base) {
        JsonArray out = new JsonArray();
        for (JsonElement d : seeded) {
            JsonObject in = d.getAsJsonObject();
            long start = base + 60000L * Json.lng(in, "startInMinutes", 0);
            String endIn = Json.str(in, "endInMinutes");
            long end = endIn == null ? Json.NO_END : base + 60000L * Json.lng(in, "endInMinutes", 0);
            out.add(Json.object(
                    "id", Json.integer(in, "id", 0),
                    "startMs", start,
                    "endMs", end,
                    "reasonId", Json.integer(in, "reasonId", 0),
                    "destinationId", Json.str(in, "destinationId"),
                    "message", Json.str(in, "message"),
                    "presetId", null));
        }
        return out;
    }

    private static JsonObject copyObject(JsonObject seed, String key) {
        JsonObject o = Json.objOrNull(seed, key);
        return o == null ? new JsonObject() : o.deepCopy();
    }
}
