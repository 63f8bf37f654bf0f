/*
 * A plain stand-in for the Connect sign-in SDK's ID token, so the app runs under Robolectric.
 * Built from the serialized JWT (header.payload.signature, Base64 URL-safe); the getters read the
 * payload's "sub", "phone_number" and "email" claims, null when absent. The signature is not
 * checked here. A string that is not a JWT with a JSON object payload throws
 * IllegalArgumentException.
 */
package com.telenor.connect.id;

import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

public class IdToken {

    private final String serializedSignedJwt;
    private final JsonObject payload;

    public IdToken(String serializedSignedJwt) {
        this.serializedSignedJwt = serializedSignedJwt;
        this.payload = decodePayload(serializedSignedJwt);
    }

    public String getSerializedSignedJwt() {
        return serializedSignedJwt;
    }

    public String getSubject() {
        return getString("sub");
    }

    public String getPhoneNumber() {
        return getString("phone_number");
    }

    public String getEmail() {
        return getString("email");
    }

    private String getString(String name) {
        JsonElement element = payload.get(name);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.getAsString();
    }

    private static JsonObject decodePayload(String jwt) {
        if (jwt == null) {
            throw new IllegalArgumentException("The ID token is null");
        }
        String[] parts = jwt.split("\\.", -1);
        if (parts.length != 3) {
            throw new IllegalArgumentException("An ID token has 3 parts, got " + parts.length);
        }
        JsonElement json;
        try {
            byte[] bytes = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            json = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("The ID token's payload could not be decoded", e);
        }
        if (!json.isJsonObject()) {
            throw new IllegalArgumentException("The ID token's payload is not a JSON object");
        }
        return json.getAsJsonObject();
    }
}
