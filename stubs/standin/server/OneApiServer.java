/*
 * Stand-in for the app's REST API server (the /c/ root that Constants.getBaseUrl() points at), for
 * running the app under Robolectric against this machine. The real server commands an operator's
 * telephone network; this one is a plain HTTP server (com.sun.net.httpserver) that keeps its state
 * in memory, seeded from seed.json beside this file, and answers the Retrofit clients and the older
 * net/Request client from that state and from what each request carries.
 *
 * Start on its own (from the project root, after compiling stubs/standin with Gson on the class
 * path):  java -Dserver.port=8080 -cp <classes>:<gson.jar> standin.server.OneApiServer
 * Start in a test:  OneApiServer server = OneApiServer.start(0);  ...  server.stop();
 *
 * Settings (system properties): server.port (main only, default 8080), server.seed (seed file,
 * default stubs/standin/server/seed.json found from the working directory upwards),
 * server.versionActive (default true), server.versionWarning (default false),
 * server.versionBlocked (default false; answers the version check with error 32) and
 * server.feedbackMaintenance (default false; the contact form is closed), read per request.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class OneApiServer {

    private final HttpServer http;
    private final ExecutorService workers;
    private final Path seedPath;

    /** Guards state and requestLog; every request is handled while holding it. */
    final Object lock = new Object();
    JsonObject state;
    private final List<String> requestLog = new ArrayList<>();

    final Accounts accounts = new Accounts(this);
    final Line line = new Line(this);
    final GroupNumbers groupNumbers = new GroupNumbers(this);
    final PhoneBook phoneBook = new PhoneBook(this);
    final Calls calls = new Calls(this);

    private OneApiServer(int port, Path seedPath) throws IOException {
        this.seedPath = seedPath;
        this.state = Seed.load(seedPath);
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.workers = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "standin-api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(workers);
        http.createContext("/", this::exchange);
        http.start();
    }

    // ------------------------------------------------------------------ lifecycle

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("server.port", "8080"));
        OneApiServer server = start(port);
        System.out.println("Stand-in API server on " + server.getBaseUrl() + " (seed " + server.seedPath + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        new CountDownLatch(1).await();
    }

    /** Starts on the port (0 = a free one) with the seed of server.seed or the default seed. */
    public static OneApiServer start(int port) {
        return start(port, defaultSeed());
    }

    public static OneApiServer start(int port, Path seed) {
        try {
            return new OneApiServer(port, seed);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stand-in API server on port " + port, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://localhost:PORT/c/ - the value for the app's one.baseUrl setting. */
    public String getBaseUrl() {
        return "http://localhost:" + getPort() + "/c/";
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    /** Drops every change and the request log, and loads the seed again. */
    public void reset() {
        synchronized (lock) {
            state = Seed.load(seedPath);
            requestLog.clear();
        }
    }

    /**
     * Changes the state as the operator's own systems would (a subscription changes class, a call
     * is logged, ...); the change runs under the lock, between requests.
     */
    public void edit(java.util.function.Consumer<JsonObject> change) {
        synchronized (lock) {
            change.accept(state);
        }
    }

    // ------------------------------------------------------------------ read-only views for tests

    /** A copy of the whole state tree (users, subscriptions, claims, otps, ones, ...). */
    public JsonObject state() {
        synchronized (lock) {
            return state.deepCopy();
        }
    }

    /** GET one for the number, as the app reads it; null for a number without One data. */
    public JsonObject one(String msisdn) {
        synchronized (lock) {
            JsonObject one = oneOrNull(Json.msisdn(msisdn));
            return one == null ? null : line.renderOne(Json.msisdn(msisdn), one);
        }
    }

    /** GET diversion for the number: diversions, presets, reasons, destinations, durations. */
    public JsonObject diversions(String msisdn) {
        synchronized (lock) {
            JsonObject one = oneOrNull(Json.msisdn(msisdn));
            return one == null ? null : line.renderDiversionModel(one);
        }
    }

    /** The active calls of the number as GET calls answers them. */
    public JsonArray calls(String msisdn) {
        synchronized (lock) {
            JsonObject one = oneOrNull(Json.msisdn(msisdn));
            return one == null ? new JsonArray() : calls.renderCalls(one).getAsJsonArray("calls");
        }
    }

    /** Numbers claimed by the Connect ID user (empty for an unknown user). */
    public List<String> claims(String connectId) {
        synchronized (lock) {
            List<String> out = new ArrayList<>();
            JsonObject user = Json.objOrNull(Json.obj(state, "users"), connectId);
            if (user != null) {
                for (JsonElement e : Json.arr(user, "claims")) {
                    out.add(e.getAsString());
                }
            }
            return out;
        }
    }

    /** The last SMS code ordered for the number, or null. */
    public String lastOtp(String msisdn) {
        synchronized (lock) {
            return Json.str(Json.obj(state, "otps"), Json.msisdn(msisdn));
        }
    }

    /** Directory ids the number has as favourites. */
    public List<String> favorites(String msisdn) {
        synchronized (lock) {
            List<String> out = new ArrayList<>();
            JsonObject one = oneOrNull(Json.msisdn(msisdn));
            if (one != null) {
                for (JsonElement e : Json.arr(one, "favorites")) {
                    out.add(e.getAsString());
                }
            }
            return out;
        }
    }

    /** A copy of one group number's state (agents with loggedIn), or null. */
    public JsonObject groupnumber(String id) {
        synchronized (lock) {
            JsonObject g = Json.find(Json.arr(state, "groupnumbers"), "id", id);
            return g == null ? null : g.deepCopy();
        }
    }

    /** "METHOD /c/path -> status" for every request since the start or the last reset. */
    public List<String> requests() {
        synchronized (lock) {
            return Collections.unmodifiableList(new ArrayList<>(requestLog));
        }
    }

    // ------------------------------------------------------------------ shared state access

    JsonObject ones() {
        return Json.obj(state, "ones");
    }

    JsonObject oneOrNull(String msisdn) {
        return msisdn == null ? null : Json.objOrNull(ones(), msisdn);
    }

    JsonObject users() {
        return Json.obj(state, "users");
    }

    JsonObject subscriptions() {
        return Json.obj(state, "subscriptions");
    }

    /** Next value of a named counter in the state (ids for diversions, calls, ...). */
    int next(String counter) {
        JsonObject counters = Json.obj(state, "counters");
        int value = Json.integer(counters, counter, 1000) + 1;
        counters.addProperty(counter, value);
        return value;
    }

    // ------------------------------------------------------------------ routing

    private ApiReply route(ApiRequest r) {
        String area = r.seg(0);
        if (area == null) {
            throw ApiError.notFound("Unknown resource");
        }
        switch (area) {
            case "versioncheck":
            case "version":
            case "password":
            case "feedback":
                return accounts.open(r);
            case "idmanagement":
            case "customer":
                requireCaller(r);
                return accounts.handle(r);
            case "users":
                requireCaller(r);
                if (r.size() == 2) {
                    return accounts.user(r);
                }
                if (r.size() >= 4) {
                    String msisdn = Json.msisdn(r.seg(2));
                    JsonObject one = requireNumber(r, msisdn);
                    switch (r.seg(3)) {
                        case "one":
                        case "diversion":
                        case "cli":
                        case "callforward":
                        case "calllog":
                        case "callwaiting":
                            return line.handle(r, msisdn, one);
                        case "groupnumbers":
                            return groupNumbers.handle(r, msisdn);
                        case "phonebook":
                            return phoneBook.handle(r, msisdn, one);
                        case "calls":
                            return calls.handle(r, msisdn, one);
                        default:
                            break;
                    }
                }
                throw ApiError.notFound("Unknown resource");
            default:
                throw ApiError.notFound("Unknown resource");
        }
    }

    private void requireCaller(ApiRequest r) {
        if (r.caller == null || r.caller.isEmpty()) {
            throw ApiError.of(401, "401", "Not signed in: a valid jwt or token header is required");
        }
        accounts.ensureUser(r);
    }

    /** The One data of a number the caller has claimed; 404 for unknown numbers, 403 otherwise. */
    private JsonObject requireNumber(ApiRequest r, String msisdn) {
        JsonObject one = oneOrNull(msisdn);
        if (one == null) {
            throw ApiError.notFound("Unknown msisdn " + msisdn);
        }
        JsonObject user = Json.objOrNull(users(), r.caller);
        if (user == null || !Json.containsString(Json.arr(user, "claims"), msisdn)) {
            throw ApiError.of(403, "403", "The number " + msisdn + " is not claimed by this user");
        }
        return one;
    }

    static void requireMethod(ApiRequest r, String... allowed) {
        for (String m : allowed) {
            if (m.equals(r.method)) {
                return;
            }
        }
        throw ApiError.of(405, "405", r.method + " is not allowed on " + r);
    }

    // ------------------------------------------------------------------ HTTP

    private void exchange(HttpExchange ex) {
        String line = ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath();
        ApiReply reply;
        try {
            ApiRequest r = read(ex);
            line = r.toString();
            synchronized (lock) {
                try {
                    reply = route(r);
                } catch (ApiError e) {
                    reply = new ApiReply(e.status, e.body());
                }
                requestLog.add(line + " -> " + reply.status);
            }
        } catch (ApiError e) {
            reply = new ApiReply(e.status, e.body());
            synchronized (lock) {
                requestLog.add(line + " -> " + reply.status);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            reply = new ApiReply(500, ApiError.of(500, "500", "Stand-in server failure: " + e).body());
            synchronized (lock) {
                requestLog.add(line + " -> 500");
            }
        }
        try {
            write(ex, reply);
        } catch (IOException e) {
            // The client went away; nothing to answer.
        } finally {
            ex.close();
        }
    }

    private ApiRequest read(HttpExchange ex) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
        if (body.length > 0 && encoding != null && encoding.trim().equalsIgnoreCase("gzip")) {
            try (InputStream gz = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = gz.readAllBytes();
            } catch (IOException e) {
                throw ApiError.badRequest("The gzip body cannot be read");
            }
        }

        String raw = ex.getRequestURI().getRawPath();
        if (!(raw.equals("/c") || raw.startsWith("/c/"))) {
            throw ApiError.notFound("Unknown resource " + raw);
        }
        String rest = raw.length() > 3 ? raw.substring(3) : "";
        List<String> path = new ArrayList<>();
        if (!rest.isEmpty()) {
            for (String s : rest.split("/", -1)) {
                path.add(percentDecode(s));
            }
        }

        Headers h = ex.getRequestHeaders();
        JsonObject claims = tokenPayload(h.getFirst("jwt"));
        if (claims == null || Json.str(claims, "sub") == null) {
            claims = tokenPayload(h.getFirst("token"));
        }
        String sub = Json.str(claims, "sub");
        return new ApiRequest(ex.getRequestMethod().toUpperCase(), path, h, body, sub,
                Json.str(claims, "phone_number"), Json.str(claims, "email"));
    }

    /** Decodes %XX escapes only; a '+' stays a '+' (path segments, not forms). */
    private static String percentDecode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The JSON payload of a JWT-shaped token (signature not checked), or null. */
    static JsonObject tokenPayload(String token) {
        if (token == null) {
            return null;
        }
        String t = token.trim();
        if (t.regionMatches(true, 0, "Bearer ", 0, 7)) {
            t = t.substring(7).trim();
        }
        String[] parts = t.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            String p = parts[1].replace('+', '-').replace('/', '_').replace("=", "");
            byte[] json = Base64.getUrlDecoder().decode(p);
            JsonElement e = JsonParser.parseString(new String(json, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void write(HttpExchange ex, ApiReply reply) throws IOException {
        byte[] bytes = reply.body == null ? new byte[0]
                : Json.GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        Headers out = ex.getResponseHeaders();
        out.set("Content-Type", "application/json; charset=utf-8");
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            putExactCase(out, h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    // Headers.set() sends "Content-range" (it lower-cases all but the first letter), but the app's
    // net/Response looks up "Content-Range" case-sensitively. The entry is therefore put straight
    // into the Headers' own map (reached through sun.misc.Unsafe, which needs no --add-opens);
    // if that is not possible on this JVM the normal set() is used.
    private static Object unsafe;
    private static Method getObject;
    private static long headersMapOffset = -1;

    static {
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field f = unsafeClass.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            unsafe = f.get(null);
            Method offset = unsafeClass.getMethod("objectFieldOffset", Field.class);
            headersMapOffset = (Long) offset.invoke(unsafe, Headers.class.getDeclaredField("map"));
            getObject = unsafeClass.getMethod("getObject", Object.class, long.class);
        } catch (Throwable t) {
            headersMapOffset = -1;
        }
    }

    @SuppressWarnings("unchecked")
    private static void putExactCase(Headers headers, String name, String value) {
        if (headersMapOffset >= 0) {
            try {
                Map<String, List<String>> map = (Map<String, List<String>>) getObject.invoke(unsafe, headers, headersMapOffset);
                List<String> values = new ArrayList<>();
                values.add(value);
                headers.remove(name);
                map.put(name, values);
                return;
            } catch (Throwable t) {
                // fall through
            }
        }
        headers.set(name, value);
    }

    // ------------------------------------------------------------------ seed location

    /** server.seed, else stubs/standin/server/seed.json searched from the working directory up. */
    static Path defaultSeed() {
        String p = System.getProperty("server.seed");
        if (p != null && !p.trim().isEmpty()) {
            return Paths.get(p.trim());
        }
        Path rel = Paths.get("stubs", "standin", "server", "seed.json");
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path candidate = dir.resolve(rel);
            if (Files.isRegularFile(candidate)) {
                return candidate;
            }
            dir = dir.getParent();
        }
        return rel;
    }
}
