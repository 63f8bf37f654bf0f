/*
 * Stand-in REST API server (for running the app against this machine): small helpers shared by the
 * server's parts, for reading and building Gson trees, normalising phone numbers and formatting the
 * ISO-8601 date-times the app's clients parse (yyyy-MM-dd'T'HH:mm:ssXXX).
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

final class Json {

    /** The "no end" sentinel the app compares end times with (year 9999). */
    static final long NO_END = 253370761200000L;

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    private Json() {
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    static String iso(long millis) {
        return OffsetDateTime.ofInstant(Instant.ofEpochMilli(millis), zone())
                .truncatedTo(ChronoUnit.SECONDS).format(ISO);
    }

    /** Parses 2013-03-11T17:17:00+01:00, with Z, +0100 or millis too; null when unreadable. */
    static Long parseIso(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String s = text.trim();
        // +0100 -> +01:00
        if (s.matches(".*[+-]\\d{4}$")) {
            s = s.substring(0, s.length() - 2) + ":" + s.substring(s.length() - 2);
        }
        try {
            return OffsetDateTime.parse(s).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            try {
                return LocalDateTime.parse(s).atZone(zone()).toInstant().toEpochMilli();
            } catch (DateTimeParseException e2) {
                return null;
            }
        }
    }

    /** Reads yyyyMMdd (as the claim forms send it) or yyyy-MM-dd; null when unreadable. */
    static LocalDate parseBirthDate(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        try {
            if (s.matches("\\d{8}")) {
                return LocalDate.parse(s, DateTimeFormatter.BASIC_ISO_DATE);
            }
            return LocalDate.parse(s);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** Midnight that ends the current local day. */
    static long endOfToday() {
        ZonedDateTime t = Instant.ofEpochMilli(now()).atZone(zone()).toLocalDate().plusDays(1).atStartOfDay(zone());
        return t.toInstant().toEpochMilli();
    }

    /** The current time with seconds and millis cut off, as the app's pickers produce. */
    static long nowMinute() {
        long n = now();
        return n - (n % 60000L);
    }

    /**
     * Digits only; a leading 00 is dropped and a national 0 becomes the Swedish 46, so
     * "+46 70-123 45 67", "0701234567" and "46701234567" all give 46701234567.
     */
    static String msisdn(String number) {
        if (number == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : number.toCharArray()) {
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        String d = sb.toString();
        if (d.startsWith("00")) {
            d = d.substring(2);
        } else if (d.startsWith("0")) {
            d = "46" + d.substring(1);
        }
        return d;
    }

    // ---- tree access ----

    static String str(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            return e.getAsString();
        }
        return e.toString();
    }

    static int integer(JsonObject o, String key, int fallback) {
        String s = str(o, key);
        if (s == null) {
            return fallback;
        }
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static long lng(JsonObject o, String key, long fallback) {
        String s = str(o, key);
        if (s == null) {
            return fallback;
        }
        try {
            return (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static boolean bool(JsonObject o, String key, boolean fallback) {
        if (o == null) {
            return fallback;
        }
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return fallback;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        return "true".equalsIgnoreCase(p.getAsString());
    }

    /** The object under key, created (empty) when absent. */
    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonObject()) {
            JsonObject created = new JsonObject();
            o.add(key, created);
            return created;
        }
        return e.getAsJsonObject();
    }

    /** The object under key, or null. */
    static JsonObject objOrNull(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The array under key, created (empty) when absent. */
    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            JsonArray created = new JsonArray();
            o.add(key, created);
            return created;
        }
        return e.getAsJsonArray();
    }

    /** The first object of the array whose key has the given string value, or null. */
    static JsonObject find(JsonArray array, String key, String value) {
        if (array == null || value == null) {
            return null;
        }
        for (JsonElement e : array) {
            if (e.isJsonObject() && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean containsString(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.isJsonPrimitive() && e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static void removeString(JsonArray array, String value) {
        for (int i = array.size() - 1; i >= 0; i--) {
            JsonElement e = array.get(i);
            if (e.isJsonPrimitive() && e.getAsString().equals(value)) {
                array.remove(i);
            }
        }
    }

    static JsonElement orNull(String s) {
        return s == null ? JsonNull.INSTANCE : new JsonPrimitive(s);
    }

    static JsonObject object(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            String k = (String) keyValues[i];
            Object v = keyValues[i + 1];
            if (v == null) {
                o.add(k, JsonNull.INSTANCE);
            } else if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }
}
