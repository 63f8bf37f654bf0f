/*
 * Typed read access to one token payload value: nullable scalar getters, plus array and list
 * conversions that may throw DecodeException.
 */
package se.talrimex.one.jwt;

import android.support.annotation.Nullable;

import java.util.Date;
import java.util.List;

public interface Claim {


    Boolean isNull();

    @Nullable Boolean asBoolean();


    @Nullable Integer asInt();


    @Nullable Double asDouble();


    @Nullable Date asDate();


    @Nullable String asString();


    <T> T[] asArray(Class<T> tClazz) throws DecodeException;


    <T> List<T> asList(Class<T> tClazz) throws DecodeException;
}
