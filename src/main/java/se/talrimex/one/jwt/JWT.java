/*
 * Decodes a token of three dot-separated, Base64 URL-safe parts. The signature is not verified:
 * the app only reads the claims of a token it got from the ConnectID-service.
 */
package se.talrimex.one.jwt;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;

/**
 * The token is decoded once in the constructor. A JWT object therefore always holds a parsed
 * payload, and any decoding failure surfaces there as a DecodeException.
 */
public class JWT {

    private final String token;
    private final JWTPayload payload;

    public JWT(String token) throws DecodeException {
        this.token = token;
        this.payload = decode(token);
    }

    /**
     * Delegates to the payload, so an unknown name still yields a Claim object instead of null.
     */
    public Claim getClaim(String name) {
        return payload.claimForName(name);
    }

    @Override
    public String toString() {
        // Returns the encoded token exactly as it was given, not the decoded payload.
        return token;
    }

    private static JWTPayload decode(String token) {
        if (token == null) {
            throw new DecodeException("The token was null.");
        }
        // The limit -1 keeps trailing empty strings. For example, "a.b." splits into 3 parts with
        // an empty signature and passes, while "a.b" splits into 2 parts and is rejected.
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3) {
            throw new DecodeException(String.format("The token was expected to have 3 parts, but got %s.", parts.length));
        }
        // Only the middle part is decoded, so the header part is neither decoded nor checked.
        String payloadJson = base64Decode(parts[1]);
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(JWTPayload.class, new JWTDeserializer())
                .create();
        try {
            JWTPayload payload = gson.fromJson(payloadJson, JWTPayload.class);
            // Gson returns null for empty input, and that case is turned into a DecodeException
            // instead of a null payload.
            if (payload == null) {
                throw new DecodeException("The token's payload was empty.");
            }
            return payload;
        } catch (JsonParseException e) {
            throw new DecodeException("The token's payload had an invalid JSON format.", e);
        }
    }

    private static String base64Decode(String string) {
        try {
            // The flags match the token's alphabet: '-' and '_' in place of '+' and '/', no line
            // breaks and no '=' padding. The decoded bytes are read as UTF-8.
            byte[] bytes = Base64.decode(string, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new DecodeException("Received bytes didn't correspond to a valid Base64 encoded string.", e);
        }
    }
}
