/*
 * Stand-in REST API server (for running the app against this machine): group numbers - the list
 * (lite), one group as a given number sees it (admin, agent, logged in, the agents), its details,
 * and agents logging in and out, by themselves or by an administrator. Logout and
 * checkAgentLogout change nothing and answer isLastAgent "true" when the last logged-in agent of an
 * open group would leave; forceLogout and setAgentLogout always log out. Logging in twice is error
 * 603, logging out twice 606; a refusal (not an agent, login not allowed, not an administrator)
 * answers errorCode "-1" with an errorMessage.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class GroupNumbers {

    private final OneApiServer server;

    GroupNumbers(OneApiServer server) {
        this.server = server;
    }

    ApiReply handle(ApiRequest r, String msisdn) {
        OneApiServer.requireMethod(r, "GET");
        int n = r.size();
        if (n == 5 && "lite".equals(r.seg(4))) {
            return ApiReply.ok(lite(msisdn));
        }
        if (n < 5) {
            throw ApiError.notFound("Unknown resource");
        }
        JsonObject g = group(r.seg(4), msisdn);
        if (n == 5) {
            return ApiReply.ok(render(g, msisdn));
        }
        if (n == 6) {
            switch (r.seg(5)) {
                case "details":
                    return ApiReply.ok(details(g));
                case "login":
                    return login(g, agentOf(g, msisdn));
                case "logout":
                    return logout(g, agentOf(g, msisdn), false);
                case "forceLogout":
                    return logout(g, agentOf(g, msisdn), true);
                default:
                    break;
            }
        }
        if (n == 7) {
            String action = r.seg(6);
            if (action.equals("setAgentLogin") || action.equals("checkAgentLogout") || action.equals("setAgentLogout")) {
                if (!isAdmin(g, msisdn)) {
                    return result("-1", "Only an administrator of " + Json.str(g, "name") + " can do this", null, g);
                }
                JsonObject agent = Json.find(Json.arr(g, "agents"), "id", r.seg(5));
                if (agent == null) {
                    throw ApiError.notFound("Unknown agent " + r.seg(5));
                }
                switch (action) {
                    case "setAgentLogin":
                        return login(g, agent);
                    case "checkAgentLogout":
                        return logout(g, agent, false);
                    default:
                        return logout(g, agent, true);
                }
            }
        }
        throw ApiError.notFound("Unknown resource");
    }

    /** The groups where the number is an agent or an administrator, by name. */
    private JsonArray lite(String msisdn) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : Json.arr(server.state, "groupnumbers")) {
            JsonObject g = e.getAsJsonObject();
            if (agentOf(g, msisdn) != null || isAdmin(g, msisdn)) {
                mine.add(g);
            }
        }
        mine.sort((a, b) -> String.valueOf(Json.str(a, "name")).compareTo(String.valueOf(Json.str(b, "name"))));
        JsonArray out = new JsonArray();
        for (JsonObject g : mine) {
            out.add(Json.object("id", Json.str(g, "id"), "name", Json.str(g, "name"), "number", Json.str(g, "number")));
        }
        return out;
    }

    private JsonObject group(String id, String msisdn) {
        JsonObject g = Json.find(Json.arr(server.state, "groupnumbers"), "id", id);
        if (g == null || (agentOf(g, msisdn) == null && !isAdmin(g, msisdn))) {
            throw ApiError.notFound("Unknown group number " + id);
        }
        return g;
    }

    private static JsonObject agentOf(JsonObject g, String msisdn) {
        for (JsonElement e : Json.arr(g, "agents")) {
            if (msisdn.equals(Json.msisdn(Json.str(e.getAsJsonObject(), "msisdn")))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isAdmin(JsonObject g, String msisdn) {
        for (JsonElement e : Json.arr(g, "admins")) {
            if (msisdn.equals(Json.msisdn(e.getAsString()))) {
                return true;
            }
        }
        return false;
    }

    private static int loggedIn(JsonObject g) {
        int count = 0;
        for (JsonElement e : Json.arr(g, "agents")) {
            if (Json.bool(e.getAsJsonObject(), "loggedIn", false)) {
                count++;
            }
        }
        return count;
    }

    private JsonObject render(JsonObject g, String msisdn) {
        JsonObject me = agentOf(g, msisdn);
        JsonArray agents = new JsonArray();
        for (JsonElement e : Json.arr(g, "agents")) {
            JsonObject a = e.getAsJsonObject();
            agents.add(Json.object(
                    "id", Json.str(a, "id"),
                    "name", Json.str(a, "name"),
                    "msisdn", Json.str(a, "msisdn"),
                    "loggedIn", Json.bool(a, "loggedIn", false),
                    "user", a == me));
        }
        int in = loggedIn(g);
        int out = Json.arr(g, "agents").size() - in;
        return Json.object(
                "id", Json.str(g, "id"),
                "name", Json.str(g, "name"),
                "number", Json.str(g, "number"),
                "open", Json.bool(g, "open", false),
                "loggedIn", me != null && Json.bool(me, "loggedIn", false),
                "loginAllowed", Json.bool(g, "loginAllowed", false),
                "numberOfLoggedInAgents", in,
                "numberOfLoggedOutAgents", out,
                "numberOfLoggedOffAgents", out,
                "admin", isAdmin(g, msisdn),
                "agent", me != null,
                "agents", Json.object("agentList", agents));
    }

    private static JsonObject details(JsonObject g) {
        JsonArray numbers = new JsonArray();
        numbers.add(Json.object("type", "main", "value", Json.str(g, "number")));
        for (JsonElement e : Json.arr(g, "subNumbers")) {
            numbers.add(Json.object("type", "sub", "value", e.getAsString()));
        }
        int in = loggedIn(g);
        int all = Json.arr(g, "agents").size();
        return Json.object(
                "id", Json.str(g, "id"),
                "numbers", Json.object("number", numbers),
                "numberOfAgents", all,
                "numberOfLoggedInAgents", in,
                "numberOfLoggedOffAgents", all - in,
                "queuedCalls", Json.integer(g, "queuedCalls", 0),
                "queueTime", Json.integer(g, "queueTime", 0));
    }

    private static ApiReply login(JsonObject g, JsonObject agent) {
        if (agent == null) {
            return result("-1", "The number is not an agent of " + Json.str(g, "name"), null, g);
        }
        if (!Json.bool(g, "loginAllowed", false)) {
            return result("-1", "Login is not allowed on " + Json.str(g, "name"), null, g);
        }
        if (Json.bool(agent, "loggedIn", false)) {
            throw ApiError.of(409, "603", Json.str(agent, "name") + " is already logged in");
        }
        agent.addProperty("loggedIn", true);
        return result("0", "", null, g);
    }

    private static ApiReply logout(JsonObject g, JsonObject agent, boolean force) {
        if (agent == null) {
            return result("-1", "The number is not an agent of " + Json.str(g, "name"), null, g);
        }
        if (!Json.bool(agent, "loggedIn", false)) {
            throw ApiError.of(409, "606", Json.str(agent, "name") + " is already logged out");
        }
        if (!force && Json.bool(g, "open", false) && loggedIn(g) == 1) {
            return result("0", "", "true", g);
        }
        agent.addProperty("loggedIn", false);
        return result("0", "", null, g);
    }

    private static ApiReply result(String code, String message, String isLastAgent, JsonObject g) {
        return ApiReply.ok(Json.object(
                "errorCode", code,
                "errorMessage", message,
                "isLastAgent", isLastAgent,
                "groupStatus", Json.bool(g, "open", false) ? "OPEN" : "CLOSED"));
    }
}
