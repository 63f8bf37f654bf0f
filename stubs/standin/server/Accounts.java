/*
 * Stand-in REST API server (for running the app against this machine): the account side - the
 * signed-in user (GET users/{user}), Connect ID claims by birth date or SMS code, unclaim, the
 * customer information the landing labelers read (individual, base info, subscription exist and
 * class), the version check, and the older password and feedback calls.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Map;

final class Accounts {

    /** The date the app sends when the user only ticks "18 or older" (29 February 1976). */
    private static final LocalDate ADULT_DATE = LocalDate.of(1976, 2, 29);

    private final OneApiServer server;
    private final SecureRandom random = new SecureRandom();

    Accounts(OneApiServer server) {
        this.server = server;
    }

    // ------------------------------------------------------------------ users

    /** Makes sure a signed-in caller the seed does not know gets a user and an individual. */
    void ensureUser(ApiRequest r) {
        JsonObject users = server.users();
        if (!users.has(r.caller)) {
            String email = r.callerEmail;
            users.add(r.caller, Json.object(
                    "username", email != null ? email : "user" + r.caller,
                    "email", email,
                    "allowEmail", false,
                    "phone", Json.msisdn(r.callerPhone),
                    "claims", new JsonArray()));
        }
        JsonObject individuals = Json.obj(server.state, "individuals");
        if (!individuals.has(r.caller)) {
            individuals.add(r.caller, Json.object(
                    "iamId", server.next("iamId"),
                    "pnr", null,
                    "birthDate", null,
                    "contactPhone", Json.msisdn(r.callerPhone),
                    "contactEmail", r.callerEmail,
                    "ownerClaimDate", null,
                    "roles", new JsonArray()));
        }
    }

    /** GET users/{user}: the caller and the claimed numbers that are on the service; 156 for none. */
    ApiReply user(ApiRequest r) {
        OneApiServer.requireMethod(r, "GET");
        JsonObject user = server.users().getAsJsonObject(r.caller);
        JsonArray claims = Json.arr(user, "claims");
        if (claims.size() == 0) {
            throw ApiError.of(404, "156", "The user has no claimed subscriptions");
        }
        JsonArray msisdns = new JsonArray();
        for (JsonElement c : claims) {
            String msisdn = c.getAsString();
            JsonObject sub = Json.objOrNull(server.subscriptions(), msisdn);
            if (sub != null && Json.bool(sub, "one", false)) {
                msisdns.add(Json.object(
                        "msisdn", msisdn,
                        "firstName", Json.str(sub, "firstName"),
                        "lastName", Json.str(sub, "lastName")));
            }
        }
        return ApiReply.ok(Json.object(
                "username", Json.str(user, "username"),
                "email", Json.str(user, "email"),
                "allowEmail", Json.bool(user, "allowEmail", false),
                "msisdns", msisdns));
    }

    // ------------------------------------------------------------------ idmanagement, customer

    ApiReply handle(ApiRequest r) {
        String p = String.join("/", r.path);
        if (p.equals("idmanagement/claim/user/identified")) {
            OneApiServer.requireMethod(r, "POST");
            return claimIdentified(r);
        }
        if (p.equals("idmanagement/claim/user/otp")) {
            OneApiServer.requireMethod(r, "POST");
            return claimOtp(r);
        }
        if (p.equals("idmanagement/order/user/otp")) {
            OneApiServer.requireMethod(r, "POST");
            return orderOtp(r);
        }
        if (p.equals("idmanagement/validate/user/otp")) {
            OneApiServer.requireMethod(r, "POST");
            return validateOtp(r);
        }
        if (r.size() == 4 && p.startsWith("idmanagement/userclaim/")) {
            OneApiServer.requireMethod(r, "DELETE");
            return unclaim(r, r.seg(2), Json.msisdn(r.seg(3)));
        }
        if (r.size() == 5 && p.startsWith("customer/information/individual/connectid/")) {
            OneApiServer.requireMethod(r, "GET");
            return individual(r.seg(4));
        }
        if (r.size() == 5 && p.startsWith("customer/information/individual/baseinfo/")) {
            OneApiServer.requireMethod(r, "GET");
            return baseInfo(r.seg(4));
        }
        if (r.size() == 5 && p.startsWith("customer/information/subscription/msisdn/")) {
            OneApiServer.requireMethod(r, "GET");
            return subscription(Json.msisdn(r.seg(4)));
        }
        if (r.size() == 5 && p.startsWith("customer/information/subscription/") && "exist".equals(r.seg(4))) {
            OneApiServer.requireMethod(r, "GET");
            String msisdn = Json.msisdn(r.seg(3));
            existingSubscription(msisdn);
            return ApiReply.ok(Json.object("msisdn", msisdn, "exist", true));
        }
        throw ApiError.notFound("Unknown resource");
    }

    private ApiReply claimIdentified(ApiRequest r) {
        Map<String, String> form = r.form();
        checkConnectId(r, form.get("connectId"));
        String msisdn = requiredMsisdn(form.get("msisdn"));
        JsonObject sub = existingSubscription(msisdn);
        String signedInPhone = Json.msisdn(r.callerPhone);
        if (!msisdn.equals(signedInPhone)) {
            throw ApiError.connectId(403, 4007, "Only the signed-in number " + signedInPhone + " can be claimed this way");
        }
        LocalDate given = Json.parseBirthDate(form.get("birthDate"));
        if (given == null) {
            throw ApiError.badRequest("birthDate must be yyyyMMdd");
        }
        if (!birthDateMatches(sub, given)) {
            throw ApiError.connectId(403, 4007, "The birth date does not match the subscription holder");
        }
        return claim(r.caller, msisdn);
    }

    private ApiReply claimOtp(ApiRequest r) {
        Map<String, String> form = r.form();
        checkConnectId(r, form.get("connectId"));
        String msisdn = requiredMsisdn(form.get("msisdn"));
        existingSubscription(msisdn);
        checkOtp(msisdn, form.get("otp"));
        return claim(r.caller, msisdn);
    }

    private ApiReply orderOtp(ApiRequest r) {
        String msisdn = requiredMsisdn(r.form().get("msisdn"));
        existingSubscription(msisdn);
        // No SMS goes out here. The six-digit code, zero-padded from 0 to 999999 (42 gives
        // 000042), is only stored under otps for this number, replacing any earlier one, and
        // checkOtp compares the caller's code with it.
        String code = String.format("%06d", random.nextInt(1000000));
        Json.obj(server.state, "otps").addProperty(msisdn, code);
        return ApiReply.ok(Json.object("msisdn", msisdn, "sent", true));
    }

    private ApiReply validateOtp(ApiRequest r) {
        Map<String, String> form = r.form();
        String msisdn = requiredMsisdn(form.get("msisdn"));
        checkOtp(msisdn, form.get("otp"));
        return ApiReply.ok(Json.object("msisdn", msisdn, "valid", true));
    }

    private ApiReply unclaim(ApiRequest r, String connectId, String msisdn) {
        if (!r.caller.equals(connectId)) {
            throw ApiError.of(403, "403", "Only the signed-in user's claims can be removed");
        }
        JsonArray claims = Json.arr(server.users().getAsJsonObject(r.caller), "claims");
        if (!Json.containsString(claims, msisdn)) {
            throw ApiError.notFound("The number " + msisdn + " is not claimed by this user");
        }
        Json.removeString(claims, msisdn);
        return ApiReply.ok(Json.object("connectId", connectId, "msisdn", msisdn, "claimed", false));
    }

    private ApiReply claim(String connectId, String msisdn) {
        String owner = claimedBy(msisdn);
        if (owner != null && !owner.equals(connectId)) {
            throw ApiError.connectId(403, 4007, "The number " + msisdn + " is already claimed by another user");
        }
        JsonArray claims = Json.arr(server.users().getAsJsonObject(connectId), "claims");
        if (!Json.containsString(claims, msisdn)) {
            claims.add(msisdn);
        }
        JsonObject individual = Json.obj(server.state, "individuals").getAsJsonObject(connectId);
        if (Json.str(individual, "ownerClaimDate") == null) {
            individual.addProperty("ownerClaimDate", Json.iso(Json.now()));
        }
        return ApiReply.ok(Json.object("iamId", Json.integer(individual, "iamId", 0)));
    }

    private void checkConnectId(ApiRequest r, String connectId) {
        if (connectId != null && !connectId.isEmpty() && !connectId.equals(r.caller)) {
            throw ApiError.of(403, "403", "connectId " + connectId + " is not the signed-in user");
        }
    }

    private void checkOtp(String msisdn, String otp) {
        String ordered = Json.str(Json.obj(server.state, "otps"), msisdn);
        if (ordered == null || otp == null || !ordered.equals(otp.trim())) {
            throw ApiError.notFound("Wrong or no SMS code for " + msisdn);
        }
    }

    /** The holder's own birth date, or the "18 or older" date when the holder is of age. */
    private boolean birthDateMatches(JsonObject sub, LocalDate given) {
        LocalDate holder = Json.parseBirthDate(Json.str(sub, "birthDate"));
        if (holder == null) {
            return false;
        }
        if (given.equals(holder)) {
            return true;
        }
        LocalDate today = Instant.ofEpochMilli(Json.now()).atZone(Json.zone()).toLocalDate();
        return given.equals(ADULT_DATE) && !holder.plusYears(18).isAfter(today);
    }

    private String claimedBy(String msisdn) {
        for (Map.Entry<String, JsonElement> e : server.users().entrySet()) {
            if (Json.containsString(Json.arr(e.getValue().getAsJsonObject(), "claims"), msisdn)) {
                return e.getKey();
            }
        }
        return null;
    }

    private static String requiredMsisdn(String raw) {
        String msisdn = Json.msisdn(raw);
        if (msisdn == null || msisdn.isEmpty()) {
            throw ApiError.badRequest("msisdn is required");
        }
        return msisdn;
    }

    private JsonObject existingSubscription(String msisdn) {
        JsonObject sub = Json.objOrNull(server.subscriptions(), msisdn);
        if (sub == null || !Json.bool(sub, "exists", true)) {
            throw ApiError.notFound("Unknown msisdn " + msisdn);
        }
        return sub;
    }

    private ApiReply individual(String connectId) {
        JsonObject i = Json.objOrNull(Json.obj(server.state, "individuals"), connectId);
        if (i == null) {
            throw ApiError.notFound("Unknown Connect ID " + connectId);
        }
        return ApiReply.ok(Json.object(
                "iamId", Json.integer(i, "iamId", 0),
                "pnr", Json.str(i, "pnr"),
                "connectId", connectId,
                "ownerClaimDate", Json.str(i, "ownerClaimDate"),
                "contactPhone", Json.str(i, "contactPhone"),
                "contactEmail", Json.str(i, "contactEmail"),
                "birthDate", Json.str(i, "birthDate"),
                "roles", Json.arr(i, "roles").deepCopy()));
    }

    /** The individual's claimed subscriptions, each labelled user-of, corporate or not. */
    private ApiReply baseInfo(String iamId) {
        String connectId = null;
        for (Map.Entry<String, JsonElement> e : Json.obj(server.state, "individuals").entrySet()) {
            if (iamId.equals(String.valueOf(Json.integer(e.getValue().getAsJsonObject(), "iamId", -1)))) {
                connectId = e.getKey();
            }
        }
        if (connectId == null) {
            throw ApiError.notFound("Unknown iamId " + iamId);
        }
        JsonObject user = Json.objOrNull(server.users(), connectId);
        JsonArray list = new JsonArray();
        boolean oneCustomer = false;
        if (user != null) {
            for (JsonElement c : Json.arr(user, "claims")) {
                String msisdn = c.getAsString();
                JsonObject sub = Json.objOrNull(server.subscriptions(), msisdn);
                if (sub == null) {
                    continue;
                }
                oneCustomer |= Json.bool(sub, "one", false);
                int subsId = Json.integer(sub, "subsId", Math.abs(msisdn.hashCode() % 1000000));
                list.add(Json.object(
                        "subsId", subsId,
                        "subscriptionId", subsId,
                        "msisdn", msisdn,
                        "usernameFirst", Json.str(sub, "firstName"),
                        "usernameLast", Json.str(sub, "lastName"),
                        "priceplanCode", Json.str(sub, "priceplanCode"),
                        "account", Json.str(sub, "account"),
                        "contract", Json.str(sub, "contract"),
                        "activeSubscriptionForm", "ACTIVE",
                        "subscriptionType", Json.str(sub, "subscriptionType"),
                        "bindingEndDate", Json.str(sub, "bindingEndDate"),
                        "isOwnerOfSubscription", connectId.equals(Json.str(sub, "owner")),
                        "isUserOfSubscription", true,
                        "isFamilyEnabledPriceplan", Json.bool(sub, "familyEnabled", false),
                        "isCorporateSubscription", Json.bool(sub, "corporate", false)));
            }
        }
        return ApiReply.ok(Json.object("isOneCustomer", oneCustomer, "mobileSubscriptions", list));
    }

    private ApiReply subscription(String msisdn) {
        JsonObject sub = existingSubscription(msisdn);
        String type = Json.str(sub, "subscriptionType");
        JsonObject postpaid = null;
        if (type == null || type.toUpperCase().contains("POSTPAID")) {
            postpaid = Json.object("subscriptionClass", Json.str(sub, "subscriptionClass"));
        }
        return ApiReply.ok(Json.object(
                "msisdn", msisdn,
                "subscriptionType", type,
                "corporate", Json.bool(sub, "corporate", false),
                "mobilePostpaidSpecific", postpaid));
    }

    // ------------------------------------------------------------------ without sign-in

    ApiReply open(ApiRequest r) {
        switch (r.seg(0)) {
            case "versioncheck":
                OneApiServer.requireMethod(r, "GET");
                // The answer does not depend on the app version asked about. The system properties
                // server.versionBlocked, server.versionActive and server.versionWarning decide it,
                // and they default to not blocked, active and no warning.
                versionBlockedCheck();
                return ApiReply.ok(versionState());
            case "version": {
                OneApiServer.requireMethod(r, "GET");
                versionBlockedCheck();
                JsonObject o = versionState();
                o.addProperty("version", r.seg(1));
                return ApiReply.ok(o);
            }
            case "password":
                return password(r);
            case "feedback":
                return feedback(r);
            default:
                throw ApiError.notFound("Unknown resource");
        }
    }

    private static JsonObject versionState() {
        return Json.object(
                "active", Boolean.parseBoolean(System.getProperty("server.versionActive", "true")),
                "warning", Boolean.parseBoolean(System.getProperty("server.versionWarning", "false")));
    }

    private static void versionBlockedCheck() {
        if (Boolean.parseBoolean(System.getProperty("server.versionBlocked", "false"))) {
            throw ApiError.of(403, "32", "This version of the app is no longer supported");
        }
    }

    /** GET password/{number or name}/sms sends a code; PUT password/{username} sets a new one. */
    private ApiReply password(ApiRequest r) {
        if (r.size() == 3 && "sms".equals(r.seg(2))) {
            OneApiServer.requireMethod(r, "GET");
            String query = r.seg(1);
            String found = null;
            for (Map.Entry<String, JsonElement> e : server.users().entrySet()) {
                JsonObject u = e.getValue().getAsJsonObject();
                boolean byNumber = Json.msisdn(query).length() > 0
                        && (Json.msisdn(query).equals(Json.str(u, "phone"))
                        || Json.containsString(Json.arr(u, "claims"), Json.msisdn(query)));
                if (byNumber || query.equalsIgnoreCase(String.valueOf(Json.str(u, "username")))
                        || query.equalsIgnoreCase(String.valueOf(Json.str(u, "email")))) {
                    found = Json.str(u, "username");
                    break;
                }
            }
            if (found == null) {
                throw ApiError.notFound("No user for " + query);
            }
            // As in orderOtp, no SMS is sent: the pin is only stored under passwordPins for the
            // matched username, and the reply names that username.
            Json.obj(server.state, "passwordPins").addProperty(found, String.format("%06d", random.nextInt(1000000)));
            return ApiReply.ok(Json.object("value", found));
        }
        if (r.size() == 2) {
            OneApiServer.requireMethod(r, "PUT");
            String username = r.seg(1);
            String pin = r.header("X-smspincode");
            String password = r.header("X-password");
            String ordered = Json.str(Json.obj(server.state, "passwordPins"), username);
            if (ordered == null || pin == null || !ordered.equals(pin.trim())) {
                throw ApiError.notFound("Wrong or no SMS code for " + username);
            }
            if (password == null || password.trim().isEmpty()) {
                throw ApiError.badRequest("X-password is required");
            }
            Json.obj(server.state, "passwordPins").remove(username);
            for (Map.Entry<String, JsonElement> e : server.users().entrySet()) {
                JsonObject u = e.getValue().getAsJsonObject();
                if (username.equals(Json.str(u, "username"))) {
                    u.addProperty("passwordChanged", Json.iso(Json.now()));
                }
            }
            return ApiReply.ok(Json.object("username", username, "changed", true));
        }
        throw ApiError.notFound("Unknown resource");
    }

    /** GET feedback/maintenance; POST feedback/{name}/{company}/{account}/{email} with the text. */
    private ApiReply feedback(ApiRequest r) {
        if (r.size() == 2 && "maintenance".equals(r.seg(1))) {
            OneApiServer.requireMethod(r, "GET");
            boolean maintenance = Boolean.parseBoolean(System.getProperty("server.feedbackMaintenance", "false"));
            return ApiReply.ok(Json.object("maintenance", maintenance,
                    "message", maintenance ? "The contact form is closed for maintenance" : ""));
        }
        if (r.size() == 5) {
            OneApiServer.requireMethod(r, "POST");
            String message = r.text();
            if (message.trim().isEmpty()) {
                throw ApiError.badRequest("The feedback message is empty");
            }
            // The feedback is only appended to the feedback list in the server state and goes
            // nowhere else.
            Json.arr(server.state, "feedback").add(Json.object(
                    "name", r.seg(1), "company", r.seg(2), "account", r.seg(3), "email", r.seg(4),
                    "message", message, "connectId", r.caller, "time", Json.iso(Json.now())));
            return ApiReply.ok(Json.object("received", true));
        }
        throw ApiError.notFound("Unknown resource");
    }
}
