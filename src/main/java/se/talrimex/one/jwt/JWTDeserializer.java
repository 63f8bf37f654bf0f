/*
 * Gson deserializer that turns a token's JSON payload object into a JWTPayload. It reads the
 * registered claims iss, sub, exp, nbf, iat, jti and aud into typed values, then wraps every
 * top-level member as a ClaimImpl in a map keyed by name. Input that is not a JSON object raises
 * DecodeException.
 */
package se.talrimex.one.jwt;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class JWTDeserializer implements JsonDeserializer<JWTPayload> {

    @Override
    public JWTPayload deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Arrays, primitives and JSON null all fail this check, so only an object reaches the
        // claim reads.
        if (json.isJsonNull() || !json.isJsonObject()) {
            throw new DecodeException("The token's payload had an invalid JSON format.");
        }

        JsonObject object = json.getAsJsonObject();

        String issuer = getString(object, "iss");
        String subject = getString(object, "sub");
        Date expiresAt = getDate(object, "exp");
        Date notBefore = getDate(object, "nbf");
        Date issuedAt = getDate(object, "iat");
        String jwtId = getString(object, "jti");
        List<String> audience = getStringOrArray(object, "aud");

        // Every member is copied, registered ones included, so iss or exp appear both as fields
        // and in this map.
        Map<String, Claim> claims = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            claims.put(e.getKey(), new ClaimImpl(e.getValue()));
        }

        return new JWTPayload(issuer, subject, expiresAt, notBefore, issuedAt, jwtId, audience, claims);
    }

    /**
     * Accepts a single string or an array of strings: {"aud":"a"} gives [a], {"aud":["a","b"]}
     * gives [a, b], and an absent claim gives an immutable empty list.
     */
    private List<String> getStringOrArray(JsonObject object, String claimName) {
        List<String> list = Collections.emptyList();

        if (object.has(claimName)) {
            JsonElement value = object.get(claimName);
            if (value.isJsonArray()) {
                JsonArray array = value.getAsJsonArray();
                list = new ArrayList<>(array.size());
                for (int i = 0; i < array.size(); i++) {
                    list.add(array.get(i).getAsString());
                }
            } else {
                list = Collections.singletonList(value.getAsString());
            }
        }
        return list;
    }

    /**
     * Absent claims give null; a present value is read as whole seconds since the epoch and
     * scaled, so 1500 becomes Date(1500000).
     */
    private Date getDate(JsonObject object, String claimName) {
        if (!object.has(claimName)) {
            return null;
        }

        // should multiply by 1000 to have the correct milliseconds date format
        long millis = object.get(claimName).getAsLong() * 1000;
        return new Date(millis);
    }

    /**
     * Absent claims give null rather than an exception.
     */
    private String getString(JsonObject object, String claimName) {
        return !object.has(claimName) ? null : object.get(claimName).getAsString();
    }
}
