/*
 * Stand-in REST API server (for running the app against this machine): the company phone book -
 * search by name, number, organization or department (case-insensitive, '*' for any text) with
 * paging through "Range: items=a-b" and "Content-Range: items=a-b/total", the favourites of each
 * number, and one contact with or without its extra details. A contact whose number is one of the
 * server's own numbers shows that number's live diversions and is BUSY while it has calls.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PhoneBook {

    private static final Pattern RANGE = Pattern.compile("\\s*items\\s*=\\s*(\\d+)\\s*-\\s*(\\d+)\\s*");

    private final OneApiServer server;

    PhoneBook(OneApiServer server) {
        this.server = server;
    }

    ApiReply handle(ApiRequest r, String msisdn, JsonObject one) {
        OneApiServer.requireMethod(r, "GET", "PUT", "DELETE");
        if (!serviceAllowed(one, "PHONEBOOK")) {
            throw ApiError.of(403, "501", "The phone book is not available for " + msisdn);
        }
        int n = r.size();
        String a = r.seg(4);
        if (n == 6 && "search".equals(a)) {
            OneApiServer.requireMethod(r, "GET");
            return search(r, r.seg(5));
        }
        if (n == 5 && "search".equals(a)) {
            OneApiServer.requireMethod(r, "GET");
            return search(r, "");
        }
        if (n == 5 && "favorites".equals(a)) {
            OneApiServer.requireMethod(r, "GET");
            return ApiReply.ok(favorites(one));
        }
        if (n == 6 && "favorites".equals(a)) {
            OneApiServer.requireMethod(r, "PUT", "DELETE");
            String id = r.seg(5);
            if (contact(id) == null) {
                throw ApiError.notFound("Unknown contact " + id);
            }
            JsonArray favs = Json.arr(one, "favorites");
            if (r.method.equals("PUT")) {
                if (!Json.containsString(favs, id)) {
                    favs.add(id);
                }
            } else {
                Json.removeString(favs, id);
            }
            return ApiReply.ok(favorites(one));
        }
        if (n == 5) {
            OneApiServer.requireMethod(r, "GET");
            return ApiReply.ok(render(requireContact(a), false));
        }
        if (n == 6 && "details".equals(r.seg(5))) {
            OneApiServer.requireMethod(r, "GET");
            JsonObject c = requireContact(a);
            JsonObject details = new JsonObject();
            for (String key : new String[] {"info1", "info2", "info3", "info4"}) {
                details.add(key, Json.arr(c, key).deepCopy());
            }
            return ApiReply.ok(details);
        }
        throw ApiError.notFound("Unknown resource");
    }

    private static boolean serviceAllowed(JsonObject one, String service) {
        JsonObject s = Json.find(Json.arr(one, "services"), "service", service);
        return s == null || Json.bool(s, "allowed", false);
    }

    private JsonObject requireContact(String id) {
        JsonObject c = contact(id);
        if (c == null) {
            throw ApiError.notFound("Unknown contact " + id);
        }
        return c;
    }

    JsonObject contact(String id) {
        return Json.find(Json.arr(server.state, "directory"), "id", id);
    }

    /** The directory contact with this number among its phone numbers, or null. */
    JsonObject byNumber(String number) {
        String wanted = Json.msisdn(number);
        for (JsonElement e : Json.arr(server.state, "directory")) {
            for (JsonElement p : Json.arr(e.getAsJsonObject(), "phoneNumbers")) {
                if (wanted.equals(Json.msisdn(Json.str(p.getAsJsonObject(), "number")))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** "Anna Andersson, Säljchef" -> "Anna Andersson". */
    static String displayName(JsonObject contact) {
        String name = Json.str(contact, "name");
        if (name == null) {
            return "";
        }
        int comma = name.indexOf(", ");
        return comma < 0 ? name : name.substring(0, comma);
    }

    private JsonObject favorites(JsonObject one) {
        JsonArray items = new JsonArray();
        for (JsonElement id : Json.arr(one, "favorites")) {
            JsonObject c = contact(id.getAsString());
            if (c != null) {
                items.add(render(c, false));
            }
        }
        return Json.object("items", items);
    }

    private ApiReply search(ApiRequest r, String query) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : Json.arr(server.state, "directory")) {
            if (matches(e.getAsJsonObject(), query)) {
                hits.add(e.getAsJsonObject());
            }
        }
        hits.sort((a, b) -> String.valueOf(Json.str(a, "name")).compareToIgnoreCase(String.valueOf(Json.str(b, "name"))));
        int total = hits.size();
        int first = 0;
        int last = total - 1;
        String range = r.header("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range);
            if (!m.matches()) {
                throw ApiError.badRequest("Range must be items=a-b");
            }
            first = Integer.parseInt(m.group(1));
            last = Math.min(Integer.parseInt(m.group(2)), total - 1);
        }
        JsonArray items = new JsonArray();
        String contentRange;
        if (total == 0) {
            contentRange = "items=0-0/0";
        } else if (first > last) {
            // Past the end: nothing more, and a range that tells the pager it has everything.
            contentRange = "items=" + (total - 1) + "-" + (total - 1) + "/" + total;
        } else {
            for (int i = first; i <= last; i++) {
                items.add(render(hits.get(i), false));
            }
            contentRange = "items=" + first + "-" + last + "/" + total;
        }
        return ApiReply.ok(Json.object("items", items)).header("Content-Range", contentRange);
    }

    /**
     * Case-insensitive match on name, organization, department, or a number (national or not). A
     * '*' stands for any text, so "*" alone matches every contact and "an*son" matches "Andersson".
     */
    static boolean matches(JsonObject c, String query) {
        String wild = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        String q = wild.replace("*", "").trim();
        if (q.isEmpty()) {
            return true;
        }
        StringBuilder regex = new StringBuilder();
        for (String part : wild.split("\\*", -1)) {
            regex.append(regex.length() == 0 ? "" : ".*").append(Pattern.quote(part));
        }
        Pattern text = Pattern.compile(regex.toString());
        for (String key : new String[] {"name", "organization", "department"}) {
            String v = Json.str(c, key);
            if (v != null && text.matcher(v.toLowerCase(Locale.ROOT)).find()) {
                return true;
            }
        }
        String digits = q.replaceAll("[^0-9]", "");
        if (digits.length() >= 3 && q.replaceAll("[0-9+\\-\\s()]", "").isEmpty()) {
            List<String> forms = new ArrayList<>();
            forms.add(digits);
            forms.add(Json.msisdn(q));
            for (JsonElement p : Json.arr(c, "phoneNumbers")) {
                String number = Json.msisdn(Json.str(p.getAsJsonObject(), "number"));
                String national = number.startsWith("46") ? "0" + number.substring(2) : number;
                for (String f : forms) {
                    if (!f.isEmpty() && (number.contains(f) || national.contains(f))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A contact as GContact / Contacts.Contact / model.structs.Contact read it: every key present,
     * strings never null. withDetails adds info2..info4 (otherwise empty).
     */
    JsonObject render(JsonObject c, boolean withDetails) {
        JsonObject live = null;
        for (JsonElement p : Json.arr(c, "phoneNumbers")) {
            JsonObject one = server.oneOrNull(Json.msisdn(Json.str(p.getAsJsonObject(), "number")));
            if (one != null) {
                live = one;
                break;
            }
        }
        JsonArray diversions = new JsonArray();
        String lineStatus;
        String availableAt;
        if (live != null) {
            Line.prune(live);
            for (JsonElement d : Json.arr(live, "diversions")) {
                diversions.add(Line.renderDiversion(live, d.getAsJsonObject()));
            }
            lineStatus = server.line.lineStatus(live);
            availableAt = Line.availableAt(Json.arr(live, "diversions"));
        } else {
            JsonObject company = Json.obj(server.state, "company");
            JsonArray own = Json.arr(c, "diversions");
            for (int i = own.size() - 1; i >= 0; i--) {
                if (Json.lng(own.get(i).getAsJsonObject(), "endMs", Json.NO_END) <= Json.now()) {
                    own.remove(i);
                }
            }
            for (JsonElement d : own) {
                diversions.add(Line.renderDiversion(company, d.getAsJsonObject()));
            }
            String s = Json.str(c, "lineStatus");
            lineStatus = s == null ? "IDLE" : s;
            availableAt = Line.availableAt(own);
        }
        JsonArray numbers = new JsonArray();
        for (JsonElement p : Json.arr(c, "phoneNumbers")) {
            JsonObject pn = p.getAsJsonObject();
            numbers.add(Json.object("type", Json.str(pn, "type"), "number", Json.str(pn, "number")));
        }
        return Json.object(
                "id", Json.integer(c, "id", 0),
                "name", nonNull(Json.str(c, "name")),
                "email", nonNull(Json.str(c, "email")),
                "organization", nonNull(Json.str(c, "organization")),
                "department", nonNull(Json.str(c, "department")),
                "availableAt", availableAt,
                "lineStatus", lineStatus,
                "phoneNumbers", numbers,
                "diversions", diversions,
                "info1", Json.arr(c, "info1").deepCopy(),
                "info2", withDetails ? Json.arr(c, "info2").deepCopy() : new JsonArray(),
                "info3", withDetails ? Json.arr(c, "info3").deepCopy() : new JsonArray(),
                "info4", withDetails ? Json.arr(c, "info4").deepCopy() : new JsonArray());
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
