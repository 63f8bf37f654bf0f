/*
 * A claim backed by the JSON value found in the token's payload. Scalar accessors return null when
 * the value is not a JSON primitive; array and list accessors read a JSON array (a single value
 * gives one element) and raise DecodeException when an element can't be converted.
 */
package se.talrimex.one.jwt;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ClaimImpl extends BaseClaim {

    private final JsonElement value;

    ClaimImpl(JsonElement value) {
        this.value = value;
    }

    @Override
    public Boolean isNull() {
        return value.isJsonNull();
    }

    @Nullable
    @Override
    public Boolean asBoolean() {
        return value.isJsonPrimitive() ? value.getAsBoolean() : null;
    }

    @Nullable
    @Override
    public Integer asInt() {
        return value.isJsonPrimitive() ? value.getAsInt() : null;
    }

    @Nullable
    @Override
    public Double asDouble() {
        return value.isJsonPrimitive() ? value.getAsDouble() : null;
    }

    @Nullable
    @Override
    public Date asDate() {
        return value.isJsonPrimitive() ? new Date(value.getAsLong() * 1000) : null;
    }

    @Nullable
    @Override
    public String asString() {
        return value.isJsonPrimitive() ? value.getAsString() : null;
    }

    @Override
    public <T> T[] asArray(Class<T> clazz) throws DecodeException {
        List<T> list = asList(clazz);
        //noinspection unchecked
        T[] array = (T[]) Array.newInstance(clazz, list.size());
        return list.toArray(array);
    }

    @Override
    public <T> List<T> asList(Class<T> clazz) throws DecodeException {
        List<T> list = new ArrayList<>();
        if (value.isJsonNull()) {
            return list;
        }
        JsonArray array;
        if (value.isJsonArray()) {
            array = value.getAsJsonArray();
        } else {
            array = new JsonArray();
            array.add(value);
        }
        Gson gson = new Gson();
        try {
            for (JsonElement element : array) {
                list.add(gson.fromJson(element, clazz));
            }
        } catch (JsonSyntaxException | NumberFormatException e) {
            throw new DecodeException("Failed to decode the claim's values as " + clazz.getSimpleName(), e);
        }
        return list;
    }
}
