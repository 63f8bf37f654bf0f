/*
 * Stands in for a claim that is absent or JSON null: isNull reports true, every scalar accessor
 * returns null, and the array and list accessors return empty results instead of throwing.
 */
package se.talrimex.one.jwt;

import android.support.annotation.Nullable;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class BaseClaim implements Claim {

    @Override
    public Boolean isNull() {
        return true;
    }

    /**
     * Array.newInstance builds a zero-length array whose runtime type is clazz, so the unchecked
     * cast holds; asArray(String.class) gives an empty String[].
     */
    @Override
    public <T> T[] asArray(Class<T> clazz) throws DecodeException {
        //noinspection unchecked
        return (T[]) Array.newInstance(clazz, 0);
    }

    @Override
    public <T> List<T> asList(Class<T> clazz) throws DecodeException {
        return Collections.<T>emptyList();
    }

    @Nullable
    @Override
    public Boolean asBoolean() {
        return null;
    }

    @Nullable
    @Override
    public Date asDate() {
        return null;
    }

    @Nullable
    @Override
    public Double asDouble() {
        return null;
    }

    @Nullable
    @Override
    public Integer asInt() {
        return null;
    }

    @Nullable
    @Override
    public String asString() {
        return null;
    }
}
