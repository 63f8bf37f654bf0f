/*
 * Use case result carrying a typed payload and a success flag.
 */
package se.talrimex.one.common;

public interface Response<T> extends UseCase.ResponseValue {

  T getResponse();

  boolean isSuccessful();
}
